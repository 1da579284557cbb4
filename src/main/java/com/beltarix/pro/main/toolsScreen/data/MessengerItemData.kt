/*
 * Immutable pair of an integer id and a MessengerType, kept through code shrinking.
 */
package com.beltarix.pro.main.toolsScreen.data

import androidx.annotation.Keep
import app.alltools.MessengerType

@Keep
data class MessengerItemData(val id: Int, val type: MessengerType)
