/*
 * Callback taking two byte counts: Junk passes old and new totals, or a before/after pair.
 */
package com.beltarix.pro.tallaLia;

interface IJunkSizeListener {

    void onSizeEvent(final long oldSize, final long newSize);

}
