/*
 * Passes a key code to the shared sendKey; this handler does not check the code's range.
 */
package listeners

/** Sends the TV keys (every code but 14 to 21) to the connected TV. */
class TvKeyHandler {
    fun handle(code: Int) {
        sendKey(code)
    }
}
