package com.melrivik.fireplayer;

class MainActivity$95$1$1
        implements Runnable {

    public MainActivity$95$1$1(MainActivity$95$1 outerRunnable, String registerResult) {
        outer = outerRunnable;
        result = registerResult;
    }

    /**
     * Runs on the UI thread and passes the response through unchanged, null included.
     */
    public void run() {
        outer.listener.activity.handleRegisterResult(outer.listener.regDialog, outer.listener.btnRegister, result);
    }

    final String result;
    final MainActivity$95$1 outer;
}
