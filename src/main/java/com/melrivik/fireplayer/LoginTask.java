/*
 * Performs one login request on a worker thread, then posts LoginResultTask, LoginFailedTask or
 * LoginErrorTask back to the activity, depending on the outcome.
 */
package com.melrivik.fireplayer;

class LoginTask
        implements Runnable {
    final LoginListener listener;
    final String email;
    final String password;

    public LoginTask(LoginListener clickListener, String loginEmail, String loginPassword) {
        listener = clickListener;
        email = loginEmail;
        password = loginPassword;
    }

    /**
     * Worker-thread body of one login attempt. Every outcome posts exactly one task to the UI
     * thread, so the disabled login button is always handed back there.
     */
    public void run() {
        try {
            // Blocks on the network. doLoginRequest already turns request failures into null, so
            // those failures take the LoginFailedTask path and not the catch.
            String result = listener.activity.doLoginRequest(email, password);
            if (result != null) {
                listener.activity.runOnUiThread(new LoginResultTask(this, result));
            } else {
                listener.activity.runOnUiThread(new LoginFailedTask(this));
            }
        } catch (Exception e) {
            // Any exception from the request lands here instead of ending the thread silently.
            listener.activity.runOnUiThread(new LoginErrorTask(this));
        }
    }
}
