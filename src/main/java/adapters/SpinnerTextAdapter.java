/*
 * Uses one layout for both the closed spinner and its drop-down rows, so both show each string in
 * the same text view.
 */
package adapters;

import android.app.Activity;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter showing each string in the text view textViewId of itemLayout.
 */
public class SpinnerTextAdapter extends ArrayAdapter<String> {

    public SpinnerTextAdapter(Activity activity, int itemLayout, int textViewId, List<String> items) {
        super(activity, itemLayout, textViewId, items);
        setDropDownViewResource(itemLayout);
    }
}
