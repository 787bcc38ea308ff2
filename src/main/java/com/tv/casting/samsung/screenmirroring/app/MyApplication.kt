/*
 * Starts the ad, crash-reporting and push SDKs when the process starts, and keeps track of the
 * foreground activity through lifecycle callbacks. When the stored remote config is an empty
 * string, it downloads a JSON config and fills the shared companion remoteConfig. It then saves
 * that config into the preferences as Gson JSON and may show an update dialog. The download runs
 * through HttpRequestTask callbacks: showProgress creates a fresh model, parseResponse fills it,
 * and onSuccess saves it and calls checkVersionUpdate. checkVersionUpdate leads to
 * showUpdateDialog on currentActivity. parseResponse writes through remoteConfig?., so a field is
 * only kept if a model already exists when the response is parsed.
 */
package com.tv.casting.samsung.screenmirroring.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.castsdk.device.ConnectableDevice
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.gson.Gson
import androidx.multidex.MultiDex
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.AppCenterService
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes
import com.onesignal.OneSignal
import com.tv.casting.samsung.screenmirroring.R
import com.tv.casting.samsung.screenmirroring.activities.SplashActivity
import com.tv.casting.samsung.screenmirroring.model.RemoteConfigModel
import com.tv.casting.samsung.screenmirroring.utils.AppOpenManager
import com.tv.casting.samsung.screenmirroring.utils.AppState
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import com.tv.casting.samsung.screenmirroring.utils.HttpRequestTask
import com.tv.casting.samsung.screenmirroring.utils.PrefsManager
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as its own ActivityLifecycleCallbacks, so the same object that shows the update
 * dialog also knows which activity to attach it to.
 */
class MyApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Container for our currently connected devices.
     * All connected devices will be stored here.
     */
    var devices: ArrayList<ConnectableDevice>? = ArrayList()

    /**
     * Reference to the activity that is currently in the foreground.
     */
    var currentActivity: Activity? = null
        /**
         * Only the lifecycle callbacks below write this, and showUpdateAlert reads it to choose
         * the dialog's context.
         */
        private set
    /**
     * Kept between calls so that a second showUpdateDialog can dismiss the dialog that is still
     * open before it builds a new one.
     */
    private var updateDialog: Dialog? = null
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate runs, so that classes in secondary dex files
        // can be loaded by the code in onCreate.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, because the remote-config check below reads preferences through instance, and
        // the companion getters return null or throw until this is assigned.
        instance = this
        // From here on, every activity's lifecycle events update currentActivity.
        registerActivityLifecycleCallbacks(this)
        // Initialization is asynchronous, and the completion callback only logs the status, so
        // nothing later in onCreate waits for it.
        MobileAds.initialize(this) { initializationStatus: InitializationStatus? ->
            AppUtils.log("TAG", "onInitializationComplete: $initializationStatus")
        }
        // The listed device IDs are passed to every ad request through the request configuration
        // built on the next line.
        val testDeviceIds: MutableList<String> = ArrayList()
        testDeviceIds.add("B3C26B1E33BAE57930FB16FAEB176041")
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        )

        /*Open Ad management*/
        AppOpenManager(this)
        // Starts App Center with the key from string resources and enables both the Analytics and
        // Crashes services in one call.
        AppCenter.start(
            this,
            getString(R.string.STR_APP_CENTER_KEY), *arrayOf<Class<out AppCenterService>>(
                Analytics::class.java,
                Crashes::class.java
            )
        )
        Crashes.hasReceivedMemoryWarningInLastSession()
        Crashes.hasCrashedInLastSession()
        Crashes.getLastSessionCrashReport()
        Crashes.setEnabled(true)
        // The first argument sets the logcat level to verbose, and the second turns off
        // OneSignal's on-screen log alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE)

        // The SDK is initialised with the application context before the app id is set on it.
        OneSignal.initWithContext(this)
        // NOTE: Replace the parameter below with your own **App ID** from OneSignal dashboard.
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")

        // Remote config is fetched only when the stored config is an empty string
        if (instance?.preferenceStore?.remoteConfig != null) {
            // A fetch happens only when preferences hold a non-null, zero-length string. After one
            // successful fetch the saved JSON is non-empty, so later launches skip the network.
            // This method does not restore the companion remoteConfig from preferences on those
            // launches.
            if (instance?.preferenceStore?.remoteConfig?.length == 0) {
                AppUtils.log("MyApplication", "onCreate if...: ")
                fetchRemoteConfig()
                // Returning here skips the else-path log below, so exactly one of the two log
                // lines appears per launch.
                return
            }
        }
        AppUtils.log("MyApplication", "onCreate else...: ")
    }

    /**
     * Creates the PrefsManager lazily on first read and caches it in the companion, so later reads
     * return the same object. The null check is not synchronized.
     */
    val preferenceStore: PrefsManager?
        get() {
            if (storeInstance == null) {
                storeInstance = PrefsManager(this)
            }
            return storeInstance
        }

    /**
     * Decides whether to show the update dialog from the companion remoteConfig, using 1.6 and 12
     * as the installed version name and code. If versionForceUpdate or appSuspend is set, all
     * checks are skipped and the dialog always shows. Otherwise, with versionCheck on, the config
     * needs a non-blank name, a code above 12 and a newer name; with versionCheck off, it never
     * shows. Example: force false, check on, code 13, name "1.7" shows the dialog.
     */
    private fun checkVersionUpdate() {
        if (remoteConfig != null) {
            if (!remoteConfig!!.versionForceUpdate && !remoteConfig!!.appSuspend) {
                // The string is only logged. It joins the same name and code that the comparisons
                // below treat as the installed version.
                val version = "1.6" + "__-__" + 12
                AppUtils.log("version1234_default", "" + version)
                if (remoteConfig!!.versionCheck) {
                    if (remoteConfig!!.versionName.isNullOrBlank()) {
                        return
                    }
                    if (remoteConfig!!.versionName.isNullOrEmpty()) {
                        return
                    }
                    // Any versionCode of 12 or below returns here whatever the name. For example,
                    // code 12 with name "2.0" shows no dialog.
                    if (remoteConfig!!.versionCode <= 12 && remoteConfig!!.versionName == "1.6" || remoteConfig!!.versionCode <= 12) {
                        return
                    }
                    // Names are compared part by part as numbers, so "1.7", "1.10" and "1.6.1"
                    // count as newer.
                    if (!AppUtils.isNewerVersion(remoteConfig!!.versionName!!, "1.6")) {
                        return
                    }
                } else if (!remoteConfig!!.versionCheck || remoteConfig!!.versionCode <= 12) {
                    return
                }
            }
            // Reached after passing the checks above, or directly when the config forces an update
            // or suspends the app.
            showUpdateAlert()
        }
    }

    /**
     * Builds and starts one HTTP request for the config. The URL comes from the "config.url"
     * system property, with a built-in default. All parsing and saving happen in the callback
     * object passed to HttpRequestTask.
     */
    private fun fetchRemoteConfig() {
        val requestTask =
            HttpRequestTask(
                applicationContext,
                11011,
                System.getProperty("config.url", " https://config.example/api.php?id=39"),
                null,
                object : HttpRequestTask.RequestCallback {
                    // No extra headers and no body are sent with the config request.
                    override fun getHeaders(): HashMap<String, String>? {
                        return null
                    }

                    override fun getRequestBody(): RequestBody? {
                        return null
                    }

                    override fun showProgress() {
                        // Replaces any previous model with an empty one, so fields missing from
                        // the new response keep RemoteConfigModel's defaults rather than old
                        // values.
                        remoteConfig = RemoteConfigModel()
                    }

                    override fun onSuccess() {
                        if (remoteConfig != null) {
                            val gson = Gson()
                            // Saving the JSON here is what makes the empty-string check in
                            // onCreate false on later launches.
                            application?.preferenceStore?.remoteConfig = gson.toJson(remoteConfig)
                        }
                        try {
                            // The ad app id from the config is applied only when AppState says the
                            // default id is not in use.
                            if (!AppState.isDefaultAdAppId) {
                                val appInfo: ApplicationInfo =
                                    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
                                // Reads the manifest meta-data Bundle obtained with GET_META_DATA,
                                // then logs the value stored under the key named by
                                // str_old_ad_mob_key before any change.
                                val bundle: Bundle = appInfo.metaData
                                AppUtils.log(
                                    "MyApplication",
                                    "Old Ad Unit KEY ----> : ${bundle.getString(resources.getString(R.string.str_old_ad_mob_key))}"
                                )
                                // Skips a missing id, the literal text "null" and an empty string.
                                // Only a real value is written into the meta-data Bundle under the
                                // same key.
                                if (remoteConfig?.adAppId != null && remoteConfig?.adAppId != "null") {
                                    if (remoteConfig?.adAppId?.isNotEmpty() == true) {
                                        bundle.putString(
                                            resources.getString(R.string.str_old_ad_mob_key),
                                            remoteConfig?.adAppId
                                        )
                                        AppUtils.log(
                                            "MyApplication",
                                            "New Ad Unit KEY ----> : ${
                                                bundle.getString(resources.getString(R.string.str_old_ad_mob_key))
                                            }"
                                        )
                                    }
                                }
                            }
                        } catch (e: PackageManager.NameNotFoundException) {
                            // A missing package only logs its stack trace, and the version check
                            // below still runs.
                            e.printStackTrace()
                        }
                        // Runs after the config has been saved, so the dialog's message read
                        // through loadRemoteConfig matches the model just parsed.
                        checkVersionUpdate()
                    }

                    // Errors are ignored: nothing is saved, so if preferences still hold an empty
                    // string, the next launch fetches again.
                    override fun showError(errMessage: String?, responseCode: Int) {}
                    // Copies known keys from the response into the model. A JSONException from any
                    // key stops the rest of the parsing, and fields already set stay set.
                    override fun parseResponse(response: String?) {
                        if (response != null) {
                            try {
                                val json = JSONObject(response)
                                if (json.has("adAppId")) {
                                    // getString stores whatever is there, including the text
                                    // "null". onSuccess filters out that value before using it.
                                    remoteConfig?.adAppId = json.getString("adAppId")
                                }
                                if (json.has("appPrivacyUrl")) {
                                    json.getString("appPrivacyUrl")
                                    // An empty value, or "null" in any letter case, becomes an
                                    // empty privacyPolicy; any other value is stored as it is.
                                    if (json.getString("appPrivacyUrl").length == 0 || json.getString("appPrivacyUrl").equals(
                                            "null",
                                            true
                                        )
                                    ) {
                                        remoteConfig?.privacyPolicy = ""
                                    } else {
                                        remoteConfig?.privacyPolicy = json.getString("appPrivacyUrl")
                                    }
                                }
                                // The five ad-unit arrays are read only when remote ads are
                                // enabled in AppState; otherwise their ids keep the model
                                // defaults.
                                if (AppState.isRemoteAdsEnabled) {

                                    // adBanner
                                    if (json.has("adBanner")) {
                                        val adBannerJSONArray = json.getJSONArray("adBanner")
                                        // org.json's isNull also returns true for an index past
                                        // the end, so an empty array is skipped along with a
                                        // leading null.
                                        if (!adBannerJSONArray.isNull(0)) { // checks null value in given JSONArray
                                            // With exactly two entries, both ids are read. With
                                            // any other length, only the first is read; for
                                            // example, three entries a, b and c store only a. Each
                                            // entry is stringified and re-parsed, and an entry
                                            // without "adId" throws, which ends the parsing.
                                            if (adBannerJSONArray.length() == 2) {
                                                val adBanner1JSONObject = JSONObject(adBannerJSONArray.get(0).toString())
                                                remoteConfig?.adBannerAdId1 = adBanner1JSONObject.getString("adId")
                                                val adBanner2JSONObject = JSONObject(adBannerJSONArray.get(1).toString())
                                                remoteConfig?.adBannerAdId2 = adBanner2JSONObject.getString("adId")
                                            } else {
                                                val adBanner1JSONObject = JSONObject(adBannerJSONArray.get(0).toString())
                                                remoteConfig?.adBannerAdId1 = adBanner1JSONObject.getString("adId")
                                            }
                                        }
                                    }

                                    // adInterstitial
                                    if (json.has("adInterstitial")) {
                                        // Same one-or-two-entry rule as the banner array, filling
                                        // the interstitial ids.
                                        val adBannerJSONArray: JSONArray = json.getJSONArray("adInterstitial")
                                        if (!adBannerJSONArray.isNull(0)) { // checks null value in given JSONArray
                                            if (adBannerJSONArray.length() == 2) {
                                                val adBanner1JSONObject = JSONObject(adBannerJSONArray.get(0).toString())
                                                remoteConfig?.adInterstitialAdId1 = adBanner1JSONObject.getString("adId")
                                                val adBanner2JSONObject = JSONObject(adBannerJSONArray.get(1).toString())
                                                remoteConfig?.adInterstitialAdId2 = adBanner2JSONObject.getString("adId")
                                            } else {
                                                val adBanner1JSONObject = JSONObject(adBannerJSONArray.get(0).toString())
                                                remoteConfig?.adInterstitialAdId1 = adBanner1JSONObject.getString("adId")
                                            }
                                        }
                                    }

                                    // adReward
                                    if (json.has("adReward")) {
                                        // Same one-or-two-entry rule, filling the reward ids.
                                        val adBannerJSONArray = json.getJSONArray("adReward")
                                        if (!adBannerJSONArray.isNull(0)) { // checks null value in given JSONArray
                                            if (adBannerJSONArray.length() == 2) {
                                                val adBanner1JSONObject = JSONObject(adBannerJSONArray.get(0).toString())
                                                remoteConfig?.adRewardAdId1 = adBanner1JSONObject.getString("adId")
                                                val adBanner2JSONObject = JSONObject(adBannerJSONArray.get(1).toString())
                                                remoteConfig?.adRewardAdId2 = adBanner2JSONObject.getString("adId")
                                            } else {
                                                val adBanner1JSONObject = JSONObject(adBannerJSONArray.get(0).toString())
                                                remoteConfig?.adRewardAdId1 = adBanner1JSONObject.getString("adId")
                                            }
                                        }
                                    }

                                    // adAppOpen
                                    if (json.has("adAppOpen")) {
                                        // Same one-or-two-entry rule, filling the app-open ids.
                                        val adBannerJSONArray: JSONArray = json.getJSONArray("adAppOpen")
                                        if (!adBannerJSONArray.isNull(0)) { // checks null value in given JSONArray
                                            if (adBannerJSONArray.length() == 2) {
                                                val adBanner1JSONObject = JSONObject(adBannerJSONArray.get(0).toString())
                                                remoteConfig?.adAppOpenAdId1 = adBanner1JSONObject.getString("adId")
                                                val adBanner2JSONObject = JSONObject(adBannerJSONArray.get(1).toString())
                                                remoteConfig?.adAppOpenAdId2 = adBanner2JSONObject.getString("adId")
                                            } else {
                                                val adBanner1JSONObject = JSONObject(adBannerJSONArray.get(0).toString())
                                                remoteConfig?.adAppOpenAdId1 = adBanner1JSONObject.getString("adId")
                                            }
                                        }
                                    }

                                    // adNative
                                    if (json.has("adNative")) {
                                        // Same one-or-two-entry rule, filling the native ids.
                                        val adBannerJSONArray: JSONArray = json.getJSONArray("adNative")
                                        if (!adBannerJSONArray.isNull(0)) { // checks null value in given JSONArray
                                            if (adBannerJSONArray.length() == 2) {
                                                val adBanner1JSONObject = JSONObject(adBannerJSONArray.get(0).toString())
                                                remoteConfig?.adNativeAdId1 = adBanner1JSONObject.getString("adId")
                                                val adBanner2JSONObject = JSONObject(adBannerJSONArray.get(1).toString())
                                                remoteConfig?.adNativeAdId2 = adBanner2JSONObject.getString("adId")
                                            } else {
                                                val adBanner1JSONObject = JSONObject(adBannerJSONArray.get(0).toString())
                                                remoteConfig?.adNativeAdId1 = adBanner1JSONObject.getString("adId")
                                            }
                                        }
                                    }
                                }
                                // The version fields feed checkVersionUpdate and the dialog.
                                // getBoolean and getInt accept matching JSON strings such as
                                // "true" or "13", but throw on other types.
                                if (json.has("versionCheck")) {
                                    remoteConfig?.versionCheck = json.getBoolean("versionCheck")
                                }
                                if (json.has("versionCode")) {
                                    remoteConfig?.versionCode = json.getInt("versionCode")
                                }
                                if (json.has("versionName")) {
                                    remoteConfig?.versionName = json.getString("versionName")
                                }
                                if (json.has("versionDownloadUrl")) {
                                    remoteConfig?.versionDownloadUrl = json.getString("versionDownloadUrl")
                                }
                                if (json.has("versionForceUpdate")) {
                                    remoteConfig?.versionForceUpdate = json.getBoolean("versionForceUpdate")
                                }
                                // The JSON key here is "isAppSuspend", while the model field is
                                // appSuspend.
                                if (json.has("isAppSuspend")) {
                                    remoteConfig?.appSuspend = json.getBoolean("isAppSuspend")
                                }
                                if (json.has("versionUpdateMsg")) {
                                    remoteConfig?.versionUpdateMsg = json.getString("versionUpdateMsg")
                                }
                                if (json.has("externalPrimaryAPI")) {
                                    remoteConfig?.externalPrimaryAPI = json.getString("externalPrimaryAPI")
                                }
                                // Only an array value is used: the first element is stringified,
                                // parsed as an object, and its "downloadUrl" becomes the image.
                                // Any other value type leaves the field unchanged.
                                if (json.has("versionUpdateMsgImage")) {
                                    // versionUpdateMsgImage
                                    val myImages = json["versionUpdateMsgImage"]
                                    if (myImages is JSONArray) {
                                        if (!myImages.isNull(0)) {
                                            val imageNode = JSONObject(myImages.getString(0))
                                            if (imageNode.has("downloadUrl")) {
                                                remoteConfig?.versionUpdateMsgImage = imageNode.getString("downloadUrl")
                                            }
                                        }
                                    }
                                }
                                if (json.has("externalThirdAPI")) {
                                    remoteConfig?.externalThirdAPI = json.getString("externalThirdAPI")
                                }
                                // A second request is made only when remote ads are enabled and
                                // externalThirdAPI is non-blank. Its results go only into the
                                // in-memory remoteConfig; this code does not save them itself.
                                if (AppState.isRemoteAdsEnabled) {
                                    remoteConfig?.externalThirdAPI
                                    if (!remoteConfig?.externalThirdAPI.isNullOrBlank()) {
                                        if (!remoteConfig?.externalThirdAPI.isNullOrEmpty()) {
                                            // Uses SplashActivity's context rather than the
                                            // application context, and the same request id as the
                                            // main config request.
                                            val requestTask = HttpRequestTask(
                                                SplashActivity.getContext(),
                                                11011,
                                                remoteConfig?.externalThirdAPI,
                                                null,
                                                object : HttpRequestTask.RequestCallback {
                                                    override fun getHeaders(): HashMap<String, String>? {
                                                        return null
                                                    }

                                                    override fun getRequestBody(): RequestBody? {
                                                        return null
                                                    }

                                                    override fun showProgress() {}
                                                    override fun onSuccess() {}
                                                    override fun showError(errMessage: String?, responseCode: Int) {}
                                                    override fun parseResponse(response: String?) {
                                                        // Only a non-blank response is parsed. Each of the
                                                        // four keys, when present, fills a custom ad field
                                                        // on the shared model.
                                                        if (response != null && !response.isBlank() && response.length > 0) {
                                                            val j = JSONObject(response)
                                                            Log.e("SplashActivity", "parseJson: $j")
                                                            if (j.has("banner")) {
                                                                remoteConfig?.bannerCustom = j.getString("banner")
                                                            }
                                                            if (j.has("intrestial")) {
                                                                remoteConfig?.interstitialCustom = j.getString("intrestial")
                                                            }
                                                            if (j.has("native")) {
                                                                remoteConfig?.nativeCustom = j.getString("native")
                                                            }
                                                            if (j.has("openapp")) {
                                                                remoteConfig?.openAdCustom = j.getString("openapp")
                                                            }
                                                        }
                                                    }
                                                })
                                            requestTask.execute()
                                        }
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                })
        // Starts the config request; everything after this happens in the callbacks above.
        requestTask.execute()
    }

    /**
     * If no activity has been seen yet, currentActivity is null and showUpdateDialog builds no
     * dialog.
     */
    private fun showUpdateAlert() {
        showUpdateDialog(currentActivity)
    }

    @SuppressLint("SetTextI18n")
    fun showUpdateDialog(context: Context?) {
        // Closes a dialog from an earlier call, so at most one dialog is tracked in updateDialog.
        if (updateDialog != null && updateDialog!!.isShowing) {
            updateDialog!!.dismiss()
        }
        updateDialog = if (context != null) Dialog(context, R.style.ThemeDialog) else null
        if (updateDialog != null) {
            updateDialog!!.setContentView(R.layout.dialog_update_app)
            // Back presses and touches outside do not close the dialog; only the buttons do.
            updateDialog!!.setCancelable(false)
        }
        val txtUpdateMessage = updateDialog?.findViewById<TextView>(R.id.txtUpdateMessage)
        val btnUpdate = updateDialog?.findViewById<TextView>(R.id.btnUpdate)
        val btnLater = updateDialog?.findViewById<TextView>(R.id.btnLater)
        if (remoteConfig != null) {
            // Later is disabled when the update is forced or the app is suspended, which leaves
            // Update as the only way out.
            btnLater?.isEnabled = !(remoteConfig!!.versionForceUpdate || remoteConfig!!.appSuspend)
            if (!remoteConfig!!.versionUpdateMsg.isNullOrBlank()) {
                if (remoteConfig!!.versionUpdateMsg!!.length > 0 && txtUpdateMessage != null) {
                    // The text comes from the saved copy through loadRemoteConfig, not from the
                    // in-memory model that was checked just above.
                    txtUpdateMessage.text = "" + loadRemoteConfig()?.versionUpdateMsg
                }
            }
        }
        // Update starts out highlighted; a touch moves the highlight to the button being pressed.
        btnLater?.isSelected = false
        btnUpdate?.isSelected = true
        if (btnLater != null) {
            // Returning false leaves the touch unconsumed, so the click listener below still
            // fires.
            btnLater.setOnTouchListener { v: View?, event: MotionEvent? ->
                btnLater.isSelected = true
                btnUpdate?.isSelected = false
                false
            }
        }
        if (btnUpdate != null) {
            btnUpdate.setOnTouchListener { v: View?, event: MotionEvent? ->
                btnLater?.isSelected = false
                btnUpdate.isSelected = true
                false
            }
        }
        if (btnLater != null) {
            // Later only closes the dialog, and the config is left unchanged.
            btnLater.setOnClickListener { v: View? ->
                btnLater.isSelected = true
                btnUpdate?.isSelected = false
                updateDialog?.dismiss()
            }
        }
        if (btnUpdate != null) {
            // Closes the dialog and opens versionDownloadUrl with ACTION_VIEW, using request code
            // 100. If no app can handle that link, it opens a market details link for this package
            // instead. With a blank URL, the click only closes the dialog.
            btnUpdate.setOnClickListener { v: View? ->
                btnLater?.isSelected = false
                btnUpdate.isSelected = true
                updateDialog?.dismiss()
                if (remoteConfig != null) {
                    if (!remoteConfig!!.versionDownloadUrl.isNullOrBlank()) {
                        if (remoteConfig!!.versionDownloadUrl!!.length > 0) {
                            try {
                                currentActivity?.startActivityForResult(
                                    Intent(Intent.ACTION_VIEW, Uri.parse(remoteConfig!!.versionDownloadUrl)),
                                    100
                                )
                            } catch (e: ActivityNotFoundException) {
                                currentActivity?.startActivityForResult(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + "com.tv.casting.samsung.screenmirroring")
                                    ), 100
                                )
                            }
                        }
                    }
                }
            }
        }
        // MATCH_PARENT for both width and height, so the dialog fills the screen.
        updateDialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        // Shown after the content, buttons and full-screen layout are set up; nothing is shown
        // when updateDialog is null.
        updateDialog?.show()
    }

    /**
     * Created, started, resumed and paused all set currentActivity. Stopped and destroyed leave it
     * as is, so it keeps the last activity that reported one of those four events.
     */
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Holds state shared across the process: the cached preferences, the parsed config and the
     * Application instance.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        private var storeInstance: PrefsManager? = null
        /**
         * Written by the fetch callbacks and read by the version check and the dialog. It stays
         * null until a fetch starts, unless other code sets it.
         */
        var remoteConfig: RemoteConfigModel? = null
        private var instance: MyApplication? = null

        /**
         * The synchronized getter returns the instance set in onCreate, and null before then.
         */
        @get:Synchronized
        val application: MyApplication?
            get() = instance
        /**
         * Must be read only after onCreate has set instance, because application!! throws
         * otherwise. It falls back to the Application itself when applicationContext is null.
         */
        val appContext: Context
            get() = if (application?.applicationContext != null) application!!.applicationContext else application!!
        /**
         * Like appContext, this throws before onCreate; afterwards it returns whatever activity
         * the lifecycle callbacks last recorded.
         */
        val activity: Activity?
            get() = application!!.currentActivity

        @JvmStatic
        fun loadRemoteConfig(): RemoteConfigModel? {
            val gson = Gson()
            val remoteConfig = application?.preferenceStore?.remoteConfig
            return gson.fromJson<RemoteConfigModel?>(remoteConfig, RemoteConfigModel::class.java)
        }
    }
}
