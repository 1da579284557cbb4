/*
 * Holds the string resource ids and CardToolType that together describe one card tool entry.
 */
package com.beltarix.pro.viewModels.data

import androidx.annotation.Keep
import androidx.annotation.StringRes
import app.home.CardToolModels.CardToolType

@Keep
data class CardToolData(
    @StringRes val text: Int,
    @StringRes val description: Int,
    @StringRes val buttonText: Int,
    val type: CardToolType
)
