/*
 * Runs the app's startup sequence: it fetches a JSON config over HTTP, turns it into a
 * RemoteConfigModel, and then routes the user through a terms sheet, an interstitial ad and a
 * version check before handing off to PermissionActivity. onCreate starts the request.
 * configCallback parses the reply, retries once against an alternate host on error, and falls back
 * to the config cached in the preference store. Its onSuccess saves and publishes the config, then
 * shows TermsBottomSheet, or goes to showAdsThenProceed once the terms were accepted. The ad's
 * dismiss callback runs checkAppVersion, which shows the update dialog or opens
 * PermissionActivity, and the nested sheet reaches the activity through the static context kept in
 * the companion object.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.microsoft.appcenter.analytics.Analytics
import com.tv.casting.samsung.screenmirroring.BuildConfig
import com.tv.casting.samsung.screenmirroring.R
import com.tv.casting.samsung.screenmirroring.app.MyApplication
import com.tv.casting.samsung.screenmirroring.model.RemoteConfigModel
import com.tv.casting.samsung.screenmirroring.utils.AdManager
import com.tv.casting.samsung.screenmirroring.utils.AppState
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import com.tv.casting.samsung.screenmirroring.utils.HttpRequestTask
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import okhttp3.RequestBody

@SuppressLint("CustomSplashScreen")
class SplashActivity : AppCompatActivity() {
    /**
     * Holds the current terms sheet so showTermsDialog can dismiss it before showing a new one.
     */
    var termsDialog: BottomSheetDialogFragment? = null
    /**
     * Set on the first failed config request, so showError retries with the alternate host only
     * once per activity instance.
     */
    private var fallbackTried = false
    /**
     * Request code sent with the update page intent; onActivityResult matches it to rerun the
     * version check when the user returns.
     */
    private val updateRequestCode = 100


    /**
     * The update dialog shown last; showUpdateDialog dismisses it if it is still showing and then
     * replaces it.
     */
    private var updateDialog: Dialog? = null
    /**
     * Config built by configCallback for this launch; null means neither the reply nor the cache
     * gave one, and checkAppVersion then lets the user straight through.
     */
    private var remoteConfig: RemoteConfigModel? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        AppUtils.init(this)
        // Kept in the companion so TermsBottomSheet, a nested class with no reference to this
        // instance, can reach the activity and cast it back.
        context = this@SplashActivity

        // The first attempt uses the primary host; from here on the callback drives every later
        // step.
        loadConfigFromCdn(false)
    }
    /**
     * Terms consent sheet. It can't be dragged or cancelled, so it closes only through its exit
     * button, which ends the app, or its accept button once the checkbox is ticked.
     */
    class TermsBottomSheet : BottomSheetDialogFragment() {
        private var bottomSheetView: View? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.bottom_sheet_terms, container, false)
            return view
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // Guards against repeated taps: it is set on the first tap and cleared again only when
            // the box was unticked, so an accepted tap can't schedule a second navigation.
            var acceptClickProgress = false

            val acceptLayout = requireView().findViewById<FrameLayout>(R.id.acceptLayout)
            // The accept area starts clickable and pressed only if the checkbox is already ticked.
            acceptLayout?.isClickable = requireView().findViewById<CheckBox?>(R.id.checkbox)?.isChecked ?: false
            acceptLayout?.isPressed = requireView().findViewById<CheckBox?>(R.id.checkbox)?.isChecked ?: false

            val tv = requireView().findViewById<TextView>(R.id.privacyText)
            tv?.isClickable = true

            // Link color is looked up through the activity stored in the companion; if that is
            // null no color is set.
            SplashActivity.getContext()?.resources?.getColor(R.color.colorPrimary)?.let { tv?.setLinkTextColor(it) }

            // The link text is built only when the config holds a privacy policy URL; otherwise
            // the layout's own text stays.
            if (!MyApplication.loadRemoteConfig()?.privacyPolicy.isNullOrEmpty()) {
                // The URL goes unquoted into the href, and HtmlCompat turns the anchor into a link
                // span.
                val privacyText = "I agree to the Terms of Service and <a href=" + MyApplication.loadRemoteConfig()?.privacyPolicy + "> Privacy Policy </a>"
                val privacySpanned = HtmlCompat.fromHtml(privacyText, HtmlCompat.FROM_HTML_MODE_LEGACY)

                tv?.text = privacySpanned
                // A tap anywhere on the text opens the policy URL in whatever app handles
                // ACTION_VIEW for it.
                tv?.setOnClickListener {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(MyApplication.loadRemoteConfig()?.privacyPolicy)
                    startActivity(intent)
                }
            } else {
                AppUtils.log("DeviceDialog", "onViewCreated else....")
            }

            tv?.linksClickable = true

            // Keeps the accept area's clickability in step with the checkbox.
            requireView().findViewById<CheckBox>(R.id.checkbox)?.setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<CheckBox>(R.id.checkbox)?.isChecked = isChecked
                requireView().findViewById<FrameLayout?>(R.id.acceptLayout)?.isClickable = isChecked
            }

            // Exit closes every activity in the task, ending the app without accepting.
            requireView().findViewById<TextView>(R.id.exitButton)?.setOnClickListener {
                (SplashActivity.getContext() as SplashActivity).finishAffinity()
            }

            // Handle accept button click
            acceptLayout?.setOnClickListener {
                if (!acceptClickProgress) {
                    acceptClickProgress = true
                    val isChecked = requireView().findViewById<CheckBox>(R.id.checkbox)?.isChecked ?: false
                    // Accepting stores the choice, and onSuccess reads it through isTermsAccepted,
                    // so later launches skip this sheet.
                    if (isChecked) {
                        // User accepted the terms and conditions
                        MyApplication.application?.preferenceStore?.setTermsAccepted(true)
                        // With no network the ad is skipped and the app moves on to permissions;
                        // otherwise the interstitial runs first. Either way the sheet closes and
                        // the next step follows one second later.
                        if (!AppUtils.isNetworkAvailable(SplashActivity.getContext())) {
                            dialog?.dismiss()
                            Handler().postDelayed({
                                (SplashActivity.getContext() as SplashActivity).openPermissionActivity()
                            }, 1000)
                        } else {
                            dialog?.dismiss()
                            Handler().postDelayed({
                                (SplashActivity.getContext() as SplashActivity).showAdsThenProceed()
                            }, 1000)
                        }
                    } else {
                        // Clearing the flag lets the user tick the box and tap again.
                        acceptClickProgress = false
                        // Display a message indicating that the user needs to accept the terms and conditions
                        Toast.makeText(requireActivity(), "Please accept our privacy policy", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        /**
         * Styling is done here because the dialog window and its design_bottom_sheet container are
         * reached through the dialog, which onStart can read.
         */
        override fun onStart() {
            super.onStart()
            val dialog = dialog
            if (dialog != null) {

                bottomSheetView = dialog.findViewById(R.id.design_bottom_sheet)
                bottomSheetView?.let {
                    val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(it)
                    // Dragging is off so the sheet can't be swiped away.
                    behavior.isDraggable = false
                }


                // The window, the container's parent and the sheet all get transparent
                // backgrounds, so only the inflated layout's own background shows.
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val parentView = bottomSheetView?.parent as View
                parentView.setBackgroundColor(Color.TRANSPARENT)

                bottomSheetView?.setBackgroundColor(Color.parseColor("#00000000"))

                // Neither outside touches nor back dismiss the sheet, which leaves the exit and
                // accept buttons as the only ways out.
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)


            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    /**
     * Shows an interstitial through AdManager and moves on to the version check only from the
     * dismiss callback, so the check waits until the ad is closed.
     */
    fun showAdsThenProceed() {
        AdManager.Companion.showInterstitial(this, true,object : AdManager.AdsController.InterstitialShowCallback {
            override fun onInterstitialDismissed() {
                Log.e(TAG, "openAds: -----------------------Ads2")
                checkAppVersion()
            }
        })
    }

    /**
     * Chooses between the update dialog and PermissionActivity from remoteConfig. A force-update
     * or suspend flag shows the dialog before any version test. With versionCheck on, the dialog
     * needs a non-blank remote versionName, a remote versionCode above BuildConfig.VERSION_CODE
     * and a name that AppUtils.isNewerVersion ranks newer; every other case proceeds. Example:
     * local code 5, remote code 6, names 1.2 and 1.3 show the dialog; remote code 5 proceeds
     * without comparing names.
     */
    private fun checkAppVersion() {
        // A missing config, from the network and the cache alike, lets the user through.
        if (remoteConfig == null) {
            openPermissionActivity()
            return
        }
        // Suspension uses the same dialog as a forced update; showUpdateDialog then disables the
        // later button.
        if (remoteConfig!!.versionForceUpdate || remoteConfig!!.appSuspend) {
            showUpdateDialogWithAppContext()
            return
        }
        AppUtils.log("version1234_default", BuildConfig.VERSION_NAME + "__-__" + BuildConfig.VERSION_CODE)
        if (remoteConfig!!.versionCheck) {
            if (remoteConfig!!.versionName == null || remoteConfig!!.versionName!!.isBlank()) {
                openPermissionActivity()
                return
            }
            // A remote versionCode above the local one already satisfies the middle test, so this
            // comes down to a non-empty name plus a higher remote code.
            if (!remoteConfig!!.versionName.isNullOrEmpty() && (BuildConfig.VERSION_CODE < remoteConfig!!.versionCode || BuildConfig.VERSION_NAME != remoteConfig!!.versionName) && remoteConfig!!.versionCode > BuildConfig.VERSION_CODE) {
                // Names are compared part by part as numbers. Remote "1.3" against local "1.2" shows
                // the dialog, and so do "1.10" against "1.9" and "1.2.3" against "1.2".
                if (AppUtils.isNewerVersion(remoteConfig!!.versionName!!, BuildConfig.VERSION_NAME)) {
                    showUpdateDialogWithAppContext()
                    return
                } else {
                    openPermissionActivity()
                    return
                }
            }
            // A remote code equal to or below the local one ends here.
            openPermissionActivity()
            return
        }
        // With versionCheck off this condition is false, so that case opens PermissionActivity.
        if (remoteConfig!!.versionCheck && remoteConfig!!.versionCode > BuildConfig.VERSION_CODE) {
            showUpdateDialogWithAppContext()
        } else {
            openPermissionActivity()
        }
    }

    /**
     * Replaces any earlier sheet; errors from dismissing the old one are ignored so the new sheet
     * is still shown under the DeviceDialog tag.
     */
    fun showTermsDialog() {
        if (termsDialog != null) {
            try {
                termsDialog?.dismiss()
            } catch (e: Throwable) {
            }
        }
        termsDialog = TermsBottomSheet()
        termsDialog!!.show(supportFragmentManager, "DeviceDialog")
    }


    /**
     * Builds a full-screen, non-cancelable update dialog. Its message and the state of the later
     * button come from MyApplication.remoteConfig, which onSuccess sets to this activity's config;
     * the download URL comes from the activity's own field.
     */
    @SuppressLint("SetTextI18n")
    fun showUpdateDialog(context: Context?) {

        // Only one update dialog exists at a time; onActivityResult can reach here again while an
        // older one is still open.
        if (updateDialog != null && updateDialog!!.isShowing) {
            updateDialog!!.dismiss()
        }

        updateDialog = null
        // With a null context no dialog is made, and every later step through the nullable
        // references does nothing.
        if (context != null) {
            updateDialog = Dialog(context, R.style.ThemeDialog)
        }
        if (updateDialog != null) {
            updateDialog!!.setContentView(R.layout.dialog_update_app)
            updateDialog!!.setCancelable(false)
        }
        val txtUpdateMessage = updateDialog?.findViewById<TextView>(R.id.txtUpdateMessage)
        val btnUpdate = updateDialog?.findViewById<TextView>(R.id.btnUpdate)
        val btnLater = updateDialog?.findViewById<TextView>(R.id.btnLater)

        val remoteConfig = MyApplication.remoteConfig
        if (remoteConfig != null) {
            var laterEnabled = true
            // A forced update or a suspended app leaves only the update button working.
            if (remoteConfig.versionForceUpdate || remoteConfig.appSuspend) {
                laterEnabled = false
            }
            btnLater?.setEnabled(laterEnabled)
            // A blank or missing message keeps the layout's default text.
            if (!remoteConfig.versionUpdateMsg.isNullOrBlank() && remoteConfig.versionUpdateMsg!!.isNotEmpty() && txtUpdateMessage != null) {
                txtUpdateMessage.setText("" + MyApplication.loadRemoteConfig()?.versionUpdateMsg)
            }
        }
        // The selected state marks which button looks active: update starts selected and each
        // touch moves the mark. The touch listeners return false, so the click listeners below
        // still fire.
        btnLater?.setSelected(false)
        btnUpdate?.setSelected(true)
        btnLater?.setOnTouchListener { view, motionEvent ->
            btnLater.setSelected(true)
            btnUpdate?.setSelected(false)
            false
        }


        btnUpdate?.setOnTouchListener { view, motionEvent ->
            btnLater?.setSelected(false)
            btnUpdate.setSelected(true)
            false
        }
        // Later skips the update and continues into the app.
        btnLater?.setOnClickListener {
            updateDialog?.dismiss()
            openPermissionActivity()
        }
        // Update opens versionDownloadUrl as a result request so the check can rerun on return;
        // with no config or no URL the user simply proceeds.
        btnUpdate?.setOnClickListener {

            updateDialog?.dismiss()
            val config = this@SplashActivity.remoteConfig
            if (config == null) {
                openPermissionActivity()
            } else if (config.versionDownloadUrl.isNullOrEmpty()) {
                openPermissionActivity()
            } else {
                try {
                    startActivityForResult(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                config.versionDownloadUrl
                            )
                        ), updateRequestCode
                    )
                } catch (e: ActivityNotFoundException) {
                    // If no app handles the download URL, the store's market URI for this package
                    // is tried instead.
                    startActivityForResult(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)
                        ), updateRequestCode
                    )
                }
            }
        }
        // The window is stretched to fill the screen before it is shown.
        updateDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        updateDialog?.show()
    }

    /**
     * Handles the config request: parseResponse builds remoteConfig, showError runs the retry and
     * the cache fallback, and onSuccess stores the result and starts the user-facing flow.
     * Requests carry no body and no headers.
     */
    private val configCallback: HttpRequestTask.RequestCallback = object : HttpRequestTask.RequestCallback {
        override fun parseResponse(str: String?) {
             // A fresh model on each call, so fields absent from the reply keep the model's
             // defaults and not the values of an earlier reply.
             remoteConfig = RemoteConfigModel()
            // A null or empty reply counts as no data, and the cached copy is used instead.
            if(str.isNullOrEmpty().not()){
                Analytics.trackEvent("Cast & Remote Control for Samsung for CDN API -  LOADED ")
                // A JSONException stops parsing where it occurs; fields read before it stay set
                // and the rest keep their defaults.
                try {
                    val jObj = JSONObject(str)
                    if (jObj.has("adAppId")) {
                        remoteConfig?.adAppId = jObj.getString("adAppId")
                    }
                    if (jObj.has("appPrivacyUrl")) {
                        jObj.getString("appPrivacyUrl")
                        // The literal text null, in any letter case, is stored as an empty string,
                        // which the terms sheet treats as no policy.
                        if (jObj.getString("appPrivacyUrl").isNotEmpty() && !jObj.getString("appPrivacyUrl").equals("null", true)){
                            remoteConfig?.privacyPolicy = jObj.getString("appPrivacyUrl")
                        } else {
                            remoteConfig?.privacyPolicy = ""
                        }

                    }

                    // Ad unit ids are read only while remote ads are enabled; otherwise the model
                    // keeps its defaults.
                    if (AppState.isRemoteAdsEnabled) {
                        if (jObj.has("adBanner")) {
                            val adObj = jObj.getJSONArray("adBanner")
                            // isNull(0) is also true for an empty array, so an empty list sets
                            // nothing. Exactly two entries fill both id slots; any other length
                            // fills only the first, so a three-entry array yields one id.
                            if (!adObj.isNull(0)) {
                                if (adObj.length() == 2) {
                                    // Each entry is reparsed from its string form; an entry
                                    // without adId throws JSONException and ends the whole parse.
                                    var adNode = JSONObject(adObj.get(0).toString())
                                    remoteConfig?.adBannerAdId1 = adNode.getString("adId")
                                    adNode = JSONObject(adObj.get(1).toString())
                                    remoteConfig?.adBannerAdId2 = adNode.getString("adId")
                                } else {
                                    val adNode = JSONObject(
                                        adObj[0].toString()
                                    )
                                    remoteConfig?.adBannerAdId1 = adNode.getString("adId")
                                }
                            }
                        }
                        // Same one-or-two-id rule as for banners, here for interstitial ids.
                        if (jObj.has("adInterstitial")) {
                            val adObj = jObj.getJSONArray("adInterstitial")
                            if (!adObj.isNull(0)) {
                                if (adObj.length() == 2) {
                                    var adNode = JSONObject(adObj.get(0).toString())
                                    remoteConfig?.adInterstitialAdId1 = adNode.getString("adId")
                                    adNode = JSONObject(adObj.get(1).toString())
                                    remoteConfig?.adInterstitialAdId2 = adNode.getString("adId")
                                } else {
                                    val adNode = JSONObject(adObj[0].toString())
                                    remoteConfig?.adInterstitialAdId1 = adNode.getString("adId")
                                }
                            }
                        }
                        // Same rule again for reward ids, and below for app-open and native ids.
                        if (jObj.has("adReward")) {
                            val adObj = jObj.getJSONArray("adReward")
                            if (!adObj.isNull(0)) {
                                if (adObj.length() == 2) {
                                    var adNode = JSONObject(adObj.get(0).toString())
                                    remoteConfig?.adRewardAdId1 = adNode.getString("adId")
                                    adNode = JSONObject(adObj.get(1).toString())
                                    remoteConfig?.adRewardAdId2 = adNode.getString("adId")
                                } else {
                                    val adNode = JSONObject(adObj[0].toString())
                                    remoteConfig?.adRewardAdId1 = adNode.getString("adId")
                                }
                            }
                        }
                        if (jObj.has("adAppOpen")) {
                            val adObj = jObj.getJSONArray("adAppOpen")
                            if (!adObj.isNull(0)) {
                                if (adObj.length() == 2) {
                                    var adNode = JSONObject(adObj.get(0).toString())
                                    remoteConfig?.adAppOpenAdId1 = adNode.getString("adId")
                                    adNode = JSONObject(adObj.get(1).toString())
                                    remoteConfig?.adAppOpenAdId2 = adNode.getString("adId")
                                } else {
                                    val adNode = JSONObject(adObj[0].toString())
                                    remoteConfig?.adAppOpenAdId1 = adNode.getString("adId")
                                }
                            }
                        }
                        if (jObj.has("adNative")) {
                            val adObj = jObj.getJSONArray("adNative")
                            if (!adObj.isNull(0)) {
                                if (adObj.length() == 2) {
                                    var adNode = JSONObject(adObj.get(0).toString())
                                    remoteConfig?.adNativeAdId1 = adNode.getString("adId")
                                    adNode = JSONObject(adObj.get(1).toString())
                                    remoteConfig?.adNativeAdId2 = adNode.getString("adId")
                                } else {
                                    val adNode = JSONObject(adObj[0].toString())
                                    remoteConfig?.adNativeAdId1 = adNode.getString("adId")
                                }
                            }
                        }
                    }
                    // getBoolean and getInt also accept string forms such as "true" or "12"; any
                    // other value throws and ends the parse.
                    if (jObj.has("versionCheck")) {
                        remoteConfig?.versionCheck = jObj.getBoolean("versionCheck")
                    }
                    if (jObj.has("versionCode")) {
                        remoteConfig?.versionCode = jObj.getInt("versionCode")
                    }
                    if (jObj.has("versionName")) {
                        remoteConfig?.versionName = jObj.getString("versionName")
                    }
                    if (jObj.has("versionDownloadUrl")) {
                        remoteConfig?.versionDownloadUrl = jObj.getString("versionDownloadUrl")
                    }
                    if (jObj.has("versionForceUpdate")) {
                        remoteConfig?.versionForceUpdate =
                            jObj.getBoolean("versionForceUpdate")
                    }
                    if (jObj.has("isAppSuspend")) {
                        remoteConfig?.appSuspend = jObj.getBoolean("isAppSuspend")
                    }
                    if (jObj.has("versionUpdateMsg")) {
                        remoteConfig?.versionUpdateMsg = jObj.getString("versionUpdateMsg")
                    }
                    if (jObj.has("externalPrimaryAPI")) {
                        remoteConfig?.externalPrimaryAPI = jObj.getString("externalPrimaryAPI")
                    }

                    if (jObj.has("versionUpdateMsgImage")) {
                        // Read as a raw value, so a value that is not an array is ignored rather
                        // than throwing.
                        val adObj = jObj["versionUpdateMsgImage"]
                        if (adObj is JSONArray) {
                            if (!adObj.isNull(0)) {
                                // Only the first element is used, and only its downloadUrl field.
                                val adNode = JSONObject(
                                    adObj.getString(
                                        0
                                    )
                                )
                                if (adNode.has("downloadUrl")) {
                                    remoteConfig?.versionUpdateMsgImage =
                                        adNode.getString("downloadUrl")
                                }
                            }
                        }
                    }

                    if (jObj.has("externalThirdAPI")) {
                        remoteConfig?.externalThirdAPI = jObj.getString("externalThirdAPI")
                    }

                    // A non-blank externalThirdAPI starts a second request whose reply fills the
                    // custom ad fields of the same remoteConfig object.
                    if (AppState.isRemoteAdsEnabled) {
                        // Custom ad ids come from a secondary endpoint
                        if (remoteConfig?.externalThirdAPI != null && !remoteConfig?.externalThirdAPI!!.isBlank()
                            && remoteConfig?.externalThirdAPI!!.isNotEmpty()
                        ) {
                            HttpRequestTask(
                                getContext(),
                                11011,
                                remoteConfig?.externalThirdAPI,
                                null,
                                object : HttpRequestTask.RequestCallback {
                                    override fun onSuccess() {}

                                    override fun parseResponse(str: String?) {
                                        // The secondary reply's keys are banner, intrestial,
                                        // native and openapp, spelled as here; a missing key
                                        // leaves its field unset.
                                        if (str != null && !str.isBlank() && str.isNotEmpty()) {
                                            val jObj = JSONObject(str)
                                            Log.e("SplashActivity", "parseJson: $jObj")

                                            if (jObj.has("banner")) {
                                                remoteConfig?.bannerCustom = jObj.getString("banner")
                                            }
                                            if (jObj.has("intrestial")) {
                                                remoteConfig?.interstitialCustom =
                                                    jObj.getString("intrestial")
                                            }
                                            if (jObj.has("native")) {
                                                remoteConfig?.nativeCustom = jObj.getString("native")
                                            }
                                            if (jObj.has("openapp")) {
                                                remoteConfig?.openAdCustom = jObj.getString("openapp")
                                            }
                                        }
                                    }

                                    // Failures of the secondary request are ignored and do not
                                    // change the main flow.
                                    override fun showError(
                                        message: String?,
                                        code: Int
                                    ) {

                                    }

                                    override fun showProgress() {}
                                    override fun getRequestBody(): RequestBody? {
                                        return null
                                    }

                                    override fun getHeaders(): HashMap<String, String>? {
                                        return null
                                    }
                                }).execute()
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


            } else {
                // With an empty reply the cached JSON decides: if present it is loaded through
                // MyApplication.loadRemoteConfig, otherwise remoteConfig becomes null and
                // checkAppVersion later skips all checks.
                val config = MyApplication.application?.preferenceStore?.getRemoteConfig()
                if (!config.isNullOrEmpty()) {
                    try {
                        remoteConfig = MyApplication.loadRemoteConfig()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    remoteConfig = null
                }
            }
        }

        override fun showError(message: String?, code: Int) {
            Analytics.trackEvent("Cast & Remote Control for Samsung for CDN API -  FAILED ")

            // The retry runs at most once per activity. Its own success or failure then goes on, so
            // the cached-config path below runs only when the retry has failed too.
            if (!fallbackTried) {
                fallbackTried = true
                loadConfigFromCdn(true)
                return
            }
            // After both hosts have failed, a cached config still lets the normal onSuccess path
            // run; without one the user goes to permissions after one second, skipping terms, ads
            // and version checks.
            val config = MyApplication.application?.preferenceStore?.getRemoteConfig()
            if (!config.isNullOrEmpty()) {
                // This empty model stays in place if loading the cache throws.
                remoteConfig = RemoteConfigModel()
                try {
                    remoteConfig = MyApplication.loadRemoteConfig()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                onSuccess()
            } else {
                Handler().postDelayed({ openPermissionActivity() }, 1000)
            }
        }

        override fun getHeaders(): HashMap<String, String>? {
           return null
        }

        override fun showProgress() {

        }
        // Persists and publishes the config when there is one, then starts the user flow whether
        // or not it exists.
        override fun onSuccess() {
            if (remoteConfig != null) {
                // The model is saved as Gson JSON in the preference store, and that saved copy is
                // what the fallbacks read on later launches.
                val gson = Gson()
                MyApplication.application?.preferenceStore
                    ?.setRemoteConfig(gson.toJson(remoteConfig))
                MyApplication.remoteConfig = remoteConfig
                try {
                    // The swap is attempted only when AppState says the default ad app id is not
                    // in use.
                    if (!AppState.isDefaultAdAppId) {
                        // Replace the ad app id in the manifest meta-data with the remote one
                        val ai: ApplicationInfo = packageManager.getApplicationInfo(
                            packageName,
                            PackageManager.GET_META_DATA
                        )
                        val bundle = ai.metaData
                        // The meta-data key name is itself a string resource; the value read here
                        // is only logged.
                        var adUnitId =
                            bundle.getString(resources.getString(R.string.str_old_ad_mob_key))
                        AppUtils.log(
                            TAG,
                            "Old Ad Unit KEY ----> : $adUnitId"
                        )
                        // Null, the text null and empty ids are all rejected before the remote id
                        // is written into the bundle.
                        if (remoteConfig?.adAppId != null && remoteConfig?.adAppId != "null" && !remoteConfig?.adAppId.isNullOrEmpty()) {
                            ai.metaData.putString(
                                resources.getString(R.string.str_old_ad_mob_key),
                                remoteConfig?.adAppId
                            )
                            AppUtils.log(
                                TAG,
                                "New Ad Unit KEY ----> : " + bundle.getString(
                                    resources.getString(R.string.str_old_ad_mob_key)
                                )
                            )
                        }
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                }
            }

            // The interstitial load starts here, before either the terms sheet or the delayed ad
            // step.
            AdManager.Companion.loadTvInterstitial(getContext() as Activity)
            val prefs = MyApplication.application?.preferenceStore
            // Returning users reach the ad after one second; first-time users see the terms sheet,
            // whose accept button leads to the same step.
            if(prefs?.isTermsAccepted() == true) {
                Handler().postDelayed({ showAdsThenProceed() }, 1000)
            }else{
                showTermsDialog()
            }
        }
        override fun getRequestBody(): RequestBody? {
            return null
        }
    }
    /**
     * Builds the config URL and starts the request. The URL comes from the config.cdn.url system
     * property when set, else from the built-in default.
     */
    private fun loadConfigFromCdn(useAlt: Boolean) {
        // The fallback request drops the "cdn." prefix from the host
        var url = if (useAlt) {
            System.getProperty("config.cdn.url", " https://cdn.app.cms.example/api.php?id=39").replace("cdn.", "", false)
        } else {
            System.getProperty("config.cdn.url", " https://cdn.app.cms.example/api.php?id=39")
        }
        // Both attempts share request code 11011 and configCallback, so the retry's outcome is
        // handled the same way as the first.
        HttpRequestTask(
            getApplicationContext(),
            11011,
            url,
            null,
            configCallback
        ).execute()
    }

    /**
     * Hands off to PermissionActivity with FLAG_ACTIVITY_NEW_TASK and finishes the splash screen,
     * so back does not return here.
     */
    private fun openPermissionActivity() {
        val intent = Intent(context, PermissionActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        finish()
    }
    // Back from the store or download page without updating, the version check runs again: the
    // dialog shows again, or the app goes on when no update is due.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes go only to the superclass.
        if (requestCode == updateRequestCode) {
            checkAppVersion()
        }
    }

    /**
     * Uses the static context, which onCreate set to this activity.
     */
    private fun showUpdateDialogWithAppContext() {
        showUpdateDialog(context)
    }

    companion object {
        private const val TAG = "SplashActivity"

        /**
         * Assigned only in onCreate; it holds this activity so the nested sheet and the callbacks
         * can reach it.
         */
        private var context: Context? = null

            fun getContext(): Context? {
                return context
            }

    }



}
