/*
 * Estimates the soft keyboard height with an invisible popup that has zero width and full height
 * and resizes with the input method. On each global layout of its content view, it compares the
 * visible frame's bottom with the largest bottom seen so far and reports the difference to the
 * listener. The popup is attached only by show(); setListener can be chained.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class KeyboardPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    private Activity activity;
    private View anchorView;
    /**
     * Largest visible-frame bottom seen so far, used as the keyboard-closed baseline; it only ever
     * grows.
     */
    private int maxBottom;

    public KeyboardPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        anchorView = new View(activity);
        setContentView(anchorView);
        anchorView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // ADJUST_RESIZE together with INPUT_METHOD_NEEDED makes the popup shrink when the keyboard
        // opens, and that changes the visible frame being measured.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);
    }

    public KeyboardPopup show() {
        if (!isShowing()) {
            final View decorView = activity.getWindow().getDecorView();
            // Posting delays showAtLocation until the decor view processes its queue, since a
            // popup needs the activity window's token.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    showAtLocation(decorView, Gravity.NO_GRAVITY, 0, 0);
                }
            });
        }
        return this;
    }

    private HeightListener listener;

    public KeyboardPopup setListener(HeightListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        anchorView.getWindowVisibleDisplayFrame(r);
        int currentBox = r.bottom;
        if (currentBox > maxBottom) {
            maxBottom = currentBox;
        }
        // Example: with a baseline bottom of 1920 and an open-keyboard bottom of 1100, 820 is
        // reported; once the bottom returns to 1920, 0 is reported.
        int keyboardHeight = maxBottom - r.bottom;
        if (listener != null)
            listener.onHeightChanged(keyboardHeight);
    }

    public interface HeightListener {
        void onHeightChanged(int height);
    }
}
