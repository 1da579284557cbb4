/*
 * Exit outcomes; SharedExitViewModel sends ordinals, so RESULT_CANCELED is 0 and RESULT_OK is 1.
 */
package com.beltarix.pro.ViewModels;

public enum ResultCodes {
    RESULT_CANCELED,
    RESULT_OK
}
