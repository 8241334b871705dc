package com.melrivik.fireplayer;

class MainActivity$87$1
        implements Runnable {
    final MainActivity$87 listener;

    public MainActivity$87$1(MainActivity$87 clickListener) {
        listener = clickListener;
    }

    /**
     * Runs on the worker thread. The response, null included, is handed to the UI thread
     * unchanged.
     */
    public void run() {
        String result = listener.activity.doMembershipRequest(listener.savedToken);
        MainActivity activity = listener.activity;
        MainActivity$87$1$1 uiTask = new MainActivity$87$1$1(this, result);
        activity.runOnUiThread(uiTask);
    }
}
