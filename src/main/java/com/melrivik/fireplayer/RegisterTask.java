/*
 * Worker-thread half of registration. It sends the already validated fields to doRegisterRequest
 * and always posts the response to the UI thread through RegisterResultTask.
 */
package com.melrivik.fireplayer;

class RegisterTask
        implements Runnable {
    final RegisterListener listener;
    final String email;
    final String username;
    final String password;

    public RegisterTask(RegisterListener clickListener, String registerEmail, String registerUsername, String registerPassword) {
        listener = clickListener;
        email = registerEmail;
        username = registerUsername;
        password = registerPassword;
    }
    /**
     * Worker-thread body of registration. The response is always posted to the UI thread, even
     * when it is null. Arguments go in the order email, username, password.
     */
    public void run() {
        // Blocks this thread for the whole request. RegisterListener has already locked its button
        // for that time.
        String result = listener.activity.doRegisterRequest(email, username, password);
        listener.activity.runOnUiThread(new RegisterResultTask(this, result));
    }
}
