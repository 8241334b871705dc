/*
 * Supplies a list view with one row per MovieInfo from the caller's LinkedList. The list is held
 * by reference, not copied, so the caller's edits appear on the next getView. Each row shows a
 * three-digit number, the title, a favorite icon and a VIP badge. On compact screens the row
 * height and text sizes shrink. setSelectedItem marks positions in a SparseBooleanArray, and
 * getView reads it to color marked rows yellow.
 */
package com.melrivik.fireplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedList;

public class MyAdapter
        extends BaseAdapter {
    LayoutInflater mInflater;
    LinkedList<MainActivity.MovieInfo> playList;
    Context context;
    SparseBooleanArray selected;
    // 是否单选模式
    boolean isSingle = true;
    // 用于记录上一个选中的position
    int old = 0;


    /**
     * The screen counts as compact when it is under 500dp tall or its smallest width is under
     * 480dp. A value of 0 fails the first test of its check, so that dimension is ignored.
     */
    private boolean isCompactUi() {
        Configuration configuration = context.getResources().getConfiguration();
        if (configuration.screenHeightDp > 0 && configuration.screenHeightDp < 500) {
            return true;
        }
        return configuration.smallestScreenWidthDp > 0 && configuration.smallestScreenWidthDp < 480;
    }

    /**
     * Converts dp to pixels and rounds by adding 0.5 before truncating. For example, 52dp at
     * density 2.0 gives 104px.
     */
    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private int responsiveRowHeight() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (!isCompactUi()) {
            return dp(52);
        }
        // A compact row takes a twelfth of the screen height, clamped to 32–40dp. For example,
        // 720px at density 2 gives 60px, which is raised to the 64px minimum.
        int byHeight = metrics.heightPixels / 12;
        return Math.max(dp(32), Math.min(dp(40), byHeight));
    }

    private void applyResponsiveRow(View view) {
        int height = responsiveRowHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A row inflated with a null parent has no layout params yet, so list params are created.
        // A row that already has params gets its height and width overwritten.
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(params);
    }

    public MyAdapter(LinkedList<MainActivity.MovieInfo> playList, Context c) {
        this.context = c;
        this.playList = playList;
        this.selected = new SparseBooleanArray();

    }

    public int getCount() {
        return playList.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position itself rather than the MovieInfo at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHloder hloder;
        if (convertView == null) {
            hloder = new ViewHloder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list, null);
            convertView.setTag(hloder);
        } else {
            hloder = (ViewHloder) convertView.getTag();
        }
        // This runs on every bind, including for recycled rows, so each row follows the current
        // configuration.
        applyResponsiveRow(convertView);
        // Zero-pads the 1-based number to three digits. Position 4 gives "005", 41 gives "042",
        // and 150 gives "151" unchanged.
        String lineLabel = "";
        if (position + 1 < 10)
            lineLabel = "00" + (position + 1);
        else if (position + 1 < 100)
            lineLabel = "0" + (position + 1);
        else
            lineLabel = "" + (position + 1);
        // Children are looked up again on every bind and then stored in the holder, so the holder
        // does not save lookups between calls.
        hloder.text = (TextView) convertView.findViewById(R.id.text);
        hloder.favorite = (TextView) convertView.findViewById(R.id.fav_icon);
        hloder.vip = (TextView) convertView.findViewById(R.id.vip_badge);
        boolean compactUi = isCompactUi();
        hloder.text.setTextSize(compactUi ? 14.0f : 18.0f);
        hloder.favorite.setTextSize(compactUi ? 14.0f : 18.0f);
        hloder.vip.setTextSize(compactUi ? 9.0f : 11.0f);
        MainActivity.MovieInfo info = playList.get(position);
        hloder.text.setText(lineLabel + " " + info.displayName);
        hloder.favorite.setVisibility(info.favorite ? View.VISIBLE : View.GONE);
        if (info.vipBadge) {
            hloder.vip.setVisibility(View.VISIBLE);
            hloder.vip.setText("VIP");
        } else {
            hloder.vip.setVisibility(View.GONE);
        }

        // Positions that were never marked read as false. The else branch clears selection and
        // color left on a recycled row.
        if (selected.get(position)) {
            convertView.setSelected(true);
            hloder.text.setTextColor(Color.parseColor("#FFEB3B"));
        } else {
            convertView.setSelected(false);
            hloder.text.setTextColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;

    }

    /**
     * 设置选中position
     *
     * @param position
     */
    public void setSelectedItem(int position) {
        //单选模式 去除上一个状态
        if (isSingle && old != -1) {
            // old starts at 0, so the first call in single mode also unmarks position 0. When
            // isSingle is false, earlier marks stay.
            selected.put(old, false);
        }
        selected.put(position, true);
        old = position;
    }

}
