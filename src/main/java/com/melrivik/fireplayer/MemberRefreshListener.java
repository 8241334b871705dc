/*
 * Handles a tap on the membership refresh button by locking the button and starting a
 * MemberRefreshTask thread. That task calls doMembershipRequest with savedToken, and
 * MemberRefreshResultTask then applies the response to the five text views on the UI thread. The
 * listener is the shared state for both tasks: they read the activity, the button and the views
 * back through it.
 */
package com.melrivik.fireplayer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Click handler for the membership refresh button. It holds the views that receive the refreshed
 * data and the token captured when the handler was built.
 */
class MemberRefreshListener
        implements View.OnClickListener {
    final MainActivity activity;
    final Button btnRefresh;
    /**
     * Fixed when the listener is built. A token stored later by a new login is not seen until a
     * new listener replaces this one.
     */
    final String savedToken;
    final TextView tvVipLevel;
    final TextView tvExpiry;
    final TextView tvDays;
    final TextView tvUsername;
    final TextView tvEmail;

    public MemberRefreshListener(MainActivity mainActivity, Button button, String token,
                    TextView vipLevelView, TextView expiryView, TextView daysView,
                    TextView usernameView, TextView emailView) {
        activity = mainActivity;
        btnRefresh = button;
        savedToken = token;
        tvVipLevel = vipLevelView;
        tvExpiry = expiryView;
        tvDays = daysView;
        tvUsername = usernameView;
        tvEmail = emailView;
    }

    public void onClick(View view) {
        // Disabled before the thread starts so repeated taps cannot start overlapping requests.
        // The UI task re-enables it.
        btnRefresh.setEnabled(false);
        // MemberRefreshResultTask puts back the idle label on both its paths.
        btnRefresh.setText("刷新中...");
        // The request runs on a plain thread so the network call stays off the UI thread.
        new Thread(new MemberRefreshTask(this)).start();
    }
}
