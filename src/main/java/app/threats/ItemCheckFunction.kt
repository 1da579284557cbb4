package app.threats

import com.beltarix.pro.favouriteTools.threatsChecker.data.AppThreatData

/**
 * Lambda function class for handling item check clicks
 */
private class ItemCheckFunction(private val receiver: ThreatsAppManagerFragment) : Function1<AppThreatData, Unit> {
    override fun invoke(appThreatData: AppThreatData) {
        // Every item click is passed straight to the fragment without filtering.
        receiver.itemCheckBtnClick(appThreatData)
    }
}
