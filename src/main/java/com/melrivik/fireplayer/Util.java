/*
 * Static helpers for screen brightness and music volume. Brightness is handled on the 0–255 scale
 * of the system setting: one helper reads it, one writes it, and two step the window's own
 * brightness by 15, converting to the window's 0.0–1.0 screenBrightness and clamping at the ends.
 * Stepping changes only this window, not the system setting. The volume helpers read the music
 * stream's maximum and current level and set its level.
 */
package com.melrivik.fireplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

public class Util {
	/** 获取当前屏幕亮度 */
	public static int getCurrentLight(Activity activity) {
		// Stays 0 when the setting cannot be read.
		int currentLight = 0; // 当前亮度
		ContentResolver resolver = activity.getContentResolver();
		try {
			currentLight = Settings.System.getInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentLight;
	}

	/** 保存亮度 */
	public static void saveBrightness(ContentResolver resolver, int brightness) {
		Uri uri = Settings.System.getUriFor("screen_brightness");
		// Writing system settings needs the WRITE_SETTINGS permission; notifyChange tells
		// observers of that URI about the new value.
		Settings.System.putInt(resolver, "screen_brightness", brightness);
		resolver.notifyChange(uri, null);
	}

	/**
	 * 增加窗口亮度，每次加15，最大255
	 * 
	 * @param activity
	 */
	public static void addLight(Activity activity) {
		// 当前亮度: the window's own level once a step has set it, else the system setting
		float windowLight = activity.getWindow().getAttributes().screenBrightness;
		// A negative screenBrightness means the window follows the system, so the system value is
		// used; a window at 0.5 gives 127.5, then 142.5 after the step, stored as about 0.559.
		float currentLight = windowLight >= 0 ? windowLight * 255 : getCurrentLight(activity);
		currentLight += 1.0f * 15;
		// Levels of 255 or more store 1.0.
		if (currentLight < 255) {
			activity.getWindow().getAttributes().screenBrightness = 1.0f
					* currentLight * 1 / 255;
		} else {
			currentLight = 255;
			activity.getWindow().getAttributes().screenBrightness = 1.0f
					* currentLight * 1 / 255;
		}
		// Changing the returned params alone does nothing on screen; setAttributes applies them to
		// the window.
		activity.getWindow().setAttributes(
				activity.getWindow().getAttributes());
	}

	/** 减少亮度，每次减15，最小0 */
	public static void minusLight(Activity activity) {
		// 当前亮度: the window's own level once a step has set it, else the system setting
		float windowLight = activity.getWindow().getAttributes().screenBrightness;
		float currentLight = windowLight >= 0 ? windowLight * 255 : getCurrentLight(activity);
		currentLight -= 1.0f * 15;
		// Levels of 0 or less store 0.
		if (currentLight > 0) {
			activity.getWindow().getAttributes().screenBrightness = 1.0f
					* currentLight * 1 / 255;
		} else {
			currentLight = 0;
			activity.getWindow().getAttributes().screenBrightness = 1.0f
					* currentLight * 0 / 255;
		}
		activity.getWindow().setAttributes(
				activity.getWindow().getAttributes());
	}

	/**
	 * Returns {max, current} for STREAM_MUSIC, in the stream's own index units.
	 */
	public static int[] getCurrentVolumInfo(Context context) {
        int[] currentVolum = new int[2];

        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);

        int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        currentVolum[0] = maxVolume;
        currentVolum[1] = volume;

        return currentVolum;
    }

	public static void seekTo(Context context, int to){
            AudioManager am = (AudioManager) context
                            .getSystemService(Context.AUDIO_SERVICE);
            
            // Flags 0 means no volume UI and no sound when the level changes.
            am.setStreamVolume(AudioManager.STREAM_MUSIC,to,0);
    }
}
