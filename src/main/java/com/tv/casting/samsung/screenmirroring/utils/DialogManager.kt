/*
 * Builds and shows this app's modal dialogs: timed loading screens, disconnect and exit
 * confirmations, a rewards offer, a Wi-Fi prompt, a connection prompt and a sort picker. Button
 * choices are reported through small listener interfaces. All of them except the keep-loading
 * dialog share the single companion slot currentDialog, so each show method first dismisses
 * whatever is showing there and then replaces it. The keep-loading dialog has its own slot and can
 * stay open alongside. Most show methods follow the same order: create the Dialog with
 * ThemeDialog, set the layout, find and style the views, wire the listeners, size the window, then
 * show it.
 */
package com.tv.casting.samsung.screenmirroring.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.tv.casting.samsung.screenmirroring.R
import com.tv.casting.samsung.screenmirroring.app.MyApplication
import styling.ViewStyler
import java.io.UnsupportedEncodingException
import java.util.Objects

/**
 * The constructor context is used only by showWifiDisconnectedDialog, and showExitDialog's own
 * mContext parameter shadows this field. Because the dialog slots live in the companion, every
 * DialogManager instance dismisses and replaces the same dialogs.
 */
class DialogManager(private val mContext: Context) {

    companion object {
        /**
         * This is the one slot for every show method except showAdsKeepLoadingDialog. It is never
         * set back to null, so after dismissal it still points at the last dialog, and the
         * isShowing checks are what tell whether that dialog is on screen.
         */
        private var currentDialog: Dialog? = null
        /**
         * Because this slot is separate, opening the keep-loading dialog does not close a dialog
         * held in currentDialog, and dismissCurrentDialog leaves it open.
         */
        private var keepLoadingDialog: Dialog? = null
    }

    /**
     * Shows a non-cancelable full-screen loader with a playing Lottie animation and, 900 ms later,
     * hands it to onLoaded without dismissing it, so closing it is up to the listener. A null
     * context leaves keepLoadingDialog null: every later call is skipped, null is returned, and
     * onLoaded still runs with null after 900 ms.
     */
    fun showAdsKeepLoadingDialog(
        context: Context?, onAdsLoading: AdsLoadingListener,
    ): Dialog? {
        // An earlier keep-loading dialog still on screen is closed before the slot is overwritten,
        // since once replaced it would no longer be reachable from here.
        if (keepLoadingDialog?.isShowing == true) {
            keepLoadingDialog?.dismiss()
        }
        keepLoadingDialog =
            context?.let { Dialog(it, R.style.ThemeDialog) }
        keepLoadingDialog?.setContentView(R.layout.dialog_ads_loading_open)
        keepLoadingDialog?.setCancelable(false)
        val animationView =
            keepLoadingDialog?.findViewById<LottieAnimationView>(R.id.animationView)
        animationView?.addAnimatorUpdateListener {}
        animationView?.playAnimation()
        val window = keepLoadingDialog?.window
        // MATCH_PARENT on both axes makes the loader cover the whole screen.
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        Log.e("ContentValues", "adsKeepLoadingDialog: $context")
        Log.e("ContentValues", "adsKeepLoadingDialog: $keepLoadingDialog")
        keepLoadingDialog?.show()

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread. The loader shown here is the one passed, even if another
        // has been opened in the meantime.
        val loader = keepLoadingDialog
        Handler().postDelayed({
            onAdsLoading.onLoaded(loader)
        }, 900)
        return keepLoadingDialog
    }

    /**
     * Uses the same timed pattern as showAdsKeepLoadingDialog, but with its own layout, no
     * animation and a 1200 ms delay. It also uses the shared currentDialog slot, so it closes any
     * other dialog from this manager that was showing.
     */
    fun showAdsLoadingDialog(context: Context, onAdsLoading: AdsLoadingListener): Dialog? {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        currentDialog = Dialog(context, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.dialog_ads_loading)
        currentDialog?.setCancelable(false)
        val window = currentDialog?.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        currentDialog?.show()

        // The loader shown here is the one passed to onLoaded and dismissed, even if another dialog
        // has taken currentDialog within the 1200 ms.
        val loader = currentDialog
        Handler().postDelayed({
            // onLoaded runs before the dismiss, so the listener still sees the loader on screen.
            onAdsLoading.onLoaded(loader)
            loader?.dismiss()
        }, 1200)

        return currentDialog
    }

