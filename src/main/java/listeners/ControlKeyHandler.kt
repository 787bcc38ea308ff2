/*
 * Passes a key code to the shared sendKey, which looks up and sends its command.
 */
package listeners

/** Sends the control keys (codes 14 to 21) to the connected TV. */
class ControlKeyHandler {
    fun handle(code: Int) {
        sendKey(code)
    }
}
