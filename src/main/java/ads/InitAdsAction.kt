/*
 * Asks the view model's repository to initialize the ad library for the application, returning
 * null when no repository is set.
 */
package ads

import android.app.Application
import logging.AppLogger

internal fun InitAdsAction(viewModel: AdViewModel, application: Application): Unit? {
    AppLogger.tag("AdsModule").log("AdViewModel: init: 2")
    return viewModel.repository?.initAdLibrary(application)
}
