/*
 * Posted to the UI thread by LoginTask's catch block: it shows a toast, then re-enables the login
 * button.
 */
package com.melrivik.fireplayer;

import android.widget.Toast;

class LoginErrorTask
        implements Runnable {
    final LoginTask outer;

    public LoginErrorTask(LoginTask outerRunnable) {
        outer = outerRunnable;
    }

    /**
     * Shown when the login request throws. It restores the button the same way as the
     * null-response path.
     */
    public void run() {
        Toast.makeText(outer.listener.activity,
                "登录异常", Toast.LENGTH_SHORT).show();
        outer.listener.btnLogin.setEnabled(true);
        // The label passes through L, so it follows the current language setting.
        outer.listener.btnLogin.setText(outer.listener.activity.L("登录", "Login"));
    }
}