    /**
     * The dialog passed in is null when showAdsKeepLoadingDialog was given a null context.
     */
    interface AdsLoadingListener {
        fun onLoaded(dialog: Dialog?)
    }

    /**
     * Closes only what currentDialog holds and leaves the keep-loading dialog open. If no dialog
     * has ever been shown here, currentDialog is null and the call does nothing.
     */
    fun dismissCurrentDialog() {
        currentDialog?.dismiss()
    }

    /**
     * A null context leaves currentDialog null, and the method then shows nothing, because every
     * view lookup, listener and the show call go through safe calls.
     */
    fun showDeviceDisconnectedDialog(
        context: Context?,
        disconnectListener: DisconnectListener?,
    ) {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        currentDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        currentDialog?.setContentView(R.layout.dialog_device_disconnected)
        currentDialog?.setCancelable(false)
        val btnYes = currentDialog?.findViewById<FrameLayout>(R.id.btnYes)
        val btnNo = currentDialog?.findViewById<FrameLayout>(R.id.btnNo)
        btnYes?.isSelected = true
        btnNo?.isSelected = false
        btnYes?.let { ViewStyler.style(it) }
        btnNo?.let { ViewStyler.style(it) }
        btnYes?.setOnTouchListener(View.OnTouchListener { v: View?, event: MotionEvent? ->
            btnYes.isSelected = false
            btnNo?.isSelected = true
            return@OnTouchListener false
        })
        btnNo?.setOnTouchListener(View.OnTouchListener { view: View?, event: MotionEvent? ->
            btnYes?.isSelected = true
            btnNo.isSelected = false
            return@OnTouchListener false
        })
        // Both click handlers dismiss first and then pass currentDialog as read at click time.
        // That is the dialog from the latest show call on any DialogManager, which may not be the
        // one built here.
        btnNo?.setOnClickListener { view: View? ->
            currentDialog?.dismiss()
            disconnectListener?.onNo(currentDialog)
        }
        btnYes?.setOnClickListener { view: View? ->
            currentDialog?.dismiss()
            // Only UnsupportedEncodingException from onYes is caught and printed. Any other
            // exception thrown by the listener propagates out of the click handler.
            try {
                disconnectListener?.onYes(currentDialog)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        val window = currentDialog?.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
    }

    /**
     * Both onYes and onNo receive a dialog that has already been dismissed.
     */
    interface DisconnectListener {
        fun onYes(dialog: Dialog?)
        fun onNo(dialog: Dialog?)
    }


    /**
     * Shows an exit confirmation with Yes preselected. The lint suppression covers the
     * setOnTouchListener calls below, which lint flags as touch handling that does not call
     * performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showExitDialog(mContext: Context, exitListener: ExitListener?) {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        currentDialog = Dialog(mContext, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.dialog_exit)
        currentDialog?.setCancelable(false)
        // requireNonNull throws NullPointerException with this message if the layout lacks the id,
        // so a missing button fails here rather than later.
        val noBtn = Objects.requireNonNull<FrameLayout>(
            currentDialog?.findViewById<FrameLayout>(R.id.dialogNo),
            "null cannot be cast to non-null type android.widget.FrameLayout"
        )
        val yesBtn = Objects.requireNonNull<FrameLayout>(
            currentDialog?.findViewById<FrameLayout>(R.id.dialogYes),
            "null cannot be cast to non-null type android.widget.FrameLayout"
        )
        noBtn.setSelected(false)
        yesBtn.setSelected(true)
        ViewStyler.style(yesBtn)
        ViewStyler.style(noBtn)
        // Touching a button selects it and deselects the other, so the highlight follows the
        // finger. Returning false leaves the event unconsumed, so the click listeners below still
        // run.
        noBtn.setOnTouchListener(OnTouchListener { view: View?, motionEvent: MotionEvent? ->
            noBtn.setSelected(true)
            yesBtn.setSelected(false)
            false
        })
        yesBtn.setOnTouchListener(OnTouchListener { view: View?, motionEvent: MotionEvent? ->
            noBtn.setSelected(false)
            yesBtn.setSelected(true)
            false
        })
        // The click handler repeats the selection, dismisses, then reports onNo; the Yes handler
        // mirrors it with onYes.
        noBtn.setOnClickListener { view: View? ->
            noBtn.setSelected(true)
            yesBtn.setSelected(false)
            currentDialog?.dismiss()
            exitListener?.onNo(currentDialog)
        }
        yesBtn.setOnClickListener { view: View? ->
            noBtn.setSelected(false)
            yesBtn.setSelected(true)
            currentDialog?.dismiss()
            exitListener?.onYes(currentDialog)
        }
        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
    }


    interface ExitListener {
        fun onYes(dialog: Dialog?)
        fun onNo(dialog: Dialog?)
    }

    /**
     * Offers a single Watch Now action; the close text and the dismiss text only dismiss, without
     * calling the listener. A null context leaves currentDialog null, so the first requireNonNull
     * throws NullPointerException.
     */
    fun showRewardsDialog(context: Context?, rewardsListener: RewardsListener?) {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        currentDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        currentDialog?.setContentView(R.layout.dialog_rewards)
        currentDialog?.setCancelable(false)
        val cancel_btn = Objects.requireNonNull<TextView>(
            currentDialog?.findViewById<TextView>(R.id.txtCloseDialog),
            "null cannot be cast to non-null type android.widget.TextView"
        )
        val yesBtn = Objects.requireNonNull<FrameLayout>(
            currentDialog?.findViewById<FrameLayout>(R.id.dialogWatchNowBtn),
            "null cannot be cast to non-null type android.widget.FrameLayout"
        )
        val txt = Objects.requireNonNull<TextView>(
            currentDialog?.findViewById<TextView>(R.id.txt_dismiss),
            "null cannot be cast to non-null type android.widget.TextView"
        )
        // The close text stays hidden for the first 500 ms, so the dialog cannot be closed through
        // it right away. The post is not cancelled if the dialog closes sooner.
        cancel_btn.visibility = View.GONE
        Handler().postDelayed({
            cancel_btn.visibility = View.VISIBLE
        }, 500)
        yesBtn.isSelected = true
        ViewStyler.style(yesBtn)
        ViewStyler.style(cancel_btn)
        txt.setOnClickListener { v: View? ->
            currentDialog?.dismiss()
        }
        cancel_btn.setOnClickListener { view: View? ->
            currentDialog?.dismiss()
        }
        yesBtn.setOnClickListener { view: View? ->
            currentDialog?.dismiss()
            rewardsListener?.onWatchNow(currentDialog)
        }
        // A WRAP_CONTENT height makes this dialog only as tall as its layout, unlike the
        // full-screen dialogs.
        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        currentDialog?.show()
    }

    /**
     * As a fun interface it lets callers pass a Kotlin lambda for onWatchNow.
     */
    fun interface RewardsListener {
        fun onWatchNow(dialog: Dialog?)
    }

    /**
     * Plays a Lottie animation and offers Cancel and Settings. Both stop the animation, if it is
     * running, before dismissing, and only Settings notifies the listener. The returned value is
     * currentDialog, which is the dialog just shown.
     */
    fun showWifiDisconnectedDialog(
        context: Context,
        wifiDisconnectListener: WifiDisconnectListener?,
    ): Dialog? {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        currentDialog = Dialog(mContext, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.dialog_device_wifidisconnected)
        currentDialog?.setCancelable(false)
        val animationView =
            currentDialog?.findViewById<LottieAnimationView>(R.id.animationView)
        animationView?.addAnimatorUpdateListener {}
        animationView?.playAnimation()
        // The animation view may be absent, but these two buttons must exist, or requireNonNull
        // throws.
        val btnCancel = Objects.requireNonNull<FrameLayout>(
            currentDialog?.findViewById<FrameLayout>(R.id.btnCancel),
            "null cannot be cast to non-null type android.widget.FrameLayout"
        )
        val btnSettings = Objects.requireNonNull<FrameLayout>(
            currentDialog?.findViewById<FrameLayout>(R.id.dialogTextGoToSettings),
            "null cannot be cast to non-null type android.widget.FrameLayout"
        )
        btnCancel.setSelected(false)
        btnSettings.setSelected(true)
        ViewStyler.style(btnCancel)
        ViewStyler.style(btnSettings)
        btnCancel.setOnTouchListener(OnTouchListener { view: View?, motionEvent: MotionEvent? ->
            btnCancel.setSelected(true)
            btnSettings.setSelected(false)
            false
        })
        btnSettings.setOnTouchListener(OnTouchListener { view: View?, motionEvent: MotionEvent? ->
            btnCancel.setSelected(false)
            btnSettings.setSelected(true)
            false
        })
        btnCancel.setOnClickListener { view: View? ->
            btnCancel.setSelected(true)
            btnSettings.setSelected(false)
            // animationView is nullable because its lookup may miss. The isAnimating check also
            // skips cancelAnimation once playback has already stopped.
            if (animationView != null && animationView.isAnimating) {
                animationView.cancelAnimation()
            }
            currentDialog?.dismiss()
        }
        btnSettings.setOnClickListener { view: View? ->
            btnCancel.setSelected(false)
            btnSettings.setSelected(true)
            if (animationView != null && animationView.isAnimating) {
                animationView.cancelAnimation()
            }
            currentDialog?.dismiss()
            wifiDisconnectListener?.onSettings(currentDialog)
        }
        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
        return currentDialog
    }

    fun interface WifiDisconnectListener {
        fun onSettings(dialog: Dialog?)
    }

    /**
     * Each callback receives currentDialog after it has been dismissed.
     */
    interface ConnectionListener {
        fun onCancel(dialog: Dialog?)
        fun onSearch(dialog: Dialog?)
    }

    /**
     * Puts msg into the message view and offers Cancel and Search. The views are looked up as
     * nullable, so a layout missing one of them just leaves that control out instead of throwing.
     */
    fun showConnectionDialog(
        context: Context,
        msg: String,
        connectionListener: ConnectionListener,
    ) {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        currentDialog = Dialog(context, R.style.ThemeDialog)
        currentDialog?.setContentView(R.layout.device_connection_dialog)
        currentDialog?.setCancelable(false)
        val textMessage = currentDialog?.findViewById<TextView>(R.id.txtMessage)
        val textCancel = currentDialog?.findViewById<FrameLayout>(R.id.btnCancel)
        val txtSearch = currentDialog?.findViewById<FrameLayout>(R.id.btnSearchDevice)
        textMessage?.text = msg
        textCancel?.let { ViewStyler.style(it) }
        txtSearch?.let { ViewStyler.style(it) }
        textCancel?.setSelected(false)
        txtSearch?.setSelected(true)
        textCancel?.setOnTouchListener(OnTouchListener { v: View?, event: MotionEvent? ->
            txtSearch?.setSelected(false)
            textCancel.setSelected(true)
            return@OnTouchListener false
        })
        txtSearch?.setOnTouchListener(OnTouchListener { view: View?, event: MotionEvent? ->
            textCancel?.setSelected(false)
            txtSearch.setSelected(true)
            return@OnTouchListener false
        })
        textCancel?.setOnClickListener { view: View? ->
            txtSearch?.setSelected(false)
            textCancel.setSelected(true)
            currentDialog?.dismiss()
            // runCatching swallows any exception from the listener, unlike the disconnect dialog,
            // which catches only UnsupportedEncodingException.
            runCatching {
                connectionListener.onCancel(currentDialog)
            }
        }
        txtSearch?.setOnClickListener { view: View? ->
            textCancel?.setSelected(false)
            txtSearch.setSelected(true)
            currentDialog?.dismiss()
            runCatching {
                connectionListener.onSearch(currentDialog)
            }
        }
        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        currentDialog?.show()
    }

    /**
     * Lets the user pick name, ascending date or descending date for one media list, with the
     * stored choice preselected. setCancelable is not called here, so back can close the dialog
     * without a callback. A null context makes the first requireNonNull throw
     * NullPointerException.
     */
    fun showSortByDialog(context: Context?, sortBy: Int, sortListener: SortListener?) {
        if (currentDialog?.isShowing == true) {
            currentDialog?.dismiss()
        }
        currentDialog = context?.let { Dialog(it, R.style.ThemeDialog) }
        currentDialog?.setContentView(R.layout.dialog_sort_by)
        val mDateRadio = Objects.requireNonNull<RadioButton>(
            currentDialog?.findViewById<RadioButton>(R.id.radio_date),
            "null cannot be cast to non-null type android.widget.RadioButton"
        )
        val mDateDescRadio = Objects.requireNonNull<RadioButton>(
            currentDialog?.findViewById<RadioButton>(R.id.radio_date_desc),
            "null cannot be cast to non-null type android.widget.RadioButton"
        )
        val mNameRadio = Objects.requireNonNull<RadioButton>(
            currentDialog?.findViewById<RadioButton>(R.id.radio_name),
            "null cannot be cast to non-null type android.widget.RadioButton"
        )
        // Despite its name, this view is the layout's btnCancel, and its handler only dismisses,
        // with no callback.
        val txtOk = Objects.requireNonNull<FrameLayout>(
            currentDialog?.findViewById<FrameLayout>(R.id.btnCancel),
            "null cannot be cast to non-null type android.widget.FrameLayout"
        )
        txtOk.setSelected(true)
        ViewStyler.style(txtOk)
        var storedSortType: Int? = null
        // sortBy picks which stored preference to read: 1 video, 2 image, 3 audio, 4 document. Any
        // other value, or a missing application or preference store, leaves storedSortType null,
        // and no radio is preselected. For example, sortBy 2 with an imageSortingType of 3 checks
        // only mDateDescRadio.
        when (sortBy) {
            1 -> storedSortType = MyApplication.application?.preferenceStore?.videoSortingType
            2 -> storedSortType = MyApplication.application?.preferenceStore?.imageSortingType
            3 -> storedSortType = MyApplication.application?.preferenceStore?.audioSortingType
            4 -> storedSortType =
                MyApplication.application?.preferenceStore?.documentSortingType
        }
        if (storedSortType != null) {
            // A stored value other than 1, 2 or 3 matches no branch and leaves the radios as the
            // layout defines them.
            when (storedSortType) {
                // sorted by name
                1 -> {
                    mNameRadio.setChecked(true)
                    mDateRadio.setChecked(false)
                    mDateDescRadio.setChecked(false)
                }

                // sorted by date, descending
                3 -> {
                    mNameRadio.setChecked(false)
                    mDateRadio.setChecked(false)
                    mDateDescRadio.setChecked(true)
                }

                // sorted by date, ascending
                2 -> {
                    mNameRadio.setChecked(false)
                    mDateRadio.setChecked(true)
                    mDateDescRadio.setChecked(false)
                }
            }
        }
        // The radio handlers notify the listener before dismissing, the reverse of the other
        // dialogs. Each passes currentDialog as it is at click time.
        mDateDescRadio.setOnClickListener { view: View? ->
            mDateDescRadio.setChecked(true)
            mNameRadio.setChecked(false)
            mDateRadio.setChecked(false)
            sortListener?.onDateDescSort(currentDialog)
            currentDialog?.dismiss()
        }
        mNameRadio.setOnClickListener { view: View? ->
            mNameRadio.setChecked(true)
            mDateRadio.setChecked(false)
            sortListener?.onNameSort(currentDialog)
            currentDialog?.dismiss()
        }
        mDateRadio.setOnClickListener { view: View? ->
            mNameRadio.setChecked(false)
            mDateRadio.setChecked(true)
            sortListener?.onDateSort(currentDialog)
            currentDialog?.dismiss()
        }
        txtOk.setOnClickListener { view: View? ->
            currentDialog?.dismiss()
        }
        currentDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        currentDialog?.show()
    }

    /**
     * There is one callback per radio. None is called for the OK button or for closing the dialog
     * with back.
     */
    interface SortListener {
        fun onNameSort(dialog: Dialog?)
        fun onDateDescSort(dialog: Dialog?)
        fun onDateSort(dialog: Dialog?)
    }
}
