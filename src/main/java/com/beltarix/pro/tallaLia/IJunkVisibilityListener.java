/*
 * Callback Junk uses to report whether its row should be visible.
 */
package com.beltarix.pro.tallaLia;

interface IJunkVisibilityListener {

    void onVisibilityChanged(final boolean isVisible);

}
