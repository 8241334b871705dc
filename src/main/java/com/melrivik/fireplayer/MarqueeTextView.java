/*
 * A single-line TextView that scrolls text too long to fit as a marquee and repeats it without
 * end. All three constructors run the same init. isFocused always returns true, so the marquee
 * keeps running even when the view has no real focus.
 */
package com.melrivik.fireplayer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1); // 无限循环
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Selecting the view is a second way a TextView starts its marquee, so scrolling can begin
        // as soon as the view is laid out.
        setSelected(true);
    }

    // 重写 isFocused() 返回 true，确保 TextView 始终处于焦点状态
    @Override
    public boolean isFocused() {
        return true;
    }

    // 空实现，不执行任何操作
    public void setSpeed(int speed) {
    }

    // 空实现，不执行任何操作
    public void setScrollWidth(int width) {
    }

}
