/*
 * A SeekBar that can run right to left. While the settings map holds a reverse_mode entry, drawing
 * is mirrored about the center and touch x positions are flipped to match, so the thumb follows
 * the finger. Only the entry's presence counts, whatever its value.
 */
package com.jaldalia.lib_wiz.deprecated.blue;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import app.event.DataMap;
import app.view.style.AttrKey;
import app.view.style.ProgressStyle;

public class b_seekbar extends SeekBar {

    public DataMap settings = new DataMap(AttrKey.key, "t.b_seekbar");


    public b_seekbar(Context context) {
        super(context);

        init();
    }

    public void init() {

    }

    public b_seekbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init();
    }

    public b_seekbar(Context context, AttributeSet attributeSet, int def_style) {
        super(context, attributeSet, def_style);
        init();
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // mirror the bar horizontally in reverse mode
        if (settings.containsKey(ProgressStyle.reverse_mode)) {
            canvas.scale(-1, 1,getWidth()/2f,getHeight()/2f);
        }

        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (settings.containsKey(ProgressStyle.reverse_mode)) {
            // A touch at x 30 on a 200-pixel-wide bar is passed on as x 170, the spot where the
            // mirrored drawing shows that position.
            event.setLocation(getWidth()-event.getX(),event.getY());
        }
        return super.onTouchEvent(event);
    }

    public void setup(Object... pairs) {
        settings.putPairs(pairs);
    }


}
