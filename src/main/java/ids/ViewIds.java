/*
 * Gathers view ids from several layouts into named constants so code outside those screens can
 * refer to them through one class. The private constructor means it is never instantiated. Each
 * field copies an R.id value, so removing or renaming one of these ids in its layout stops this
 * class from compiling.
 */
package ids;

import com.tv.casting.samsung.screenmirroring.R;

/**
 * View ids looked up by name from code outside the screens' own classes.
 */
public final class ViewIds {
    private ViewIds() {
    }

    /** activity_main_new. */
    public static final int responseIconFirst = R.id.imgPower;
    public static final int responseIconSecond = R.id.imgPowerOn;
    public static final int deviceNameText = R.id.tv_connected_device_name;
    public static final int savedDevicesTitle = R.id.tvEdit;
    public static final int emptyDevicesLayout = R.id.layoutNoDevice;
    public static final int overlayLayout = R.id.layout_custom;

    /** layout_media_panel: the frame BaseActivity.setContentView fills. */
    public static final int CONTENT_FRAME = R.id.content_frame;

    /** fragment_content. */
    public static final int gridView = R.id.gridView;
    /** fragment_screen_mirror. */
    public static final int screenMirrorLayout = R.id.screenMirrorLayout;

    /** permission_activity. */
    public static final int shimmerLayout = R.id.shimmerLayout;
    public static final int myTemplate = R.id.myTemplate;
    public static final int permissionButton = R.id.permissionButton;
}
