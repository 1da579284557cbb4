/*
 * Closed set of messenger kinds, each kind a singleton object.
 */
package app.alltools

sealed class MessengerType {
    object Telegram : MessengerType()
    object WhatsApp : MessengerType()
}
