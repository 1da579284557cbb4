package planDescription

import androidx.lifecycle.ViewModel

/**
 * Has no body, so instances carry only the behavior inherited from ViewModel.
 */
class PlanDescriptionModule : ViewModel()
