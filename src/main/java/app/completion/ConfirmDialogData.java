package app.completion;

import com.beltarix.pro.fragmentWrapper.OopsExitModalData;

/**
 * The exit-confirmation content of OopsExitModal: message, button titles and message type.
 */
public class ConfirmDialogData extends OopsExitModalData {

    public ConfirmDialogData(String message, String okButtonTitle, String cancelButtonTitle, int messageType) {
        super(message, okButtonTitle, cancelButtonTitle, messageType);
    }
}
