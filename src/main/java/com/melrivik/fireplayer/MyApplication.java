package com.melrivik.fireplayer;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application
{
    @Override
    public void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        a0.a_2.l(this);
    }

    public void onCreate()
    {
        super.onCreate();
        System.out.println("\u0016\u001f\u0001\u0006APP");
    }
}
