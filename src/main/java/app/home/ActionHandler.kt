package app.home

/**
 * A tab of ActivityMain that takes the start action. A tab that opens its tool when it attaches
 * keeps the action with [setPendingAction]; one that acts at once implements [handleAction].
 */
interface ActionHandler {
    fun setPendingAction(action: NotificationAction) = handleAction(action)

    fun handleAction(action: NotificationAction) {}
}
