package com.norlatix.common.error;

/**
 * A server error that the screen shows as a dialog, with the dialog's message and data.
 */
public class ErrorDialogException extends ErrorCodeException {
    private final String dialogMessage;

    public ErrorDialogException(int errorCode, String dialogMessage, Object dialogData) {
        // The dialog message doubles as the error description, so getErrorDesc and
        // getDialogMessage return the same text.
        super(errorCode, dialogMessage, dialogData);
        this.dialogMessage = dialogMessage;
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public Object getDialogData() {
        return getErrorData();
    }
}
