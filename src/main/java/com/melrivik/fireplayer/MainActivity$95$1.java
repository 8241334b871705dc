package com.melrivik.fireplayer;

class MainActivity$95$1
        implements Runnable {
    final MainActivity$95 listener;
    final String email;
    final String username;
    final String password;

    public MainActivity$95$1(MainActivity$95 clickListener, String registerEmail, String registerUsername, String registerPassword) {
        super();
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
        String result = listener.activity.doRegisterRequest(email, username, password);
        MainActivity activity = listener.activity;
        MainActivity$95$1$1 resultTask = new MainActivity$95$1$1(this, result);
        activity.runOnUiThread(resultTask);
    }
}
