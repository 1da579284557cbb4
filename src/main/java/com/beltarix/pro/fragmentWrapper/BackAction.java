/*
 * Two back-navigation modes; by declaration order, POP_MAIN is ordinal 0 and POP_BACK is ordinal
 * 1.
 */
package com.beltarix.pro.fragmentWrapper;

public enum BackAction {
    POP_MAIN,
    POP_BACK,
}
