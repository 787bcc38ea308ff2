/*
 * Hosts a sliding media panel binding as each screen's root and places subclass layouts in a frame
 * inside it. onCreate must run first, because the layout-id setContentView finds that frame,
 * through the view cache, only after the binding's root is installed. Back presses act on the
 * panel instead of the activity.
 */
package com.tv.casting.samsung.screenmirroring.activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.tv.casting.samsung.screenmirroring.service.ConnectionService
import com.tv.casting.samsung.screenmirroring.utils.AppUtils
import ids.ViewIds
import panel.ActivityMediaBinding

open class BaseActivity : AppCompatActivity() {

    // Looks a view up once and remembers it for later calls
    fun findCachedView(id: Int): View? {
        // Only lookups that find a view are stored, so a missing id is searched again on each
        // call.
        if (!viewCache.containsKey(id)) {
            val view = findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return viewCache[id]
    }
    var viewCache = mutableMapOf<Int, View>()
    private var panelController: ActivityMediaBinding? = null
    private var hostContext: Context? = null
    private var contentFrame: FrameLayout? = null
    private var contentFrameRef: FrameLayout? = null

    fun getPanelController() = panelController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostContext = this
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        panelController = ActivityMediaBinding(this)
        // This passes a View, so it reaches the platform overload rather than the layout-id
        // override below.
        setContentView(panelController?.root)
    }

    override fun setContentView(layoutResId: Int) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val frame = findCachedView(ViewIds.CONTENT_FRAME) as FrameLayout?
        contentFrame = frame; contentFrameRef = contentFrame
        // Clearing first makes repeated calls replace the layout rather than stack them; with no
        // frame found, nothing is shown.
        if (frame != null) { frame.removeAllViews(); frame.addView(inflater.inflate(layoutResId, null)) }
    }

    override fun onBackPressed() {
        if (panelController?.slidingPanel?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            // The expanded panel stays open while the connection service is running
            if (AppUtils.isServiceRunning(hostContext, ConnectionService::class.java)) return
            panelController?.slidingPanel?.panelState = SlidingUpPanelLayout.PanelState.HIDDEN
        } else panelController?.hidePanel(false)
    }
}
