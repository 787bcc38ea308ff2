/*
 * Runs the main screen of a TV remote. It finds casting devices through a bound
 * CastDeviceSearchServices, lets the user pick one from a bottom sheet, handles connecting and
 * pairing, and turns key presses into commands on the connected device. Shared state lives in the
 * companion object and in AppState: mDeviceList holds the discovered devices and
 * AppState.connectedDevice holds the current one. Every companion method casts appContext to
 * MainActivity, so onCreate must assign it before any of them runs. Key presses arrive through
 * EventBus or RemoteFragment and pass a click counter that can put an interstitial or rewarded ad
 * before the key is sent. onResume and onPause register and unregister the receivers as a pair,
 * and onDestroy ends discovery and the reward countdown service.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.castsdk.device.ConnectableDevice
import com.castsdk.device.ConnectableDeviceListener
import com.castsdk.discovery.DiscoveryManager
import com.castsdk.discovery.DiscoveryManagerListener
import com.castsdk.service.DeviceService
import com.castsdk.service.capability.Command
import com.castsdk.service.capability.TextInputControl
import com.castsdk.service.command.ServiceCommandError
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.microsoft.appcenter.analytics.Analytics
import com.tv.casting.samsung.screenmirroring.R
import com.tv.casting.samsung.screenmirroring.app.MyApplication
import com.tv.casting.samsung.screenmirroring.model.ButtonKeyEvent
import com.tv.casting.samsung.screenmirroring.model.ConnectionDeviceEvent
import com.tv.casting.samsung.screenmirroring.model.DeviceDetailModel
import com.tv.casting.samsung.screenmirroring.nativeTemplate.TemplateView
import com.tv.casting.samsung.screenmirroring.service.CastDeviceSearchServices
import com.tv.casting.samsung.screenmirroring.service.FreeAccessServices
import com.tv.casting.samsung.screenmirroring.utils.AdManager
import com.tv.casting.samsung.screenmirroring.utils.AppState
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import com.tv.casting.samsung.screenmirroring.utils.DialogManager
import com.tv.casting.samsung.screenmirroring.views.ViewPagerNoSwipe
import adapters.DeviceAdapter
import adapters.DeviceAdapter2
import adapters.MainPagerAdapter
import adapters.PopupMenuAdapter
import database.DeviceRepository
import listeners.ControlKeyHandler
import listeners.TvKeyHandler
import ads.AdStyles
import viewmodel.BottomSheetViewModel
import viewmodel.ViewModelFactory
import viewutils.ViewUtils
import java.text.ParseException
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : AppCompatActivity() {
    /**
     * State shared by the activity, its nested fragments and the SDK callbacks. It outlives any
     * one activity instance, so onCreate replaces appContext and the listeners below always work
     * on the latest activity.
     */
    companion object {
        var TAG: String = "MainActivity"
            private set

        /**
         * Set from each ConnectionDeviceEvent in onConnectableDeviceEvent. onDeviceReady reads it
         * to choose between posting a ConnectionDeviceEvent and showing the connected toast.
         */
        var secondTimeConnect = false
            private set
        /**
         * Assigned in onCreate. The companion methods and both nested fragments cast it to
         * MainActivity, so any of them that runs before that assignment fails on the cast.
         */
        var appContext: Context? = null
            private set
        var dialogManager: DialogManager? = null
            private set
        /**
         * Rebuilt by DeviceBottomSheet each time its delayed check finds devices.
         */
        var mAdapter: DeviceAdapter? = null
        /**
         * At most one pair dialog and one pairing-code dialog exist at a time, because the build
         * methods dismiss the previous one. onDeviceReady, onConnectionFailed and
         * onDeviceDisconnected dismiss whichever one is showing.
         */
        var pairDialog: Dialog? = null
        var pairingCodeDialog: Dialog? = null
        /**
         * Discovered devices, kept to one per IP address by updateTvList. The list is cleared when
         * the service connects, when stopService runs and before a rebind from the sheet or the
         * add button. showDeviceListDelayed hands this same list object to
         * MyApplication.application.devices.
         */
        var mDeviceList: ArrayList<ConnectableDevice> = ArrayList<ConnectableDevice>()
            private set
        /**
         * Holds a value only between onServiceConnected and onServiceDisconnected.
         */
        var mService: CastDeviceSearchServices? = null
        /**
         * Read from the launching intent in onCreate, with true as the default. loadTopAd and
         * loadBottomAd use it to choose between a delayed native-ad load and showing the templates
         * at once.
         */
        private var fromFirst = false
        /**
         * Becomes true in onServiceConnected. bindService skips a second bind while it is true,
         * and stopService sets it back to false in a finally block, even when unbinding throws.
         */
        var mBound = false

        /**
         * One listener shared by every device this screen connects to. updateTvList attaches it
         * before connect(). disconnectDevice and removeDeviceListener detach it.
         */
        val connectableDeviceListener: ConnectableDeviceListener = object : ConnectableDeviceListener {
            // Capability changes are ignored here. The code calls hasCapability at the moment a
            // capability matters, for example for MouseControl.Connect and PowerControl.Off.
            override fun onCapabilityUpdated(
                device: ConnectableDevice,
                added: List<String>,
                removed: List<String>
            ) {
            }

            override fun onConnectionFailed(
                device: ConnectableDevice,
                error: ServiceCommandError
            ) {
                // A failed connection only closes the pairing dialogs and detaches the listener
                // from the device that failed. AppState.connectedDevice keeps its value.
                removeDeviceListener(device)
            }

            // A disconnect from the device side runs the same cleanup as a user disconnect: the
            // dialogs close, AppState.connectedDevice is cleared and the label reads not
            // connected.
            override fun onDeviceDisconnected(device: ConnectableDevice) {
                disconnectDevice(device)
            }

            @SuppressLint("UseCompatLoadingForDrawables")
            override fun onDeviceReady(device: ConnectableDevice) {
                // Runs once the device accepts the connection, after any pairing has finished. Any
                // pairing dialog still open is closed first, because the pairing it asked for is
                // done.
                if (pairDialog != null && pairDialog!!.isShowing()) {
                    pairDialog!!.dismiss()
                }
                if (pairingCodeDialog != null && pairingCodeDialog!!.isShowing()) {
                    pairingCodeDialog?.dismiss()
                }
                // From here on, every key, power and text path checks AppState.connectedDevice
                // before sending, so this assignment is what makes the remote usable.
                AppState.connectedDevice = device
                // Asks the device for its app list. The result is delivered to AppListCallback.
                device.getKeyControl().getAppList(AppListCallback())
                val activity: MainActivity = appContext as MainActivity
                // This is where the lateinit textInputControl gets its value. Reading it before
                // any device is ready throws UninitializedPropertyAccessException.
                activity.textInputControl = device.textInputControl
                (appContext as MainActivity).textInputControl.subscribeTextInputStatus(TextInputStatusLogger())
                // The saved record always starts with the living-room string as its name. The user
                // can change that name later through showDevicePopup and connectWithName. The
                // remaining fields are copied from the device.
                val model: DeviceDetailModel = DeviceDetailModel()
                model.setDeviceName(appContext?.resources?.getString(R.string.str_living_room))
                model.setFriendlyName(device.getFriendlyName())
                model.setIpAddress(device.getIpAddress())
                model.setModelName(device.getModelName())
                model.setModelNumber(device.getModelNumber())
                AppUtils.log(TAG, "select device....:" + model)
                // Stored off the main thread by SaveDeviceTask.
                saveDeviceModel(model)
                (appContext as MainActivity).findViewById<TextView?>(R.id.tv_connected_device_name)
                    ?.setText(model.getDeviceName())
                // The check runs right after the assignment above, so in this method it takes the
                // branch that shows both power icons.
                if (AppState.connectedDevice != null) {
                    (appContext as MainActivity).findViewById<ImageView?>(R.id.imgPower)?.setVisibility(View.VISIBLE)
                    (appContext as MainActivity).findViewById<ImageView?>(R.id.imgPowerOn)?.setVisibility(View.VISIBLE)
                } else {
                    (appContext as MainActivity).findViewById<ImageView?>(R.id.imgPower)?.setVisibility(View.GONE)
                    (appContext as MainActivity).findViewById<ImageView?>(R.id.imgPowerOn)?.setVisibility(View.GONE)
                }
                // When the connection came from an event marked as a second-time connect, an event
                // is posted instead of the success toast.
                if (secondTimeConnect) {
                    EventBus.getDefault()
                        .post(ConnectionDeviceEvent(device, false))
                } else {
                    AppUtils.showToast(
                        appContext as MainActivity,
                        (appContext as MainActivity).getResources()
                            .getString(R.string.str_device_connected_successfully)
                    )
                }
                // Mouse control is connected only on devices that report the MouseControl.Connect
                // capability.
                if (AppState.connectedDevice.hasCapability("MouseControl.Connect")) {
                    AppState.connectedDevice.getMouseControl().connectMouse()
                }
                // If the saved-device layout is open, the screen switches back to the main list,
                // the same change that btnBack makes.
                val custom: ConstraintLayout? =
                    (appContext as MainActivity).findViewById<ConstraintLayout?>(R.id.layout_custom)
                if (custom != null && custom.getVisibility() == View.VISIBLE) {
                    (appContext as MainActivity).findViewById<ConstraintLayout?>(R.id.layout_custom)
                        ?.setVisibility(View.GONE)
                    (appContext as MainActivity).findViewById<ConstraintLayout?>(R.id.layout_list)
                        ?.setVisibility(View.VISIBLE)
                }
                (appContext as MainActivity).bottomSheetViewModel.setDevice(device)
            }

            override fun onPairingRequired(
                device: ConnectableDevice,
                service: DeviceService,
                pairingType: DeviceService.PairingType
            ) {
                // The pairing type decides which dialog appears. Types other than the three listed
                // are ignored, so no dialog appears and the connection waits on the device.
                when (pairingType) {
                    DeviceService.PairingType.FIRST_SCREEN -> {
                        // The pair dialog takes no input and cannot be cancelled. It closes only
                        // when a later callback dismisses it.
                        AppUtils.log("2ndScreenAPP", "First Screen")
                        buildPairDialog(device)
                    }

                    // PIN_CODE and MIXED both need a typed code, which buildPairingCodeDialog
                    // collects and sends with sendPairingKey.
                    DeviceService.PairingType.PIN_CODE, DeviceService.PairingType.MIXED -> {
                        AppUtils.log("2ndScreenAPP", "Pin Code")
                        buildPairingCodeDialog(device)
                    }

                    else -> {}
                }
            }
        }

        /**
         * The binding used by bindService and stopService. Android delivers both callbacks on the
         * main thread.
         */
        private var connection: ServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                AppUtils.log("castnet12345_onServiceConnected", "onServiceConnected")
                // The binder is cast to CastDeviceSearchServices.ServiceBinder, so this connection
                // works only for that service.
                mService = (binder as CastDeviceSearchServices.ServiceBinder).getService()
                // Clears devices left from an earlier session, so a device found again is not
                // skipped as a duplicate in updateTvList.
                if (!mDeviceList.isEmpty()) {
                    mDeviceList.clear()
                }
                // The listener is added before discovery starts, so it is already in place for the
                // first devices found.
                mService?.addDiscoveryListener(discoveryManagerListener)
                mService?.startDiscovery()
                mBound = true
            }

            // Called when the service process goes away unexpectedly. Clearing both fields lets
            // the next bindService bind again.
            override fun onServiceDisconnected(name: ComponentName) {
                mBound = false
                mService = null
            }
        }

        /**
         * Only additions change mDeviceList. Removals and updates are only logged, so a device
         * that leaves the network stays listed until the list is next cleared.
         */
        var discoveryManagerListener: DiscoveryManagerListener = object : DiscoveryManagerListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onDeviceAdded(manager: DiscoveryManager, device: ConnectableDevice) {
                updateTvList(device)
            }

            override fun onDeviceRemoved(
                manager: DiscoveryManager,
                device: ConnectableDevice
            ) {
                AppUtils.log(TAG, "onDeviceRemoved: " + device)
            }

            override fun onDeviceUpdated(
                manager: DiscoveryManager,
                device: ConnectableDevice
            ) {
                AppUtils.log(TAG, "onDeviceUpdated: " + device)
            }

            @SuppressLint("LongLogTag")
            override fun onDiscoveryFailed(
                manager: DiscoveryManager,
                error: ServiceCommandError
            ) {
                AppUtils.log(TAG, "onDiscoveryFailed: " + error.message)
            }
        }
            private set

        /**
         * startService creates the service and keeps it running. The bind passes flags 0, without
         * BIND_AUTO_CREATE, so it attaches to the service that startService has just created.
         * mBound is set only later in onServiceConnected, so two calls before that callback can
         * each request a bind.
         */
        private fun bindService() {
            val service = Intent(appContext, CastDeviceSearchServices::class.java)
            appContext?.startService(service)
            AppUtils.log("castnet12345_mBound", mBound.toString())
            if (!mBound) {
                appContext?.bindService(service, connection, 0)
            }
        }

        /**
         * Clears the device list every time. The discovery, unbinding and stopping steps run only
         * while a bound service exists, so when nothing is bound this method does nothing more.
         */
        private fun stopService() {
            if (!mDeviceList.isEmpty()) {
                mDeviceList.clear()
            }
            if (mService != null && mBound) {
                val currentDevice: ConnectableDevice? = AppState.connectedDevice
                // The label and power icons reset only when a saved device has lost its
                // connection. A device that is still connected keeps its UI state through the
                // stop.
                if (currentDevice != null && !currentDevice.isConnected()) {
                    (appContext as MainActivity).findViewById<ImageView?>(R.id.imgPower)
                        ?.setVisibility(View.GONE)
                    (appContext as MainActivity).findViewById<ImageView?>(R.id.imgPowerOn)
                        ?.setVisibility(View.GONE)
                    (appContext as MainActivity).findViewById<TextView?>(R.id.tv_connected_device_name)
                        ?.setText(
                            (appContext as MainActivity).getResources()
                                .getString(R.string.str_device_not_connected)
                        )
                }
                mService?.stopDiscovery()
                try {
                    // The unbind is wrapped because it throws if the connection is no longer
                    // registered. The finally block clears mBound in either case.
                    appContext?.unbindService(connection)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    mBound = false
                }
                // The service was started with startService, so unbinding alone would leave it
                // running. stopService ends it.
                val service = Intent(appContext, CastDeviceSearchServices::class.java)
                appContext?.stopService(service)
            }
        }

        // Called by WifiStateReceiver. Restarting discovery reconnects the saved device in
        // updateTvList.
        fun onWifiConnected() {
            bindService()
        }

        /**
         * Clears the device list and, if a service is bound, ends discovery and stops the service.
         */
        fun onWifiDisconnected() {
            stopService()
        }

        @SuppressLint("StaticFieldLeak")
        private fun saveDeviceModel(deviceModel: DeviceDetailModel) {
            SaveDeviceTask(deviceModel).execute()
        }

        /**
         * Shows an interstitial first and passes ConnectDeviceCallback(device) as its completion.
         * That callback carries on with the chosen device.
         */
        private fun connectDevice(device: ConnectableDevice) {
            AdManager.Companion.showInterstitial(
                appContext as MainActivity,
                false,
                ConnectDeviceCallback(device)
            )
        }

        // Adds a discovered Samsung TV to the list and reconnects it if it is the current device
        private fun updateTvList(device: ConnectableDevice?) {
            // A device is skipped when it is null, has empty connected service names, or has a
            // friendly name containing neither spelling checked below. Only those two
            // capitalisations are tested, so an all-capitals name is skipped.
            if (device != null && !TextUtils.isEmpty(device.getConnectedServiceNames())) {
                if (!device.getFriendlyName().contains("samsung") && !device.getFriendlyName()
                        .contains("Samsung")
                ) {
                    return
                }
                if (!mDeviceList.isEmpty()) {
                    if (mDeviceList.none { it.getIpAddress() == device.getIpAddress() }) {
                        mDeviceList.add(device)
                        val currentDevice: ConnectableDevice? = AppState.connectedDevice
                        // This is how a saved connection comes back after discovery restarts. The
                        // new instance gets the shared listener and connect(), and onDeviceReady
                        // then sets AppState.connectedDevice to it.
                        if (currentDevice != null && (currentDevice.getIpAddress() == device.getIpAddress())) {
                            ConnectableDevice.createFromConfigString(
                                device.getIpAddress(), device.getFriendlyName(),
                                device.getModelName(), device.getModelNumber()
                            )
                            device.setListener(connectableDeviceListener)
                            device.connect()
                        }
                    }
                } else {
                    // The first device added to an empty list goes through the same reconnect
                    // check as the branch above.
                    mDeviceList.add(device)
                    val currentDevice: ConnectableDevice? = AppState.connectedDevice
                    if (currentDevice != null && (currentDevice.getIpAddress() == device.getIpAddress())) {
                        ConnectableDevice.createFromConfigString(
                            device.getIpAddress(), device.getFriendlyName(),
                            device.getModelName(), device.getModelNumber()
                        )
                        device.setListener(connectableDeviceListener)
                        device.connect()
                    }
                }
                AppUtils.log(TAG, "updateTVList device Size : " + mDeviceList.size)
            }
        }

        /**
         * Builds a full-screen, non-cancellable dialog from pair_dialog. If appContext is null,
         * pairDialog becomes null and every later safe call skips.
         */
        private fun buildPairDialog(device: ConnectableDevice) {
            if (pairDialog != null && pairDialog?.isShowing() == true) {
                pairDialog?.dismiss()
            }
            val context: Context? = appContext
            pairDialog = if (context == null) null else Dialog(context, R.style.ThemeDialog)
            pairDialog?.setContentView(R.layout.pair_dialog)
            pairDialog?.setCancelable(false)
            pairDialog?.getWindow()
                ?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            pairDialog?.show()
        }

        /**
         * Builds the full-screen dialog for entering a pairing code. Any previous one is dismissed
         * first, so only one stays on screen.
         */
        private fun buildPairingCodeDialog(device: ConnectableDevice?) {
            if (pairingCodeDialog != null && pairingCodeDialog?.isShowing() == true) {
                pairingCodeDialog?.dismiss()
            }
            val context: Context? = appContext
            pairingCodeDialog =
                if (context == null) null else Dialog(context, R.style.ThemeDialog)
            pairingCodeDialog?.setContentView(R.layout.pairing_code_dialog)
            pairingCodeDialog?.setCancelable(false)
            val edtCode =
                pairingCodeDialog?.findViewById<View>(R.id.edt_passcode) as EditText
            val btnOk =
                pairingCodeDialog?.findViewById<View>(R.id.btnOk) as FrameLayout
            val imm = appContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            btnOk.setSelected(true)
            btnOk.setOnClickListener(View.OnClickListener { v: View? ->
                val code = edtCode.getText().toString().trim { it <= ' ' }
                // The key is sent, the keyboard is hidden and the dialog closes. Success or
                // failure is then reported through onDeviceReady or onConnectionFailed.
                device?.sendPairingKey(code)
                imm.hideSoftInputFromWindow(edtCode.getWindowToken(), 0)
                pairingCodeDialog?.dismiss()
            })
            pairingCodeDialog?.getWindow()
                ?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            pairingCodeDialog?.show()
        }

        @SuppressLint("UseCompatLoadingForDrawables")
        fun disconnectDevice(device: ConnectableDevice?) {
            if (pairDialog != null && pairDialog?.isShowing() == true) {
                pairDialog?.dismiss()
            }
            if (pairingCodeDialog != null && pairingCodeDialog?.isShowing() == true) {
                pairingCodeDialog?.dismiss()
            }
            // The listener is removed before disconnect(), so a disconnect notification for this
            // device can no longer reach onDeviceDisconnected and run this cleanup a second time.
            AppState.connectedDevice?.removeListener(connectableDeviceListener)
            // Null when a player's Disconnect has already cleared it.
            AppState.connectedDevice?.disconnect()
            // Cleared after disconnecting, so every other path then sees no current device.
            AppState.connectedDevice = null
            (appContext as MainActivity).findViewById<TextView?>(R.id.tv_connected_device_name)
                ?.setText(
                    (appContext as MainActivity).getResources()
                        .getString(R.string.str_device_not_connected)
                )
        }

        @SuppressLint("LongLogTag", "UseCompatLoadingForDrawables")
        fun removeDeviceListener(device: ConnectableDevice) {
            if (pairDialog != null && pairDialog?.isShowing() == true) {
                pairDialog?.dismiss()
            }
            if (pairingCodeDialog != null && pairingCodeDialog?.isShowing() == true) {
                pairingCodeDialog?.dismiss()
            }
            device.removeListener(connectableDeviceListener)
        }
    }

    /**
     * Bottom sheet that lists the discovered devices. It plays a search animation, waits 8000 ms
     * for discovery, then shows either the list or a not-found layout. Picking a device dismisses
     * the sheet and goes through connectDevice.
     */
    class DeviceBottomSheet : BottomSheetDialogFragment() {
        private var bottomSheet: View? = null
        private var deviceSelectListener: DeviceAdapter.DeviceSelectListener? = null

        init {
            // Created with the fragment, before its view exists. showDeviceListDelayed hands it to
            // each new DeviceAdapter.
            deviceSelectListener = DeviceAdapter.DeviceSelectListener { device, position ->
                dialog?.dismiss()
                connectDevice(device)
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.device_bottom_sheet_dialog, container, false)
        }

        override fun onStart() {
            super.onStart()
            val currentDialog = getDialog()
            if (currentDialog != null) {
                // Make the sheet and its container transparent
                bottomSheet = currentDialog.findViewById<View>(R.id.design_bottom_sheet)
                currentDialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val parent: View = bottomSheet?.getParent() as View
                parent.setBackgroundColor(Color.TRANSPARENT)
                bottomSheet?.setBackgroundColor(Color.parseColor("#00000000"))
            }
        }

        /**
         * Starts the search animation and schedules the first delayed list check. The refresh
         * button repeats both after restarting discovery.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val animationView =
                view.findViewById<LottieAnimationView>(R.id.animationView)
            animationView.addAnimatorUpdateListener { }
            animationView.playAnimation()

            val refresh = view.findViewById<FloatingActionButton?>(R.id.refresh)
            // A refresh clears the list through stopService, shows the list area and animation
            // again, rebinds if the service has stopped, then schedules a new check. Each tap adds
            // its own delayed check, so several taps make several checks run.
            refresh?.setOnClickListener {
                val name =
                    getString(R.string.app_name).replace(" ", "_")
                Analytics.trackEvent(
                    name + ":" +
                            getResources().getString(R.string.str_refresh_device_clicked)
                )
                (view.findViewById<FloatingActionButton>(R.id.refresh)).animate().rotationBy(
                    360f
                ).setDuration(1000)
                // Goes first, so the devices shown after the delay are only those found since this
                // tap.
                stopService()
                val layoutNotFound = view.findViewById<LinearLayout?>(
                    R.id.layout_device_not_found
                )
                layoutNotFound?.visibility = View.GONE
                view.findViewById<RecyclerView?>(R.id.rvDeviceList)?.visibility = View.VISIBLE
                animationView.visibility = View.VISIBLE
                animationView.playAnimation()

                // If appContext is null, isRunning is null and the !! throws. In normal use
                // onCreate has already set it.
                val isRunning: Boolean? = appContext?.let {
                    AppUtils.isServiceRunning(it, CastDeviceSearchServices::class.java)
                }
                if (!isRunning!!) {
                    mDeviceList.clear()
                    bindService()
                }

                // No check is scheduled while the activity is finishing, so the delayed code does
                // not touch a closing screen.
                if (!(appContext as MainActivity).isFinishing()) {
                    showDeviceListDelayed(animationView)
                }
            }

            if (!(appContext as MainActivity).isFinishing()) {
                showDeviceListDelayed(animationView)
            }
        }

        /**
         * Handler() binds to the calling thread's looper, here the main thread, so the block runs
         * on the UI after 8000 ms. By then the sheet may be gone, so every view lookup goes
         * through view?.
         */
        private fun showDeviceListDelayed(animationView: LottieAnimationView) {
            Handler().postDelayed({
                if (animationView.isAnimating()) {
                    animationView.cancelAnimation()
                    animationView.visibility = View.GONE
                }

                // The empty check counts only devices that updateTvList accepted during the wait,
                // so an unmatched friendly name also leads to the not-found layout.
                if (mDeviceList.isEmpty()) {
                    // show device not found layout
                    val layoutNotFound = view?.findViewById<LinearLayout?>(
                        R.id.layout_device_not_found
                    )
                    layoutNotFound?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView?>(R.id.rvDeviceList)?.visibility = View.GONE
                } else {
                    AppUtils.log(
                        "DeviceDialog",
                        "showConnectedDeviceList mDeviceList:" + mDeviceList.size + " "
                    )
                    // The application receives a reference to mDeviceList itself, so later changes
                    // to the list show there too.
                    MyApplication.application?.devices = mDeviceList
                    val layoutNotFound = view?.findViewById<LinearLayout?>(
                        R.id.layout_device_not_found
                    )
                    layoutNotFound?.visibility = View.GONE

                    // show rv device list layout
                    val rvDeviceListNew = view?.findViewById<RecyclerView?>(
                        R.id.rvDeviceList
                    )
                    rvDeviceListNew?.visibility = View.VISIBLE
                    rvDeviceListNew?.setLayoutManager(
                        LinearLayoutManager(
                            appContext,
                            LinearLayoutManager.VERTICAL,
                            false
                        )
                    )

                    // A new adapter is built on every check. It is created with
                    // AppState.deviceSelectListener and then given this sheet's listener through
                    // setSelectListener.
                    mAdapter = DeviceAdapter(
                        appContext, mDeviceList,
                        AppState.deviceSelectListener
                    )
                    rvDeviceListNew?.setAdapter(mAdapter)
                    mAdapter?.setSelectListener(deviceSelectListener)
                }
            }, 8000)
        }
    }

    /**
     * Number keypad bottom sheet. Each registered button runs onClick, which applies the same
     * counter, Wi-Fi and ad rules as MainActivity.onKeyClicked. A press that passes them becomes a
     * NUMBER command in sendNumberKey.
     */
    class RemoteFragment : BottomSheetDialogFragment(), View.OnClickListener {
        private var bottomSheet: View? = null

        /**
         * Does nothing when no device is set. Unlike onClick, it does not check isConnected.
         */
        private fun sendKey(command: Command) {
            val currentDevice: ConnectableDevice? = AppState.connectedDevice
            if (currentDevice != null) {
                currentDevice.getKeyControl().sendKeyCode(command)
            }
        }

        /**
         * Maps the button id to a digit command, for example btnDPad7 to NUMBER_7. Any id outside
         * the ten digit buttons, or a null view, returns without sending anything.
         */
        fun sendNumberKey(view: View?) {
            val id: Int? = view?.getId()
            val command: Command = when (id) {
                R.id.btnDPad1 -> Command.NUMBER_1
                R.id.btnDPad2 -> Command.NUMBER_2
                R.id.btnDPad3 -> Command.NUMBER_3
                R.id.btnDPad4 -> Command.NUMBER_4
                R.id.btnDPad5 -> Command.NUMBER_5
                R.id.btnDPad6 -> Command.NUMBER_6
                R.id.btnDPad7 -> Command.NUMBER_7
                R.id.btnDPad8 -> Command.NUMBER_8
                R.id.btnDPad9 -> Command.NUMBER_9
                R.id.btnDPad0 -> Command.NUMBER_0
                else -> return
            }
            sendKey(command)
        }

        /**
         * Each press vibrates first. The rest depends on whether a reward is active, on Wi-Fi, and
         * on AppState.clickCount, in that order.
         */
        override fun onClick(v: View?) {
            (appContext as MainActivity).vibrate()
            try {
                AppUtils.log(TAG, "onKeyClicked: " + AppState.clickCount + " ")
                if (AppUtils.isRewardActive()) {
                    // Without Wi-Fi the press still counts. setCount gets the value from before
                    // the increment, so with clickCount 5 the store receives 5 and the count
                    // becomes 6. The Wi-Fi dialog follows after a delay.
                    if (!AppUtils.isWifiConnected(requireActivity())) {
                        MyApplication.application?.preferenceStore?.setCount(AppState.clickCount++)
                        (appContext as MainActivity).scheduleInterstitial()
                        return
                    }

                    // From clickCount 20 on, the press waits for an ad: the rewards dialog when
                    // AppState.rewardedAd is set, otherwise an interstitial after the count is reset
                    // to 0.
                    if (AppState.clickCount > 19) {
                        if (AppState.rewardedAd != null) {
                            dialogManager?.showRewardsDialog(
                                requireActivity(),
                                DialogManager.RewardsListener {
                                    AdManager.Companion.showRewarded(
                                        requireActivity(),
                                        AdCallbacks(this@RemoteFragment, v)
                                    )
                                })
                            return
                        }
                        // The count is reset and stored before the interstitial shows, so the next
                        // cycle starts from 0 whatever happens to the ad.
                        AppState.clickCount = 0
                        MyApplication.application?.preferenceStore?.setCount(AppState.clickCount)
                        AdManager.Companion.showInterstitial(requireActivity(), true) {
                            // After the ad, the reward time is set to 0L and Wi-Fi is checked
                            // again, since it may have changed while the ad was showing. Only then
                            // is the key sent or the connection dialog shown.
                            MyApplication.application?.preferenceStore?.setRewardTime(0L)

                            if (!AppUtils.isWifiConnected(requireActivity())) {
                                (appContext as MainActivity).scheduleInterstitial()
                            } else {
                                val currentDevice: ConnectableDevice? = AppState.connectedDevice
                                if (currentDevice != null && currentDevice.isConnected()) {
                                    sendNumberKey(v)
                                } else {
                                    dialogManager?.showConnectionDialog(
                                        requireActivity(),
                                        getResources().getString(R.string.str_remote_connection_issue_msg),
                                        CancelDialogCallback()
                                    )
                                }
                            }

                            // Another interstitial is requested straight away, so the next time
                            // the threshold is reached one can be ready.
                            AdManager.Companion.loadTvInterstitial(requireActivity())
                        }
                        return
                    }
                    // Below the threshold the press counts first. With clickCount 19, the store
                    // receives 19 and the count becomes 20, so the next press takes the ad branch.
                    MyApplication.application?.preferenceStore?.setCount(AppState.clickCount++)
                    val currentDevice: ConnectableDevice? = AppState.connectedDevice
                    if (currentDevice != null && currentDevice.isConnected()) {
                        sendNumberKey(v)
                        return
                    }
                    dialogManager?.showConnectionDialog(
                        requireActivity(),
                        getResources().getString(R.string.str_remote_connection_issue_msg),
                        ConfirmDialogCallback()
                    )
                } else {
                    // With no reward active the counter is neither read nor changed. Only Wi-Fi
                    // and the connection decide what happens.
                    if (!AppUtils.isWifiConnected(requireActivity())) {
                        (appContext as MainActivity).scheduleInterstitial()
                        return
                    }
                    val currentDevice: ConnectableDevice? = AppState.connectedDevice
                    if (currentDevice != null && currentDevice.isConnected()) {
                        sendNumberKey(v)
                        return
                    }
                    dialogManager?.showConnectionDialog(
                        requireActivity(),
                        getResources().getString(R.string.str_remote_connection_issue_msg),
                        ExitDialogCallback()
                    )
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.bottom_sheet_keypad, container, false)
        }

        /**
         * The same transparent-background setup as DeviceBottomSheet.onStart.
         */
        override fun onStart() {
            super.onStart()
            val currentDialog = getDialog()
            if (currentDialog != null) {
                // Make the sheet and its container transparent
                bottomSheet = currentDialog.findViewById<View>(R.id.design_bottom_sheet)
                currentDialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val parent: View = bottomSheet?.getParent() as View
                parent.setBackgroundColor(Color.TRANSPARENT)
                bottomSheet?.setBackgroundColor(Color.parseColor("#00000000"))
            }
        }

        /**
         * All twelve buttons share onClick, but sendNumberKey maps only the ten digit ids to
         * commands.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.findViewById<ImageView?>(R.id.btnDPad1)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPad2)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPad3)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPad4)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPad5)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPad6)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPad7)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPad8)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPad9)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPad0)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPadBack)?.setOnClickListener(this)
            view.findViewById<ImageView?>(R.id.btnDPadOk)?.setOnClickListener(this)
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPad1))
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPad2))
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPad3))
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPad4))
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPad5))
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPad6))
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPad7))
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPad8))
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPad9))
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPadBack))
            ViewUtils.applyClickEffect(view.findViewById<ImageView?>(R.id.btnDPadOk))
        }
    }

    /**
     * Assigned in onDeviceReady from the ready device, which also subscribes a
     * TextInputStatusLogger to it.
     */
    lateinit var textInputControl: TextInputControl

    /**
     * Both handlers are created in onCreate. sendRemoteKey sends each key code to one of them.
     */
    private var tvKeyHandler: TvKeyHandler? = null
    private var controlKeyHandler: ControlKeyHandler? = null
    /**
     * Created in loadDeviceList when saved devices exist. Until then it is null, and the listener
     * methods skip it through safe calls.
     */
    private var savedDeviceAdapter: DeviceAdapter2? = null

    /**
     * Used by the power-off path. Searching from the connection dialog reopens the device sheet,
     * and cancelling does nothing.
     */
    var connectionListener: DialogManager.ConnectionListener =
        object : DialogManager.ConnectionListener {
            override fun onCancel(dialog: Dialog?) {
            }

            override fun onSearch(dialog: Dialog?) {
                showDeviceDialog()
            }
        }
        private set

    /**
     * Receives actions from the rows of saved devices. Every action except onDisconnect and onLoad
     * first tries to dismiss the device sheet, and runCatching ignores a failure if the sheet is
     * not in a state that can be dismissed.
     */
    var deviceItemListener: DeviceAdapter2.ItemListener =
        object : DeviceAdapter2.ItemListener {
            override fun onItemSelected(device: DeviceDetailModel, position: Int, v: View) {
                // Opens the rename popup anchored at the tapped row. The name chosen there is
                // applied through connectWithName, and the listener passed here ignores it.
                runCatching { deviceBottomSheet?.dismiss() }
                (appContext as MainActivity).showDevicePopup(
                    v, position, device, object : ItemSelectListener {
                        override fun onNameSelected(name: String) {
                        }
                    })
            }

            // Matches by friendly name, not IP. If model is null, equals receives null and returns
            // false, so nothing is disconnected.
            override fun onDisconnect(model: DeviceDetailModel?, position: Int) {
                val currentDevice: ConnectableDevice? = AppState.connectedDevice
                if (currentDevice != null && currentDevice.getFriendlyName()
                        .equals(model?.getFriendlyName())
                ) {
                    val tvDeviceName = (appContext as MainActivity)
                        .findViewById<TextView?>(R.id.tv_connected_device_name)
                    tvDeviceName?.setText(
                        (appContext as MainActivity).getResources()
                            .getString(R.string.str_device_not_connected)
                    )
                    disconnectDevice(AppState.connectedDevice)
                    // The rows were bound while connected; rebinding turns this one to Connect.
                    savedDeviceAdapter?.notifyDataSetChanged()
                }
            }

            // Only updates the power icons to match the connection, then closes the sheet.
            override fun onOpenRemote(device: DeviceDetailModel, position: Int) {
                val currentDevice: ConnectableDevice? = AppState.connectedDevice
                if (currentDevice != null && currentDevice.isConnected()) {
                    findViewById<ImageView?>(R.id.imgPower)?.setVisibility(View.VISIBLE)
                    findViewById<ImageView?>(R.id.imgPowerOn)?.setVisibility(View.VISIBLE)
                } else {
                    findViewById<ImageView?>(R.id.imgPower)?.setVisibility(View.GONE)
                    findViewById<ImageView?>(R.id.imgPowerOn)?.setVisibility(View.GONE)
                }
                runCatching { deviceBottomSheet?.dismiss() }
            }

            // Turns on the adapter's selection mode, the same step the tvEdit button takes after
            // its interstitial.
            override fun onRefresh(device: DeviceDetailModel, position: Int) {
                runCatching { deviceBottomSheet?.dismiss() }
                if (savedDeviceAdapter != null) {
                    savedDeviceAdapter?.setSelected(true)
                    savedDeviceAdapter?.notifyDataSetChanged()
                }
            }

            override fun onConnect(device: DeviceDetailModel, position: Int) {
                runCatching { deviceBottomSheet?.dismiss() }
                val iterator = mDeviceList.iterator()
                while (iterator.hasNext()) {
                    val foundDevice: ConnectableDevice = iterator.next()
                    if ((device.getIpAddress() == foundDevice.getIpAddress())) {
                        connectDevice(foundDevice)
                        return
                    }
                }
                AppUtils.showToast(
                    appContext as MainActivity,
                    getResources().getString(R.string.str_hint_make_sure_your_phone_and_tvs_are_connected_to_the_same_wifi_network)
                )
            }

            @SuppressLint("StaticFieldLeak")
            override fun onLoad(model: DeviceDetailModel?, position: Int) {
                LoadDevicesTask(model!!, this@MainActivity).execute()
            }
        }
        private set

    /**
     * Registered in updateFreeAccessTimer, unregistered in onPause, and fed by the broadcasts
     * FreeAccessServices sends.
     */
    private val rewardReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            handleRewardBroadcast(intent)
        }
    }

    /**
     * Any existing sheet is dismissed and a new DeviceBottomSheet is shown, so each call starts a
     * fresh 8000 ms search view.
     */
    fun showDeviceDialog() {
        if (deviceBottomSheet != null) {
            runCatching { deviceBottomSheet?.dismiss() }
        }

        deviceBottomSheet = DeviceBottomSheet()
        deviceBottomSheet?.show(supportFragmentManager, "DeviceDialog")
    }

    /**
     * A new RemoteFragment is created on every call and shown with TAG as its fragment tag.
     */
    private fun showKeypadDialog() {
        val bottomSheetDialogFragment = RemoteFragment()
        if (bottomSheetDialogFragment.isVisible)
            bottomSheetDialogFragment.dismiss()

        bottomSheetDialogFragment.show(supportFragmentManager, TAG)
    }

    private var vibrator: Vibrator? = null

    /**
     * Vibrates for 50 ms. Before onCreate assigns vibrator, this does nothing.
     */
    private fun vibrate() {
        vibrator?.vibrate(50)
    }

    private var serviceIntent: Intent? = null

    /**
     * When AppUtils.isRewardActive() is false, the stored reward time is treated as a target, and
     * the time left is shown and kept counting through FreeAccessServices. For example, 3,725,000
     * ms left gives 3725 s, 62 min and 1 h, and the parts 1, 2 and 5 are each passed through
     * AppUtils.twoDigit. Hours are taken mod 24, so 25 h left shows as 1 h. When isRewardActive()
     * is true, the label is hidden.
     */
    fun updateFreeAccessTimer() {
        try {
            if (!AppUtils.isRewardActive()) {
                // The !! throws if the application or its preference store is missing.
                val targetTimeMillis = MyApplication.application?.preferenceStore?.getRewardTime()!!
                val currentTimeMillis = System.currentTimeMillis()
                val remainingTimeMillis = targetTimeMillis - currentTimeMillis
                val remainingSeconds = remainingTimeMillis / 1000
                val remainingMinutes = remainingSeconds / 60
                val remainingHours = remainingMinutes / 60
                val hours = remainingHours % 24
                val minutes = remainingMinutes % 60
                val seconds = remainingSeconds % 60

                val countdownText = "" + AppUtils.twoDigit(hours) + ":" +
                        AppUtils.twoDigit(minutes) + ":" +
                        AppUtils.twoDigit(seconds)

                val txtRewardTimeLeft = findViewById<TextView>(R.id.txtRewardTimeLeft)
                txtRewardTimeLeft.visibility = View.VISIBLE
                txtRewardTimeLeft.text = countdownText
                FreeAccessServices()
                serviceIntent = Intent(this, FreeAccessServices::class.java)

                // Starts the countdown service only if it is not already running, so repeated
                // resumes do not start it twice.
                if (!AppUtils.isServiceRunning(this, FreeAccessServices::class.java)) {
                    startService(serviceIntent)
                }

                // Every call registers the receiver again, and each resume makes one call. onPause
                // removes it.
                registerReceiver(rewardReceiver, IntentFilter(FreeAccessServices.BROADCAST_ACTION))
            } else {
                val txtRewardTimeLeft = findViewById<TextView>(R.id.txtRewardTimeLeft)
                txtRewardTimeLeft.visibility = View.GONE
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            val txtRewardTimeLeft = findViewById<TextView>(R.id.txtRewardTimeLeft)
            txtRewardTimeLeft.visibility = View.GONE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun handleRewardBroadcast(intent: Intent) {
        if (intent.getExtras() != null) {
            val millisecond = intent.getLongExtra("Time", 0)
            val txtRewardTimeLeft = findViewById<TextView>(R.id.txtRewardTimeLeft)
            if (millisecond != 0L) {
                txtRewardTimeLeft.visibility = View.VISIBLE
                AppUtils.log(TAG, "Countdown seconds remaining: $millisecond")
                val remainingSeconds = millisecond / 1000
                val remainingMinutes = remainingSeconds / 60
                val remainingHours = remainingMinutes / 60
                val hours = remainingHours % 24
                val minutes = remainingMinutes % 60
                val seconds = remainingSeconds % 60

                val countdownText = "" + AppUtils.twoDigit(hours) + ":" +
                        AppUtils.twoDigit(minutes) + ":" +
                        AppUtils.twoDigit(seconds)

                txtRewardTimeLeft.text = countdownText
            } else {
                txtRewardTimeLeft.setText(R.string.str_reward_ended_hint)
                if (AppUtils.isServiceRunning(this, FreeAccessServices::class.java)) {
                    stopService(Intent(this, FreeAccessServices::class.java))
                }
                txtRewardTimeLeft.visibility = View.GONE
            }
        }
    }

    /**
     * Assigned in setupViewModel. onDeviceReady calls setDevice on it, so a device must not become
     * ready before onCreate has run.
     */
    lateinit var bottomSheetViewModel: BottomSheetViewModel

    private fun setupViewModel() {
        // The model is tied to this activity and comes from ViewModelFactory, so it survives
        // configuration changes within the activity's lifetime.
        val factory = ViewModelFactory()
        bottomSheetViewModel = ViewModelProviders.of(this@MainActivity, factory).get(
            BottomSheetViewModel::class.java
        )
        // Every textInputFocused value, true or false, opens the search dialog. The value itself
        // is not read.
        bottomSheetViewModel.getTextInputFocused().observe(this, Observer { focused: Boolean? ->
            showSearchDialog()
        })
    }

    /**
     * Replaced on the background thread by loadDeviceList and read in onPostExecute on the main
     * thread.
     */
    var deviceList: List<DeviceDetailModel> = ArrayList<DeviceDetailModel>()

    @SuppressLint("StaticFieldLeak")
    private fun loadDeviceList() {
        object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void): Void? {
                deviceList = DeviceRepository.get(appContext).deviceModel
                AppUtils.log(
                    TAG,
                    "doInBackground Device List: " + deviceList.size
                )
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                val rvDevice = findViewById<RecyclerView?>(R.id.rvDevice)
                rvDevice?.setLayoutManager(
                    LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false)
                )
                // With saved devices, the edit button and list are shown and the adapter is wired
                // to deviceItemListener, so the row actions reach this activity.
                if (!deviceList.isEmpty()) {
                    findViewById<TextView?>(R.id.tvEdit)?.setVisibility(View.VISIBLE)
                    findViewById<LinearLayout?>(R.id.layoutNoDevice)?.setVisibility(View.GONE)
                    rvDevice?.setVisibility(View.VISIBLE)
                    savedDeviceAdapter = DeviceAdapter2(appContext, deviceList, AppState.savedDeviceListener)
                    rvDevice?.setAdapter(savedDeviceAdapter)
                    savedDeviceAdapter?.setItemListener(deviceItemListener)
                } else {
                    AppUtils.log(TAG, "onCreate null device list...")
                    findViewById<TextView?>(R.id.tvEdit)?.setVisibility(View.GONE)
                    findViewById<LinearLayout?>(R.id.layoutNoDevice)?.setVisibility(View.VISIBLE)
                    // INVISIBLE rather than GONE, so the list keeps its place in the layout while
                    // the no-device view shows.
                    rvDevice?.setVisibility(View.INVISIBLE)
                }
            }
        }.execute()
    }

    private var deviceBottomSheet: DeviceBottomSheet? = null

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_new)
        AppUtils.init(this)
        appContext = this
        dialogManager = DialogManager(this)

        // Missing the extra counts as true, which makes both ad slots load with a 1500 ms delay.
        fromFirst = intent.getBooleanExtra("fromFirst", true)

        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        tvKeyHandler = TvKeyHandler()
        controlKeyHandler = ControlKeyHandler()

        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        AdManager.Companion.loadTvRewarded(this)
        AdManager.Companion.loadTvInterstitial(this)
        loadTopAd()
        loadBottomAd()
        // Every launch starts on the main list, with the saved-device layout hidden.
        findViewById<ConstraintLayout?>(R.id.layout_custom)?.setVisibility(View.GONE)
        findViewById<ConstraintLayout?>(R.id.layout_list)?.setVisibility(View.VISIBLE)

        val tvEdit =
            findViewById<TextView?>(R.id.tvEdit)

        // Edit mode turns on only after the interstitial, through the same adapter calls as
        // onRefresh.
        tvEdit?.setOnClickListener(View.OnClickListener { v: View? ->
            AdManager.Companion.showInterstitial(
                this@MainActivity,
                false
            ) {
                if (savedDeviceAdapter != null) {
                    savedDeviceAdapter?.setSelected(true)
                    savedDeviceAdapter?.notifyDataSetChanged()
                }
            }
        })

        val fabAdd =
            findViewById<FloatingActionButton?>(R.id.fabAdd)
        // Rebinds discovery only when the search service is not running, so a running search keeps
        // the devices it has found. The sheet opens either way.
        fabAdd?.setOnClickListener(View.OnClickListener { v: View? ->
            val name =
                getString(R.string.app_name).replace(" ", "_")
            Analytics.trackEvent(
                name + ":" +
                        getResources().getString(R.string.str_add_new_device_clicked)
            )
            val isRunning: Boolean? = appContext?.let {
                AppUtils.isServiceRunning(it, CastDeviceSearchServices::class.java)
            }
            if (!isRunning!!) {
                mDeviceList.clear()
                bindService()
            }
            showDeviceDialog()
        })
        // Tabs are linked to the pager only when the pager exists in the layout.
        val adapter = MainPagerAdapter(getSupportFragmentManager())
        val pager =
            findViewById<ViewPagerNoSwipe?>(R.id.viewpager)
        if (pager != null) {
            pager.setAdapter(adapter)
            val tabs =
                findViewById<TabLayout?>(R.id.tab_layout)
            tabs?.setupWithViewPager(findViewById<ViewPagerNoSwipe?>(R.id.viewpager))
        }

        val tvDeviceName =
            findViewById<TextView?>(R.id.tv_connected_device_name)
        // Tapping the device name opens the saved-device layout and reloads the saved list every
        // time.
        tvDeviceName?.setOnClickListener(View.OnClickListener { v: View? ->
            findViewById<ConstraintLayout?>(R.id.layout_custom)?.setVisibility(View.VISIBLE)
            findViewById<ConstraintLayout?>(R.id.layout_list)?.setVisibility(View.GONE)
            loadDeviceList()
        })
        val btnBack =
            findViewById<TextView?>(R.id.btn_back)
        // Returns to the main list only after the interstitial has run.
        btnBack?.setOnClickListener(View.OnClickListener { v: View? ->
            val name =
                getString(R.string.app_name).replace(" ", "_")
            Analytics.trackEvent(
                name + ":" +
                        getResources().getString(R.string.str_back_clicked)
            )

            AdManager.Companion.showInterstitial(
                this@MainActivity,
                true
            ) {
                findViewById<ConstraintLayout?>(R.id.layout_custom)
                    ?.setVisibility(View.GONE)
                findViewById<ConstraintLayout?>(R.id.layout_list)
                    ?.setVisibility(View.VISIBLE)
            }
        })

        // The power icons appear only for a device that is both set and connected. Otherwise they
        // are hidden and the label reads not connected.
        val currentDevice: ConnectableDevice? = AppState.connectedDevice
        if (currentDevice != null && currentDevice.isConnected()) {
            findViewById<ImageView?>(R.id.imgPower)?.setVisibility(View.VISIBLE)
            findViewById<ImageView?>(R.id.imgPowerOn)?.setVisibility(View.VISIBLE)
        } else {
            findViewById<ImageView?>(R.id.imgPower)?.setVisibility(View.GONE)
            findViewById<ImageView?>(R.id.imgPowerOn)?.setVisibility(View.GONE)
            (appContext as MainActivity).findViewById<TextView?>(R.id.tv_connected_device_name)
                ?.setText(getResources().getString(R.string.str_device_not_connected))
        }
        // With Wi-Fi, this goes through an interstitial, then calls powerOff on a connected device
        // that reports PowerControl.Off. A connected device without that capability gets nothing.
        // With no device, the connection dialog offers a new search.
        findViewById<ImageView?>(R.id.imgPowerOn)?.setOnClickListener(View.OnClickListener { v: View? ->
            val name =
                getString(R.string.app_name).replace(" ", "_")
            Analytics.trackEvent(
                name + ":" +
                        getResources().getString(R.string.str_power_on_clicked)
            )
            if (AppUtils.isWifiConnected(appContext)) {
                AdManager.Companion.showInterstitial(
                    this@MainActivity,
                    true
                ) {
                    val connectedDevice: ConnectableDevice? = AppState.connectedDevice
                    if (connectedDevice != null && connectedDevice.isConnected()) {
                        val device: ConnectableDevice? = AppState.connectedDevice
                        if (device != null && device.hasCapability("PowerControl.Off")) {
                            AppState.connectedDevice.getPowerControl().powerOff(
                                CommandResponseListener(this)
                            )
                        }
                    } else {
                        dialogManager?.showConnectionDialog(
                            appContext as MainActivity,
                            getResources().getString(R.string.str_remote_connection_issue_msg),
                            connectionListener
                        )
                    }
                }
            } else {
                dialogManager?.showWifiDisconnectedDialog(
                    appContext as MainActivity,
                    DialogManager.WifiDisconnectListener {
                        AppUtils.openWifiSettings(appContext)
                    })
            }
        })
        // With Wi-Fi, this goes through an interstitial, then sends KEY_POWER to
        // AppState.connectedDevice without checking isConnected or a capability.
        findViewById<ImageView?>(R.id.imgPower)?.setOnClickListener(View.OnClickListener { v: View? ->
            val name =
                getString(R.string.app_name).replace(" ", "_")
            Analytics.trackEvent(
                name + ":" +
                        getResources().getString(R.string.str_power_off_clicked)
            )
            if (AppUtils.isWifiConnected(appContext)) {
                AdManager.Companion.showInterstitial(
                    this@MainActivity,
                    true
                ) {
                    val connectedDevice: ConnectableDevice? = AppState.connectedDevice
                    if (connectedDevice != null) {
                        connectedDevice.getKeyControl().sendKeyCode(Command.KEY_POWER)
                    }
                }
            } else {
                dialogManager?.showWifiDisconnectedDialog(
                    appContext as MainActivity,
                    DialogManager.WifiDisconnectListener {
                        AppUtils.openWifiSettings(appContext)
                    })
            }
        })

        setupViewModel()
        showDeviceDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the guarded register in onCreate, so a destroyed activity no
        // longer receives events.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        dialogManager?.dismissCurrentDialog()
        // FreeAccessServices is stopped with the activity, and the search service's discovery and
        // binding end with it.
        if (AppUtils.isServiceRunning(this, FreeAccessServices::class.java)) {
            stopService(Intent(this, FreeAccessServices::class.java))
        }
        stopService()
    }

    /**
     * With fromFirst true, the shimmer shows while a native ad is requested after 1500 ms. A
     * failure hides both views, and a loaded ad fills the template. With fromFirst false, no
     * request is made and the template is shown as it is. The method runs from both onCreate and
     * onResume, so every resume with fromFirst true starts another request.
     */
    private fun loadTopAd() {
        if (fromFirst) {
            findViewById<ShimmerFrameLayout?>(R.id.shimmerTopAdViewContainer)?.visibility = View.VISIBLE
            findViewById<TemplateView?>(R.id.myTemplate1)?.visibility = View.INVISIBLE

            Handler().postDelayed({
                AdManager.Companion.loadTvNative(
                    this@MainActivity,
                    object : AdManager.AdsController.NativeAdCallback {
                        override fun onNativeFailed() {
                            findViewById<TemplateView>(R.id.myTemplate1).visibility = View.INVISIBLE
                            findViewById<ShimmerFrameLayout?>(R.id.shimmerTopAdViewContainer)
                                ?.visibility = View.INVISIBLE
                        }

                        override fun onNativeLoaded(ad: NativeAd?) {
                            findViewById<TemplateView>(R.id.myTemplate1).visibility = View.VISIBLE
                            findViewById<ShimmerFrameLayout?>(R.id.shimmerTopAdViewContainer)
                                ?.visibility = View.INVISIBLE
                            val styles = AdStyles.AdStylesBuilder().build()
                            val myTemplate1 = findViewById<TemplateView>(R.id.myTemplate1)
                            myTemplate1.setStyles(styles)
                            if (ad != null) {
                                myTemplate1.setNativeAd(ad)
                            }
                        }
                    })
            }, 1500)
        } else {
            findViewById<ShimmerFrameLayout?>(R.id.shimmerTopAdViewContainer)?.visibility = View.INVISIBLE
            findViewById<TemplateView?>(R.id.myTemplate1)?.visibility = View.VISIBLE
        }
    }

    private fun loadBottomAd() {
        if (fromFirst) {
            findViewById<ShimmerFrameLayout?>(R.id.shimmerBottomAdViewContainer)?.visibility = View.VISIBLE
            findViewById<TemplateView?>(R.id.myTemplate)?.visibility = View.INVISIBLE

            // The same as loadTopAd for the lower template and shimmer. The two requests are
            // separate, so each slot fills or clears on its own.
            Handler().postDelayed({
                AdManager.Companion.loadTvNative(
                    this@MainActivity,
                    object : AdManager.AdsController.NativeAdCallback {
                        override fun onNativeFailed() {
                            findViewById<TemplateView>(R.id.myTemplate).visibility = View.INVISIBLE
                            findViewById<ShimmerFrameLayout?>(R.id.shimmerBottomAdViewContainer)
                                ?.visibility = View.INVISIBLE
                        }

                        override fun onNativeLoaded(ad: NativeAd?) {
                            findViewById<TemplateView>(R.id.myTemplate).visibility = View.VISIBLE
                            findViewById<ShimmerFrameLayout?>(R.id.shimmerBottomAdViewContainer)
                                ?.visibility = View.INVISIBLE
                            val styles = AdStyles.AdStylesBuilder().build()
                            val myTemplate = findViewById<TemplateView>(R.id.myTemplate)
                            myTemplate.setStyles(styles)
                            if (ad != null) {
                                myTemplate.setNativeAd(ad)
                            }
                        }
                    })
            }, 1500)
        } else {
            findViewById<ShimmerFrameLayout?>(R.id.shimmerBottomAdViewContainer)?.visibility = View.INVISIBLE
            findViewById<TemplateView?>(R.id.myTemplate)?.visibility = View.VISIBLE
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectableDeviceEvent(event: ConnectionDeviceEvent?) {
        if (event == null) return
        if (event.isOpenDpad) {
            showKeypadDialog()
        } else {
            if (event.device == null) return
            secondTimeConnect = event.isSecondTimeConnect
            connectDevice(event.device)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFragmentKeyEvent(buttonKeyEvent: ButtonKeyEvent?) {
        if (buttonKeyEvent == null) {
            Log.e(TAG, "onFragmentKeyEvent view null: ")
            return
        }
        onKeyClicked(buttonKeyEvent.value)
    }

    /**
     * Applies the ad rules to a key code before sending it. When a reward is active, every press
     * adds to AppState.clickCount, and from 20 on an ad comes before the key. Without an active
     * reward, only Wi-Fi and the connection are checked. A key is sent only to a device that is
     * connected.
     */
    fun onKeyClicked(view: Int) {
        vibrate()
        try {
            AppUtils.log(
                TAG,
                "onKeyClicked: " + AppState.clickCount + " "
            )
            if (AppUtils.isRewardActive()) {
                // A press without Wi-Fi still counts toward the threshold while a reward is
                // active.
                if (!AppUtils.isWifiConnected(this)) {
                    MyApplication.application?.preferenceStore?.setCount(AppState.clickCount++)
                    scheduleInterstitial()
                    return
                }

                // clickCount of 20 or more, the same threshold as RemoteFragment.onClick. The
                // rewards dialog is shown when AppState.rewardedAd is set. Otherwise an interstitial
                // runs, the count resets to 0 and the reward time becomes 0L.
                if (AppState.clickCount > 19) {
                    if (AppState.rewardedAd != null) {
                        dialogManager?.showRewardsDialog(
                            this,
                            DialogManager.RewardsListener {
                                // The rewarded ad carries the key code, so RewardAdCallback
                                // receives the press that triggered it.
                                AdManager.Companion.showRewarded(this, RewardAdCallback(this, view))
                            })
                        return
                    }
                    AppState.clickCount = 0
                    MyApplication.application?.preferenceStore?.setCount(AppState.clickCount)
                    AdManager.Companion.showInterstitial(this, true) {
                        MyApplication.application?.preferenceStore?.setRewardTime(0L)

                        if (!AppUtils.isWifiConnected(this)) {
                            scheduleInterstitial()
                        } else {
                            val currentDevice: ConnectableDevice? = AppState.connectedDevice
                            if (currentDevice != null && currentDevice.isConnected()) {
                                sendRemoteKey(view, "from interstitial")
                            } else {
                                dialogManager?.showConnectionDialog(
                                    this,
                                    getResources().getString(R.string.str_remote_connection_issue_msg),
                                    MainRetryDialogCallback(this)
                                )
                            }
                        }

                        AdManager.Companion.loadTvInterstitial(this)
                    }
                    return
                }
                // The stored value comes before the increment. With clickCount 3, the store
                // receives 3 and the count becomes 4.
                MyApplication.application?.preferenceStore?.setCount(AppState.clickCount++)
                val currentDevice: ConnectableDevice? = AppState.connectedDevice
                if (currentDevice != null && currentDevice.isConnected()) {
                    sendRemoteKey(view, "from < 19 counter")
                    return
                }
                dialogManager?.showConnectionDialog(
                    this,
                    getResources().getString(R.string.str_remote_connection_issue_msg),
                    object : DialogManager.ConnectionListener {
                        override fun onCancel(dialog: Dialog?) {
                        }

                        override fun onSearch(dialog: Dialog?) {
                            showDeviceDialog()
                        }
                    })
            } else {
                // This branch sends the key without counting the press.
                if (!AppUtils.isWifiConnected(this)) {
                    scheduleInterstitial()
                    return
                }
                val currentDevice: ConnectableDevice? = AppState.connectedDevice
                if (currentDevice != null && currentDevice.isConnected()) {
                    sendRemoteKey(view, "from last else part")
                    return
                }
                dialogManager?.showConnectionDialog(
                    this,
                    getResources().getString(R.string.str_remote_connection_issue_msg),
                    object : DialogManager.ConnectionListener {
                        override fun onCancel(dialog: Dialog?) {
                        }

                        override fun onSearch(dialog: Dialog?) {
                            showDeviceDialog()
                        }
                    })
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            AppUtils.log(TAG, "onKeyClicked: " + e.message)
        }
    }

    /**
     * Shows the Wi-Fi disconnected dialog after 500 ms. Confirming closes the dialog and opens the
     * Wi-Fi settings.
     */
    fun scheduleInterstitial() {
        Handler().postDelayed({
            dialogManager?.showWifiDisconnectedDialog(
                this, DialogManager.WifiDisconnectListener { dialogInterface ->
                    dialogInterface?.dismiss()
                    AppUtils.openWifiSettings(this)
                })
        }, 500)
    }

    /**
     * msg only labels the log line with the branch of onKeyClicked that sent the key.
     */
    fun sendRemoteKey(keyCode: Int, msg: String) {
        when (keyCode) {
            // Codes 14 to 21 go to controlKeyHandler and every other code goes to tvKeyHandler.
            // Both handlers are created in onCreate.
            14, 15, 16, 17, 18, 19, 20, 21 -> {
                AppUtils.log(TAG, "Control Key... " + keyCode + "......." + msg)
                controlKeyHandler?.handle(keyCode)
            }

            else -> {
                AppUtils.log(TAG, "TV Fragments Key... " + keyCode + "....." + msg)
                tvKeyHandler?.handle(keyCode)
            }
        }
    }

    /**
     * Each attempt is logged to Analytics first. With Wi-Fi and a connected device, the text goes
     * out through sendInputValue. Otherwise the user gets the connection dialog or the Wi-Fi
     * dialog.
     */
    private fun sendTextInput(text: String) {
        Analytics.trackEvent(
            getResources().getString(R.string.app_name) + "_" +
                    getResources().getString(R.string.str_write_option_clicked)
        )
        if (AppUtils.isWifiConnected(this)) {
            val currentDevice: ConnectableDevice? = AppState.connectedDevice
            if (currentDevice != null && currentDevice.isConnected()) {
                AppState.connectedDevice.getKeyControl().sendInputValue(text)
            } else {
                dialogManager?.showConnectionDialog(
                    this,
                    getResources().getString(R.string.str_remote_connection_issue_msg),
                    object : DialogManager.ConnectionListener {
                        override fun onCancel(dialog: Dialog?) {
                        }

                        override fun onSearch(dialog: Dialog?) {
                            showDeviceDialog()
                        }
                    })
            }
        } else {
            dialogManager?.showWifiDisconnectedDialog(this, DialogManager.WifiDisconnectListener {
                AppUtils.openWifiSettings(
                    this
                )
            })
        }
    }

    private var searchDialog: Dialog? = null

    /**
     * Opens whenever the view model reports text input focus. The search action on the keyboard
     * and the Send button both send the field's text and leave the dialog open. Only Cancel closes
     * it.
     */
    private fun showSearchDialog() {
        vibrate()
        if (searchDialog != null && searchDialog?.isShowing() == true) {
            searchDialog?.dismiss()
        }
        val context: Context? = appContext
        searchDialog = if (context == null) null else Dialog(context, R.style.ThemeDialog)

        searchDialog?.setContentView(R.layout.dialog_for_search)
        searchDialog?.setCancelable(false)
        val edtDeviceName =
            searchDialog?.findViewById<TextView?>(R.id.edt_device_name)
        if (edtDeviceName != null) {
            // Returning true for the search action marks the event as handled. Any other action
            // returns false, so the default handling still runs.
            edtDeviceName.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    sendTextInput(edtDeviceName.getText().toString())
                    true
                } else {
                    false
                }
            }
        }
        val btnCancel = searchDialog?.findViewById<FrameLayout?>(R.id.btnCancel)
        val btnSend = searchDialog?.findViewById<FrameLayout?>(R.id.btnSend)
        btnSend?.setSelected(true)
        btnCancel?.setSelected(false)
        if (btnCancel != null) {
            // The touch listeners move the selected state between the two buttons and return
            // false, so the click listeners below still receive the tap.
            btnCancel.setOnTouchListener { v, event ->
                btnSend?.setSelected(false)
                btnCancel.setSelected(true)
                false
            }
        }
        if (btnSend != null) {
            btnSend.setOnTouchListener { v, event ->
                btnCancel?.setSelected(false)
                btnSend.setSelected(true)
                false
            }
        }
        if (btnCancel != null) {
            btnCancel.setOnClickListener(View.OnClickListener { v: View? ->
                btnSend?.setSelected(false)
                btnCancel.setSelected(true)
                searchDialog?.dismiss()
            })
        }
        if (btnSend != null) {
            btnSend.setOnClickListener(View.OnClickListener { v: View? ->
                btnCancel?.setSelected(false)
                btnSend.setSelected(true)
                sendTextInput(edtDeviceName?.getText().toString())
            })
        }
        searchDialog?.getWindow()
            ?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        searchDialog?.show()
    }

    private var popupWindow: PopupWindow? = null

    /**
     * Shows a drop-down of five room names under the tapped row. A preset renames the record at
     * once. The custom entry opens a dialog that requires a non-empty name. Any earlier popup is
     * dismissed first.
     */
    private fun showDevicePopup(
        anchor: View?,
        position: Int,
        model: DeviceDetailModel?,
        listener: ItemSelectListener?
    ) {
        if (popupWindow != null) {
            popupWindow?.dismiss()
        }

        val inflater: LayoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_popup, null)
        val rv = view.findViewById<View>(R.id.recycler_popup) as RecyclerView
        rv.setLayoutManager(LinearLayoutManager(appContext))

        val width = getResources().getDimension(R.dimen.popup_dialog_width)
        // The width comes from popup_dialog_width and the height wraps the list. The last argument
        // makes the popup focusable.
        popupWindow = PopupWindow(
            view, width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        val menuList: ArrayList<String> = ArrayList<String>()

        menuList.add(getResources().getString(R.string.str_living_room))
        menuList.add(getResources().getString(R.string.str_bed_room))
        menuList.add(getResources().getString(R.string.str_kitchen))
        menuList.add(getResources().getString(R.string.str_dining_room))
        menuList.add(getResources().getString(R.string.str_custom_name))

        rv.setAdapter(PopupMenuAdapter(appContext, menuList) { holder, menuPosition ->
            var clickText: String = menuList[menuPosition]
            if (model != null) {
                // Any row other than the custom label renames the device straight away to that
                // label.
                if (clickText != getResources().getString(R.string.str_custom_name)) {
                    clickText = menuList[menuPosition]
                    connectWithName(model, clickText, position)
                } else {
                    if (searchDialog != null && searchDialog?.isShowing() == true) {
                        searchDialog?.dismiss()
                    }
                    val context: Context? = appContext
                    searchDialog = if (context == null) null else Dialog(context, R.style.ThemeDialog)
                    searchDialog?.setContentView(R.layout.add_name_custom_dialog)
                    searchDialog?.setCancelable(false)
                    val edtDeviceName =
                        searchDialog?.findViewById<TextView?>(R.id.edt_device_name)
                    val btnCancel = searchDialog?.findViewById<FrameLayout?>(R.id.btnCancel)
                    val btnOk = searchDialog?.findViewById<FrameLayout?>(R.id.btnOk)
                    btnOk?.setSelected(true)
                    btnCancel?.setSelected(false)
                    if (btnCancel != null) {
                        btnCancel.setOnTouchListener { touched, event ->
                            btnOk?.setSelected(false)
                            btnCancel.setSelected(true)
                            false
                        }
                    }
                    if (btnOk != null) {
                        btnOk.setOnTouchListener { touched, event ->
                            btnCancel?.setSelected(false)
                            btnOk.setSelected(true)
                            false
                        }
                    }
                    if (btnCancel != null) {
                        btnCancel.setOnClickListener(View.OnClickListener { clicked: View? ->
                            btnOk?.setSelected(false)
                            btnCancel.setSelected(true)
                            searchDialog?.dismiss()
                        })
                    }
                    if (btnOk != null) {
                        btnOk.setOnClickListener(View.OnClickListener { clicked: View? ->
                            btnCancel?.setSelected(false)
                            btnOk.setSelected(true)
                            // An empty field only shows an error and keeps the dialog open. Any
                            // other text renames the record and closes the dialog.
                            if (edtDeviceName != null && edtDeviceName.getText() != null &&
                                edtDeviceName.getText().isEmpty()
                            ) {
                                edtDeviceName.setError("Enter Device Name.")
                            } else {
                                clickText = edtDeviceName?.getText().toString()
                                connectWithName(model, clickText, position)
                                searchDialog?.dismiss()
                            }
                        })
                    }
                    searchDialog?.getWindow()
                        ?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    searchDialog?.show()
                }
            }
            // The listener gets clickText as it is at this point. For the custom row, that is the
            // custom label itself, because the typed name arrives later. runCatching swallows any
            // exception the listener throws.
            if (listener != null) {
                runCatching { listener.onNameSelected(clickText) }
            }
            popupWindow?.dismiss()
        })
        // Nothing is shown when the row passed a null anchor, though the popup is still built.
        if (popupWindow != null && anchor != null) {
            popupWindow?.showAsDropDown(anchor, 0, 0)
        }
    }

    interface ItemSelectListener {
        fun onNameSelected(name: String)
    }

    @SuppressLint("StaticFieldLeak")
    private fun connectWithName(deviceDetailModel: DeviceDetailModel, name: String, position: Int) {
        deviceDetailModel.setDeviceName(name)
        savedDeviceAdapter?.updateItem(deviceDetailModel, position)
        RenameDeviceTask(deviceDetailModel, name, this).execute()
    }

    override fun onResume() {
        // Each resume reloads both ad slots, registers the network receiver that onPause removes,
        // refreshes the connected-device label, and restarts the reward countdown display.
        super.onResume()
        val intentFilter = IntentFilter()
        loadTopAd()
        loadBottomAd()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        registerReceiver(networkReceiver, intentFilter)
        val currentDevice: ConnectableDevice? = AppState.connectedDevice
        // A device that is set but not connected and no device at all both show not connected.
        // Only a connected device runs DeviceDetailLoader.
        if (currentDevice != null && !currentDevice.isConnected()) {
            (appContext as MainActivity).findViewById<TextView?>(R.id.tv_connected_device_name)
                ?.setText(
                    (appContext as MainActivity).getResources()
                        .getString(R.string.str_device_not_connected)
                )
        } else if (AppState.connectedDevice != null) {
            DeviceDetailLoader().execute()
        } else {
            (appContext as MainActivity).findViewById<TextView?>(R.id.tv_connected_device_name)
                ?.setText(
                    (appContext as MainActivity).getResources()
                        .getString(R.string.str_device_not_connected)
                )
        }
        updateFreeAccessTimer()
    }

    /**
     * WifiStateReceiver calls onWifiConnected and onWifiDisconnected, which rebind or stop
     * discovery as the network changes.
     */
    private val networkReceiver: BroadcastReceiver = WifiStateReceiver()

    // The receivers that onResume registers are unregistered here, so each resume registers them
    // once. The reward receiver is registered only while a reward runs, hence runCatching.
    override fun onPause() {
        super.onPause()
        unregisterReceiver(networkReceiver)
        runCatching { unregisterReceiver(rewardReceiver) }
    }

    /**
     * super is not called, so Back never closes the activity directly. It shows an interstitial,
     * then the exit dialog, and ExitAppDialogCallback handles leaving.
     */
    override fun onBackPressed() {
        AdManager.Companion.showInterstitial(
            this@MainActivity,
            true
        ) { dialogManager?.showExitDialog(this, ExitAppDialogCallback(this)) }
    }

    private val ipv4Regex: String = "(([0-1]?[0-9]{1,2}\\.)|(2[0-4][0-9]\\.)|(25[0-5]\\.)){3}" +
            "(([0-1]?[0-9]{1,2})|(2[0-4][0-9])|(25[0-5]))"

    private val ipv4Pattern: Pattern = Pattern.compile(ipv4Regex)
}
