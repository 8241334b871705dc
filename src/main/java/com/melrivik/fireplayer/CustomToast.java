/*
 * Shows a long-duration toast whose view is inflated from the toast layout, with the given message
 * in bold text of size 15.
 */
package com.melrivik.fireplayer;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast {

	    /**
	     * Static fields, so every call overwrites them and they only refer to views of the most
	     * recently shown toast.
	     */
	    private static TextView mTextView; 
	    private static ImageView mImageView;
		
	    public static void showToast(Context mContext,String message){
	    	//创建一个LayoutInflater
			LayoutInflater inflate = LayoutInflater.from(mContext);
			//为toast.xml引入一个视图  
			View view = inflate.inflate(R.layout.toast, null);
			//引入布局文件中的文本控件			
            mTextView = (TextView)view.findViewById(R.id.message); 
            mTextView.setText(message);  
            // The single-argument setTextSize treats 15 as scaled pixels.
            mTextView.setTextSize(15);
            //将字体设置为粗体
            TextPaint tp = mTextView.getPaint(); 
            tp.setFakeBoldText(true); 
            //创建一个Toast控件  
            Toast toast = new Toast(mContext);
            toast.setDuration(Toast.LENGTH_LONG);
            //为toast初始化自定义视图  
            toast.setView(view);  
            //显示自定义toast  
			toast.show();
			
	    }
}
