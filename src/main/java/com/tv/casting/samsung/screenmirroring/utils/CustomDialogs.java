/*
 * Builds two full-screen dialogs: a slideshow interval picker that saves the chosen seconds to the
 * preference store, and a stop-casting confirmation that hands both buttons to a StopCastListener.
 * Both use one static Dialog, so opening either dismisses whichever dialog is already showing, and
 * dismiss() closes that shared dialog. In each, touching a button moves the selected highlight to
 * it before its click handler runs.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.tv.casting.samsung.screenmirroring.R;
import com.tv.casting.samsung.screenmirroring.app.MyApplication;

import java.util.ArrayList;
import java.util.List;

import adapters.SpinnerTextAdapter;
import styling.ViewStyler;

public class CustomDialogs {

    /**
     * Static, so all instances share it; it refers to the most recently built dialog.
     */
    static Dialog dialog;
    /**
     * Spinner position last picked on this instance. It is -1 until the spinner reports a
     * selection. It survives later calls, so it overrides the stored duration when the dialog is
     * reopened.
     */
    int selectedIndex = -1;

    public CustomDialogs(Context context) {
    }

    // Dismisses the current dialog, if any
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showSlideShowSettingsDialog(Context context) {
        Log.e("CustomDialogs", "showSlideShowSettingsDialog: ");

        if (dialog != null && dialog.isShowing()) {
            Log.e("CustomDialogs", "showSlideShowSettingsDialog already showed : ");

            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.dialog_slide_show);
        // Not cancelable, so back presses and outside touches don't close it; only the two buttons
        // do.
        dialog.setCancelable(false);
        Spinner spinner = dialog.findViewById(R.id.timer_spinner_array);
        TextView submitButton = dialog.findViewById(R.id.btnSubmit);
        TextView cancelButton = dialog.findViewById(R.id.btnCancel);

        List<String> categories = new ArrayList<>();
        categories.add("5s");
        categories.add("8s");
        categories.add("10s");
        categories.add("15s");

        submitButton.setSelected(true);
        cancelButton.setSelected(false);
        // The context is cast to Activity for the adapter, so callers must pass an Activity.
        SpinnerTextAdapter dataAdapter = new SpinnerTextAdapter((Activity) context, R.layout.item_spinner, R.id.title, categories);
        spinner.setAdapter(dataAdapter);

        // The stored duration is matched against the labels. For example, 10 matches "10s" at
        // index 2. A value not in the list, such as 7, selects nothing here, and the spinner stays
        // on its first entry.
        AppState.slideshowDuration = MyApplication.Companion.getApplication().getPreferenceStore().getImageSlideShowDuration();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).equalsIgnoreCase(AppState.slideshowDuration + "s")) {
                spinner.setSelection(i);
            }
        }
        if (selectedIndex != -1) {
            spinner.setSelection(selectedIndex);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This listener is the only writer of selectedIndex, which the submit handler
                // reads.
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Another interface callback
            }
        });
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                submitButton.setSelected(false);
                cancelButton.setSelected(true);
                // Returning false leaves the touch unconsumed, so the click listener still runs.
                return false;
            }
        });
        submitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                submitButton.setSelected(true);
                cancelButton.setSelected(false);
                return false;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setSelected(false);
                cancelButton.setSelected(true);
                dialog.dismiss();

            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setSelected(true);
                cancelButton.setSelected(false);
                // The label is turned back into seconds by dropping "s"; for example, "15s"
                // becomes 15.
                int duration = Integer.parseInt(categories.get(selectedIndex).replace("s", ""));
                MyApplication.Companion.getApplication().getPreferenceStore().setImageSlideShowDuration(duration);
                dialog.dismiss();

            }
        });
        // Fills the whole screen in both directions.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.show();
    }

    @SuppressLint("SetTextI18n")
    public void showStopCastDialog(Context context, StopCastListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.ThemeDialog);
        dialog.setContentView(R.layout.stop_cast_dialog);

        FrameLayout btnNo = dialog.findViewById(R.id.btnNo);
        FrameLayout btnYes = dialog.findViewById(R.id.dialogYes);
        ViewStyler.style(btnNo);
        ViewStyler.style(btnYes);

        btnNo.setSelected(false);
        btnYes.setSelected(true);

        btnNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                btnNo.setSelected(true);
                btnYes.setSelected(false);
                return false;
            }
        });

        btnYes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                btnNo.setSelected(false);
                btnYes.setSelected(true);
                return false;
            }
        });


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNo.setSelected(true);
                btnYes.setSelected(false);
                // The dialog is not dismissed here; closing it is up to the listener. With a null
                // listener, both buttons only move the highlight and the dialog stays open.
                if (null != listener) {
                    listener.onCancel(dialog);
                }
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnNo.setSelected(false);
                btnYes.setSelected(true);
                if (null != listener) {
                    listener.onConfirm(dialog);
                }
            }
        });

        // Full width but only as tall as its content, unlike the slideshow dialog.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    // Interface to handle events and provide callback methods
    public interface StopCastListener {
        /**
         * Both methods receive the shared dialog so the implementation can dismiss it.
         */
        void onCancel(Dialog dialog);

        void onConfirm(Dialog dialog);
    }

}
