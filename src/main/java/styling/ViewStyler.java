/*
 * Makes a view focusable and copies its focus into its selected state, so the selected look
 * follows D-pad focus.
 */
package styling;

import android.view.View;

/**
 * Styling for dialog buttons reached with a D-pad: a focused button shows as selected.
 */
public class ViewStyler {

    public static void style(View view) {
        view.setFocusable(true);
        view.setOnFocusChangeListener((v, hasFocus) -> v.setSelected(hasFocus));
    }
}
