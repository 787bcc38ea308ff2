/*
 * Static view helpers; applyClickEffect installs a touch listener that changes only the view's
 * alpha.
 */
package viewutils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Small view helpers.
 */
public class ViewUtils {

    /** Dims the view while it is pressed; clicks still reach its click listener. */
    @SuppressLint("ClickableViewAccessibility")
    public static void applyClickEffect(View view) {
        // This replaces any touch listener the view already had.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs and produces the click.
            return false;
        });
    }
}
