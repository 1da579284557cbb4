package app.cleanup3

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.dayplan.AppRepository
import app.dayplan.DayListRepository
import app.dayplan.NDaysPlanDao
import app.dayplan.TotalInfoDao

/**
 * Builds the plan's view model on the plan database's DAOs.
 */
class PlanDetailViewModelFactory(
    private val totalInfoDao: TotalInfoDao,
    private val nDaysPlanDao: NDaysPlanDao,
    private val appRepository: AppRepository,
    private val dayListRepository: DayListRepository
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        InteractionWithNDaysDBVM(totalInfoDao, nDaysPlanDao, appRepository, dayListRepository) as T
}
