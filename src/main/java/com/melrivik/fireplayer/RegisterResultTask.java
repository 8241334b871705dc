/*
 * Carries the registration response from the worker thread back to the UI thread and hands it to
 * the activity unchanged.
 */
package com.melrivik.fireplayer;

class RegisterResultTask
        implements Runnable {

    public RegisterResultTask(RegisterTask outerRunnable, String registerResult) {
        outer = outerRunnable;
        result = registerResult;
    }

    /**
     * Runs on the UI thread and passes the response through unchanged, null included.
     */
    public void run() {
        // AccountTest expects a failed registration to leave this button enabled and this dialog
        // showing.
        outer.listener.activity.handleRegisterResult(outer.listener.regDialog, outer.listener.btnRegister, result);
    }

    final String result;
    final RegisterTask outer;
}
