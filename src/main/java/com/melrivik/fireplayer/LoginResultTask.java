/*
 * Posted to the UI thread by LoginTask with a non-null response, which it hands to
 * MainActivity.handleLoginResult.
 */
package com.melrivik.fireplayer;

class LoginResultTask
        implements Runnable {
    final LoginTask outer;
    final String result;

    public LoginResultTask(LoginTask outerRunnable, String loginResult) {
        outer = outerRunnable;
        result = loginResult;
    }

    /**
     * Runs on the UI thread with a non-null login response. The button and dialog are passed along
     * so handleLoginResult can update them.
     */
    public void run() {
        LoginListener clickListener = outer.listener;
        // The email goes along so that a successful login can store it next to the token.
        clickListener.activity.handleLoginResult(result, clickListener.btnLogin, clickListener.loginDialog, outer.email);
    }
}
