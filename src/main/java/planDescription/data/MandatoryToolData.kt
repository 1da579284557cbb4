package planDescription.data

/**
 * One mandatory task of the plan day: its action id (task types 1 to 5 pick the icon), title,
 * coin reward, button text and whether it is done.
 */
data class MandatoryToolData(
    val actionId: Int,
    val title: String,
    val coins: Int,
    val actionText: String,
    val isCompleted: Boolean,
)
