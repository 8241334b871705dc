/*
 * Posted to the UI thread by LoginTask when doLoginRequest returns null: it shows a toast, then
 * brings the login button back.
 */
package com.melrivik.fireplayer;

import android.widget.Toast;

class LoginFailedTask
        implements Runnable {
    final LoginTask outer;

    public LoginFailedTask(LoginTask outerRunnable) {
        outer = outerRunnable;
    }

    /**
     * Shown when the login request returns null. It restores the button that onClick disabled, so
     * the user can retry.
     */
    public void run() {
        Toast.makeText(outer.listener.activity,
                "网络请求失败", Toast.LENGTH_SHORT).show();
        outer.listener.btnLogin.setEnabled(true);
        // Relabeling replaces the in-progress text that onClick set.
        outer.listener.btnLogin.setText(outer.listener.activity.L("登录", "Login"));
    }
}
