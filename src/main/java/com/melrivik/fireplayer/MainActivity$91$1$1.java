package com.melrivik.fireplayer;

import android.app.Dialog;
import android.widget.Button;

class MainActivity$91$1$1
        implements Runnable {
    final MainActivity$91$1 outer;
    final String result;

    public MainActivity$91$1$1(MainActivity$91$1 outerRunnable, String loginResult) {
        outer = outerRunnable;
        result = loginResult;
    }

    /**
     * Runs on the UI thread with a non-null login response. The button and dialog are passed along
     * so handleLoginResult can update them.
     */
    public void run() {
        MainActivity$91 clickListener = outer.listener;
        Button button = clickListener.btnLogin;
        Dialog dialog = clickListener.loginDialog;
        clickListener.activity.handleLoginResult(result, button, dialog, outer.email);
    }
}
