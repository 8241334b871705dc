/*
 * Second half of the refresh flow. It receives the response that MemberRefreshTask fetched,
 * applies it through the activity or reports failure, and always unlocks the refresh button that
 * onClick disabled.
 */
package com.melrivik.fireplayer;

import android.widget.Toast;

class MemberRefreshResultTask
        implements Runnable {
    final MemberRefreshTask outer;
    /**
     * Null when the request failed; otherwise passed to updateMemberInfo as it is.
     */
    final String fResult;

    public MemberRefreshResultTask(MemberRefreshTask outerRunnable, String result) {
        outer = outerRunnable;
        fResult = result;
    }

    /**
     * Runs on the UI thread. A null response means the request failed, so only a toast is shown
     * and the member views keep their old values.
     */
    public void run() {
        if (fResult != null) {
            MemberRefreshListener clickListener = outer.listener;
            // updateMemberInfo receives the raw response and fills the views that the listener
            // captured.
            clickListener.activity.updateMemberInfo(fResult, clickListener.tvVipLevel, clickListener.tvExpiry,
                    clickListener.tvDays, clickListener.tvUsername, clickListener.tvEmail);
        } else {
            Toast.makeText(outer.listener.activity,
                    "刷新失败", Toast.LENGTH_SHORT).show();
        }
        // Re-enabled on both paths so the button never stays locked after onClick disabled it.
        outer.listener.btnRefresh.setEnabled(true);
        outer.listener.btnRefresh.setText("刷新会员信息");
    }
}
