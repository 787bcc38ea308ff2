/*
 * Controls whether the app moves on to MainActivity, based on the storage read permission, and
 * shows a native ad area while it waits. onCreate reads the "fromFirst" extra and moves on at once
 * when nothing is missing. Otherwise it shows the layout and waits for the button, which checks
 * again and requests only the ungranted permissions. The answer comes back in
 * onRequestPermissionsResult, which either moves on or shows a dialog that cannot be cancelled and
 * whose button starts the check again. Moving on also needs the preference store's isFirstInstall
 * flag to be true.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.tv.casting.samsung.screenmirroring.R
import com.tv.casting.samsung.screenmirroring.app.MyApplication
import com.tv.casting.samsung.screenmirroring.nativeTemplate.TemplateView
import com.tv.casting.samsung.screenmirroring.utils.AdManager
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import ids.ViewIds
import ads.AdStyles

class PermissionActivity : AppCompatActivity() {

    /**
     * onRequestPermissionsResult acts only on results that carry this code.
     */
    private val requestCode = 1002
    private var permissionDialog: AlertDialog? = null
    private var requiredPermissions: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private var launchedFromFirst: Boolean = false
    private lateinit var activityContext: Context

    private fun checkPermission() {

        AppUtils.log("permission_request12", "checkpermission")
        if (hasMissingPermissions()) {
            requestMissingPermissions()
        } else {
            AppUtils.log("Else", "Else")
            navigateToMain()
        }
    }

    /**
     * Below API 23 (M) there are no runtime permissions, so this reports nothing missing.
     * Otherwise it returns true at the first permission that is not granted.
     */
    private fun hasMissingPermissions(): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (s in requiredPermissions) {
                if (ContextCompat.checkSelfPermission(
                        activityContext, s
                    ) != PackageManager.PERMISSION_GRANTED
                ) return true
            }
        }
        return false

    }

    /**
     * When launched from first, the shimmer placeholder shows and an ad load is scheduled after
     * 1500 ms. Otherwise the template shows whatever it already holds and nothing loads. onResume
     * calls this as well, so each resume with launchedFromFirst schedules another load.
     */
    private fun updateAdLayout() {
        if (launchedFromFirst) {
            findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout)
                ?.visibility = View.VISIBLE
            findViewById<TemplateView>(ViewIds.myTemplate)?.visibility = View.INVISIBLE
            Handler().postDelayed({ loadNativeAd(this) }, 1500)
        } else {
            findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout)
                ?.visibility = View.INVISIBLE
            findViewById<TemplateView>(ViewIds.myTemplate)?.visibility = View.VISIBLE
        }

    }

    /**
     * Moves on only when isFirstInstall is true; a null application or store counts as false, and
     * then this activity stays. finish() takes this screen off the back stack.
     */
    private fun navigateToMain() {

        if (MyApplication.application?.preferenceStore?.isFirstInstall == true) {
            val intent = Intent(activityContext, MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Asks only for the permissions not yet granted. When called through checkPermission,
     * hasMissingPermissions has already found at least one, so the array is not empty.
     */
    private fun requestMissingPermissions() {
        val list = arrayListOf<String>()
        for (s in requiredPermissions) {
            if (checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED)
                list.add(s)
        }

        val array = list.toTypedArray()

        requestPermissions(array, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag defaults to true when the extra is absent.
        launchedFromFirst = intent.getBooleanExtra("fromFirst", true)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        activityContext = this
        // If nothing is missing, this starts MainActivity before the layout is set. The rest of
        // onCreate still runs after finish().
        if (!hasMissingPermissions()) navigateToMain()
        setContentView(R.layout.permission_activity)
        AppUtils.init(this)
        updateAdLayout()

        findViewById<RelativeLayout>(ViewIds.permissionButton).setOnClickListener {
            checkPermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * A failed load hides both the template and the shimmer. A loaded ad shows the template with
     * default styles and binds the ad only when it is non-null.
     */
    private fun loadNativeAd(activity: PermissionActivity) {
        AdManager.Companion.loadTvNative(activity, object : AdManager.AdsController.NativeAdCallback {
            override fun onNativeFailed() {
                activity.findViewById<TemplateView>(ViewIds.myTemplate).visibility = View.INVISIBLE
                activity.findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout)
                    ?.visibility = View.INVISIBLE
            }

            override fun onNativeLoaded(nativeAd: NativeAd?) {

                activity.findViewById<TemplateView>(ViewIds.myTemplate).visibility = View.VISIBLE
                activity.findViewById<ShimmerFrameLayout>(ViewIds.shimmerLayout)
                    ?.visibility = View.INVISIBLE

                val styles: AdStyles = AdStyles.AdStylesBuilder().build()
                activity.findViewById<TemplateView?>(ViewIds.myTemplate)!!.setStyles(styles)
                nativeAd?.let {
                    activity.findViewById<TemplateView>(ViewIds.myTemplate).setNativeAd(it)
                }
            }

        })
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            // The first denied result shows the dialog and returns. Each granted result before it
            // calls navigateToMain. An empty grantResults, as when the request is interrupted,
            // does nothing.
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    navigateToMain()
                } else {
                    permissionDialog = AlertDialog.Builder(activityContext)
                        .setTitle(R.string.str_required_permission)
                        .setCancelable(false)
                        .setMessage(getString(R.string.str_required_permission_msg))
                        .setPositiveButton(resources.getString(R.string.yes)) { di, which ->
                            permissionDialog?.dismiss()
                            // Checking again sends a new permission request if the permission is
                            // still missing, so the dialog can come back each time it is denied.
                            checkPermission()
                        }.create()
                    if (permissionDialog == null) return
                    permissionDialog!!.show()
                    return
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateAdLayout()
    }
}
