/*
 * Public callback that receives one text value through onTextChanged.
 */
package com.beltarix.pro.tallaLia;

public interface IJunkScanningProcessTxtListener {

    void onTextChanged(final String text);

}
