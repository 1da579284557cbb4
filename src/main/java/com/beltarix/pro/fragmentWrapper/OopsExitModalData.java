/*
 * An immutable holder for the same four values OopsExitModal reads from its arguments: message, OK
 * and Cancel titles, and message type.
 */
package com.beltarix.pro.fragmentWrapper;

public class OopsExitModalData {

    public final String message;
    public final String okButtonTitle;
    public final String cancelButtonTitle;
    public final int messageType;

    public OopsExitModalData(String message, String okButtonTitle, String cancelButtonTitle, int messageType){
        this.message = message;
        this.okButtonTitle = okButtonTitle;
        this.cancelButtonTitle = cancelButtonTitle;
        this.messageType = messageType;
    }

}
