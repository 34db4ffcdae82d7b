package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Small view helpers. Sizes named dp are converted with the screen density; others are pixels.
 */
public class ViewUtils {

    /**
     * Pixels per dp, and its inverse for turning pixels back into dp.
     */
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Computed once when the class loads, from the system display metrics. A later density change
     * is not seen.
     */
    public static float inverseDensity = 1f / density;

    /**
     * Shared by every caller: a click anywhere opens the 500 ms window for all of them.
     */
    private static long lastClickTime = 0;

    /**
     * True if the previous call was under 500 ms ago; every call records the current time.
     */
    public static boolean isDoubleClick() {
        long now = System.currentTimeMillis();
        // On the first call lastClickTime is 0, so the gap is huge and the result is false.
        boolean quick = now - lastClickTime < 500;
        lastClickTime = now;
        return quick;
    }

    /**
     * Each entry must be a TextView (a Button is one).
     */
    public static void setTextColorAll(int color, Object... views) {
        for (Object view : views) {
            ((TextView) view).setTextColor(color);
        }
    }

    public static void setVisibilityAll(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Starts the animation before the change, so a hiding view still plays it while it goes.
     */
    public static void animateVisibility(int visibility, int animRes, View... views) {
        for (View view : views) {
            startAnimation(view, animRes);
            view.setVisibility(visibility);
        }
    }

    /**
     * Plays the animation resource on the view; 0 stops any running animation.
     */
    public static void playAnimationRes(View view, int animRes) {
        if (animRes == 0) {
            view.clearAnimation();
        } else {
            startAnimation(view, animRes);
        }
    }

    public static void startAnimation(View view, int animRes) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animRes));
    }

    /**
     * The selected text, or "" when nothing is selected.
     */
    public static String getSelectedText(EditText edit) {
        // With no selection both ends are -1 and clamp to 0, giving "". A backward selection 5..2
        // gives the characters 2..5.
        int start = Math.max(0, Math.min(edit.getSelectionStart(), edit.getSelectionEnd()));
        int end = Math.max(0, Math.max(edit.getSelectionStart(), edit.getSelectionEnd()));
        return edit.getText().toString().substring(start, end);
    }

    public static int getSelectionEnd(EditText edit) {
        return edit.getSelectionEnd();
    }

    /**
     * Places the cursor at pos, clamped to the text; a large pos such as 10000 means the end.
     */
    public static void setSelectionSafe(EditText edit, int pos) {
        // A negative pos gives 0.
        edit.setSelection(Math.max(0, Math.min(pos, edit.length())));
    }

    /**
     * Sets the text size from maxSp at minLen chars down to minSp at maxLen chars, linear in
     * between and clamped outside, and returns it. Example (0, 100, 40, 20): 50 chars give 30 sp.
     */
    public static int setTextSizeScaled(TextView view, int minLen, int maxLen, int maxSp, int minSp) {
        int len = Math.max(minLen, Math.min(maxLen, view.length()));
        // Integer division truncates: (0, 100, 40, 20) with 33 chars gives 40 + (−660 / 100) = 34,
        // not 33.4.
        int size = maxSp + (len - minLen) * (minSp - maxSp) / (maxLen - minLen);
        // setTextSize with one argument is in sp.
        view.setTextSize(size);
        return size;
    }

    public static void focusAndShowKeyboard(EditText edit) {
        // Focus comes first, because the soft keyboard attaches to the focused view.
        edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's token works whichever view has focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setSquareSize(View view, int dp) {
        setSize(view, dp, dp);
    }

    /**
     * Width and height in dp; the view must already have layout params.
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Truncated: 3 dp at density 1.5 is 4.5 px and becomes 4.
        params.width = (int) (width * density);
        params.height = (int) (height * density);
        view.setLayoutParams(params);
    }

    /**
     * The same margin in dp on all four sides; the view's layout params must support margins.
     */
    public static void setMargins(View view, int dp) {
        int px = (int) (dp * density);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(px, px, px, px);
        view.setLayoutParams(params);
    }

    /**
     * The same padding in pixels on all four sides.
     */
    public static void setPadding(View view, int padding) {
        view.setPadding(padding, padding, padding, padding);
    }

    public static void setMaxLength(EditText edit, int maxLength) {
        // This replaces every filter the field had before.
        edit.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Gives the cursor a 2 dp bar of the colour. Only API 29+ can set it; older devices keep the
     * theme's cursor.
     */
    public static void setCursorColor(EditText edit, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            // The width is 2 dp, e.g. 6 px at density 3.
            cursor.setSize((int) (2 * density), 0);
            edit.setTextCursorDrawable(cursor);
        }
    }

    /**
     * Shows the value as text; null leaves the view unchanged.
     */
    public static void setTextValue(TextView view, Object value) {
        if (value != null) view.setText(String.valueOf(value));
    }

    /**
     * Takes (TextView, value) pairs and applies setTextValue to each.
     */
    public static void setTextAll(Object... pairs) {
        // i + 1 < length drops an odd trailing entry.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            setTextValue((TextView) pairs[i], pairs[i + 1]);
        }
    }

    /**
     * Shows the value as hint; null leaves the hint unchanged.
     */
    public static void setHints(EditText edit, Object hint) {
        if (hint != null) edit.setHint(String.valueOf(hint));
    }

}
