package com.melrivik.fireplayer;

class MainActivity$91$1
        implements Runnable {
    final MainActivity$91 listener;
    final String email;
    final String password;

    public MainActivity$91$1(MainActivity$91 clickListener, String loginEmail, String loginPassword) {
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
            String result = listener.activity.doLoginRequest(email, password);
            if (result != null) {
                MainActivity activity = listener.activity;
                MainActivity$91$1$1 resultTask = new MainActivity$91$1$1(this, result);
                activity.runOnUiThread(resultTask);
            } else {
                MainActivity activity = listener.activity;
                MainActivity$91$1$2 failureTask = new MainActivity$91$1$2(this);
                activity.runOnUiThread(failureTask);
            }
        } catch (Exception e) {
            // Any exception from the request lands here instead of ending the thread silently.
            listener.activity.runOnUiThread(new MainActivity$91$1$3(this));
        }
    }
}
