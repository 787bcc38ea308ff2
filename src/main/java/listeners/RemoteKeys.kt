/*
 * Maps each remote key code to a TV command and sends it to the device that AppState holds as
 * connected. Both key handlers delegate here, so this table is the single place that decides what
 * each code does.
 */
package listeners

import com.castsdk.service.capability.Command
import com.tv.casting.samsung.screenmirroring.utils.AppState
import com.tv.casting.samsung.screenmirroring.utils.AppUtils

/**
 * The remote's key codes (ButtonKeyEvent.value) and the TV command each sends. 14 to 21 are the
 * control keys (ControlKeyHandler), the others TV keys (TvKeyHandler).
 */
internal val REMOTE_KEYS: Map<Int, Command> = mapOf(
    0 to Command.KEY_POWER, 1 to Command.VOLUME_UP, 2 to Command.VOLUME_DOWN, 3 to Command.MUTE,
    4 to Command.CHANNEL_UP, 5 to Command.CHANNEL_DOWN, 6 to Command.HOME, 7 to Command.MENU,
    8 to Command.SOURCE, 9 to Command.INFO, 10 to Command.PLAY, 11 to Command.PAUSE,
    12 to Command.REWIND, 13 to Command.FAST_FORWARD,
    14 to Command.UP, 15 to Command.DOWN, 16 to Command.LEFT, 17 to Command.RIGHT,
    18 to Command.ENTER, 19 to Command.BACK, 20 to Command.EXIT, 21 to Command.GUIDE
)

/** Sends the code's command to the connected TV's key control. */
internal fun sendKey(code: Int) {
    // A code outside 0 to 21 has no entry; it is logged and nothing is sent.
    val command = REMOTE_KEYS[code]
    if (command == null) {
        AppUtils.log("RemoteKeys", "no TV command for key $code")
        return
    }
    // With no connected device, or no key control from it, the ?. chain stops and nothing is sent.
    AppState.connectedDevice?.getKeyControl()?.sendKeyCode(command)
}
