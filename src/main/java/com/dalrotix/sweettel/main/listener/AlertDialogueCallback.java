/*
 * Callback for a dialog's OK press, given that dialog's type string.
 */
package com.dalrotix.sweettel.main.listener;

public interface AlertDialogueCallback {

    void AlertDialogueOkPressed(String dialogType);
}
