/*
 * Shows a list of sport events as rows, picking each row's background and status dot as live,
 * ended or upcoming from the event's status at the server time. A row shows either two teams with
 * logos or a single title, and its height and text sizes shrink on small screens. One selected
 * position, set through setSelectedItem, is drawn selected with yellow text. Team logos download
 * on background tasks into a static map keyed by URL, and a tag on each ImageView stops a late
 * download from landing on a row that has been reused.
 */
package com.melrivik.fireplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrivik.tvlist.ArabTvHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class SportAdapter extends BaseAdapter {
    private Context context;
    private LinkedList<ArabTvHelper.SportEvent> events;
    /**
     * Positions marked as selected, read by getView for the row's selected state and text colour;
     * after each setSelectedItem call at most one entry is true.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();
    /**
     * Position given to the last setSelectedItem call, cleared on the next call; it starts at 0,
     * so the first call clears position 0, which was never set.
     */
    private int old = 0;

    public SportAdapter(LinkedList<ArabTvHelper.SportEvent> events, Context context) {
        this.events = events;
        this.context = context;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Child views are looked up once per inflated row and kept in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sport_item, parent, false);
            holder = new Holder();
            holder.time = (TextView) convertView.findViewById(R.id.sport_time);
            holder.league = (TextView) convertView.findViewById(R.id.sport_league);
            holder.teamLayout = (LinearLayout) convertView.findViewById(R.id.team_layout);
            holder.team1Logo = (ImageView) convertView.findViewById(R.id.team1_logo);
            holder.team2Logo = (ImageView) convertView.findViewById(R.id.team2_logo);
            holder.team1Name = (TextView) convertView.findViewById(R.id.team1_name);
            holder.team2Name = (TextView) convertView.findViewById(R.id.team2_name);
            holder.plainTitle = (TextView) convertView.findViewById(R.id.plain_title);
            holder.status = convertView.findViewById(R.id.sport_status);
            holder.vipBadge = (TextView) convertView.findViewById(R.id.sport_vip_badge);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Sizing is reapplied on every bind, so a recycled row also gets the current screen
        // configuration.
        applyResponsiveRow(convertView, holder);

        ArabTvHelper.SportEvent event = events.get(position);
        // Status comes from the event, judged against the time AppResourceManager.getServerNow
        // returns.
        int status = event.getStatus(AppResourceManager.getServerNow(context));
        convertView.setBackgroundResource(backgroundForStatus(status));
        convertView.setSelected(selected.get(position));

        holder.time.setText(shortTime(event.startTime));
        holder.league.setText(event.league == null ? "" : event.league);
        holder.status.setBackgroundResource(dotForStatus(status));
        holder.vipBadge.setVisibility(
                MainActivity.shouldShowVipBadge(event.memberGroupName) ? View.VISIBLE : View.GONE
        );

        // Both the team and title views get their visibility set on every bind, because a recycled
        // row may still show the other layout.
        if (event.hasTeams()) {
            holder.teamLayout.setVisibility(View.VISIBLE);
            holder.plainTitle.setVisibility(View.GONE);
            holder.team1Name.setText(event.team1);
            holder.team2Name.setText(event.team2);
            loadLogo(holder.team1Logo, event.team1Logo);
            loadLogo(holder.team2Logo, event.team2Logo);
        } else {
            holder.teamLayout.setVisibility(View.GONE);
            holder.plainTitle.setVisibility(View.VISIBLE);
            // Fallback order is title, then team1, then sport; for example an empty title with
            // team1 "A" shows "A", and all three null gives "".
            String title = event.title != null && event.title.length() > 0 ? event.title
                    : event.team1 != null && event.team1.length() > 0 ? event.team1
                    : event.sport;
            holder.plainTitle.setText(title != null ? title : "");
        }

        // 0xffffeb3b is opaque yellow in ARGB; unselected rows are set back to white because a
        // recycled view keeps its old colour.
        int textColor = selected.get(position) ? 0xffffeb3b : Color.WHITE;
        holder.team1Name.setTextColor(textColor);
        holder.team2Name.setTextColor(textColor);
        holder.plainTitle.setTextColor(textColor);

        return convertView;
    }

    private void applyResponsiveRow(View row, Holder holder) {
        boolean compact = isCompactUi();
        int rowHeight;
        if (compact) {
            int screenHeight = screenHeight();
            // Compact rows are a fifth of the screen height, kept between 62dp and 78dp; at
            // density 2 and 720px, 144px lies between 124px and 156px and is used.
            rowHeight = Math.max(dp(62), Math.min(dp(78), screenHeight / 5));
        } else {
            rowHeight = dp(96);
        }

        // Existing params are reused; a row not yet attached has none, so it gets new AbsListView
        // params with the list's width.
        ViewGroup.LayoutParams params = row.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = rowHeight;
        }
        row.setLayoutParams(params);

        // setTextSize(float) takes scaled pixels, so these sizes follow the user's font scale.
        holder.time.setTextSize(compact ? 12 : 15);
        holder.league.setTextSize(compact ? 10 : 12);
        holder.team1Name.setTextSize(compact ? 12 : 15);
        holder.team2Name.setTextSize(compact ? 12 : 15);
        holder.plainTitle.setTextSize(compact ? 13 : 16);
    }

    private boolean isCompactUi() {
        Configuration config = context.getResources().getConfiguration();
        // Compact means under 500dp high or under 480dp at the smallest width; a value of 0 means
        // the size is undefined, so it is skipped.
        return (config.screenHeightDp > 0 && config.screenHeightDp < 500)
                || (config.smallestScreenWidthDp > 0 && config.smallestScreenWidthDp < 480);
    }

    private int screenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private int dp(float value) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; 62dp at density 1.75 is 108.5, which gives 109.
        return (int) (value * density + 0.5f);
    }

    /**
     * Views are not refreshed here; the new state shows only when getView next binds each row.
     */
    public void setSelectedItem(int index) {
        if (old != -1) {
            selected.put(old, false);
        }
        selected.put(index, true);
        old = index;
    }

    // 1 = live, 3 = ended, anything else = upcoming
    private static int backgroundForStatus(int status) {
        if (status == 1) return R.drawable.sport_item_live_bg;
        if (status == 3) return R.drawable.sport_item_ended_bg;
        return R.drawable.sport_item_upcoming_bg;
    }

    /**
     * Uses the same status mapping as backgroundForStatus, for the small dot.
     */
    private static int dotForStatus(int status) {
        if (status == 1) return R.drawable.sport_dot_live;
        if (status == 3) return R.drawable.sport_dot_ended;
        return R.drawable.sport_dot_upcoming;
    }

    private static String shortTime(String time) {
        if (time == null || time.length() == 0) return "";
        // From a "yyyy-MM-dd HH:mm:ss" string it keeps "MM-dd HH:mm"; shorter strings are returned
        // whole.
        if (time.length() >= 16) return time.substring(5, 16);
        return time;
    }

    /**
     * Shared by every adapter instance and used only from getView and onPostExecute, both on the
     * main thread, so the plain HashMap is not accessed across threads here.
     */
    private final static Map<String, Bitmap> IMAGE_CACHE = new HashMap<String, Bitmap>();

    private static void loadLogo(final ImageView imageView, final String url) {
        // Cleared first so a recycled view does not show the previous row's logo while the new one
        // loads.
        imageView.setImageDrawable(null);
        // Tagged before anything else, an empty url included, so a pending download for an
        // earlier url on this view sees a mismatch and is dropped.
        imageView.setTag(url);
        if (url == null || url.length() == 0) {
            return;
        }
        final Bitmap cached = IMAGE_CACHE.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Download runs on a background thread, and the result comes back on the main thread in
        // onPostExecute.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                HttpURLConnection conn = null;
                InputStream in = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Any exception, timeouts included, ends with null, so no image is set and
                    // nothing is cached, and the next bind tries again.
                    conn.setConnectTimeout(6000);
                    conn.setReadTimeout(10000);
                    in = conn.getInputStream();
                    // decodeStream gives null for data it cannot decode, which takes the same path
                    // as a failed download.
                    return BitmapFactory.decodeStream(in);
                } catch (Exception ex) {
                    return null;
                } finally {
                    // Stream and connection are closed on every path, success or failure.
                    try {
                        if (in != null) in.close();
                    } catch (Exception ignored) {
                    }
                    if (conn != null) conn.disconnect();
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (result != null) {
                    // Cached even when the view has moved on, so later binds of this URL hit the
                    // cache.
                    IMAGE_CACHE.put(url, result);
                    // the view may have been recycled for another url meanwhile
                    Object tag = imageView.getTag();
                    if (tag != null && tag.equals(url)) {
                        imageView.setImageBitmap(result);
                    }
                }
            }
        }.execute();
    }

    /**
     * The private constructor limits creation to the enclosing adapter, which fills the fields in
     * getView.
     */
    public static class Holder {
        TextView time;
        TextView league;
        LinearLayout teamLayout;
        ImageView team1Logo;
        ImageView team2Logo;
        TextView team1Name;
        TextView team2Name;
        TextView plainTitle;
        View status;
        TextView vipBadge;

        private Holder() {
        }
    }
}
