package com.jaldalia.lib_wiz.deprecated.blue;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.event.DataObject;
import app.util.ViewUtils;
import app.view.style.AttrKey.AttrName;
import app.view.style.ProgressStyle;
import app.view.style.StateKey;
import app.view.style.ViewAttr;

/** The blue views, built from their layouts as a layout file would build them. */
@RunWith(RobolectricTestRunner.class)
public class BlueViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static void assertLook(int background, int text, View view, TextView title) {
        assertEquals(background, background(view));
        assertEquals(text, title.getCurrentTextColor());
    }

    @Test
    public void buttonShowsNormalSelectedDisabledAndPressedStates() {
        b_button button = new b_button(activity, Robolectric.buildAttributeSet().build());
        DataObject symbol = new DataObject();
        symbol.put(AttrName.col, 0xFF00C853);
        button.setup(StateKey.title_str, "Play", StateKey.sel_title_str, "Playing", StateKey.symb_rx, symbol);
        button.set_state(0);
        assertEquals("Play", button.titleText.getText().toString());
        assertLook(0xFF1565C0, 0xFFFFFFFF, button, button.titleText);
        assertEquals(0xFF00C853, ((ColorDrawable) button.symbolImage.getDrawable()).getColor());
        assertEquals(View.VISIBLE, button.gapLayout.getVisibility());

        button.set_state(1);
        assertEquals("Playing", button.titleText.getText().toString());
        assertLook(0xFF0D47A1, 0xFFFFEB3B, button, button.titleText);

        button.setup(StateKey.active_now, false);
        button.refresh();
        assertLook(0xFF9E9E9E, 0xFFE0E0E0, button, button.titleText);

        button.pressed = true;
        button.refresh();
        assertLook(0xFF42A5F5, 0xFFFFEB3B, button, button.titleText);

        button.setup(StateKey.symb_rx, null);
        button.refresh();
        assertEquals(View.GONE, button.symbolImage.getVisibility());
        assertEquals(View.GONE, button.gapLayout.getVisibility());
    }

    @Test
    public void editShowsItsLabelsAndFocusedAndDisabledStates() {
        b_edit edit = new b_edit(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(edit);
        edit.setup(ViewAttr.top_str, "Name", ViewAttr.edi_str, "Ann", ViewAttr.hint_str, "type here");
        assertEquals("Name", edit.topText.getText().toString());
        assertEquals("Ann", edit.input.getText().toString());

        edit.performClick();
        assertEquals(3, edit.input.getSelectionEnd());
        assertLook(0xFFE3F2FD, 0xFF1565C0, edit, edit.input);
        assertEquals(0xFF1565C0, edit.topText.getCurrentTextColor());
        assertEquals(View.GONE, edit.symbolImage.getVisibility());
        assertEquals((int) (2 * ViewUtils.density), edit.underlineLayout.getLayoutParams().height);

        edit.setup(ViewAttr.active_now, false);
        edit.input.clearFocus();
        assertLook(0xFFEEEEEE, 0xFF9E9E9E, edit, edit.input);
    }

    /** In reverse mode a touch near the left end sets the bar near its right end. */
    @Test
    public void seekbarTakesTouchMirroredInReverseMode() {
        b_seekbar bar = new b_seekbar(activity);
        bar.setPadding(0, 0, 0, 0);
        bar.layout(0, 0, 200, 20);
        assertEquals(15, touch(bar, 30));
        bar.setup(ProgressStyle.reverse_mode, true);
        assertEquals(85, touch(bar, 30));
    }

    private static int touch(b_seekbar bar, float x) {
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        return bar.getProgress();
    }
}
