/*
 * Worker-thread half of the refresh flow. It fetches membership data with the listener's saved
 * token and posts the result back through runOnUiThread.
 */
package com.melrivik.fireplayer;

class MemberRefreshTask
        implements Runnable {
    final MemberRefreshListener listener;

    public MemberRefreshTask(MemberRefreshListener clickListener) {
        listener = clickListener;
    }

    /**
     * Runs on the worker thread. The response, null included, is handed to the UI thread
     * unchanged.
     */
    public void run() {
        // Blocks this thread until the request returns. Running it on the UI thread would freeze
        // the screen.
        String result = listener.activity.doMembershipRequest(listener.savedToken);
        listener.activity.runOnUiThread(new MemberRefreshResultTask(this, result));
    }
}
