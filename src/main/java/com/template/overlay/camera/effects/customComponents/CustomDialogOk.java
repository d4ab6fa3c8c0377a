/*
 * A one-button alert for plain notices; it has no callback, so closing it changes nothing else.
 */
package com.template.overlay.camera.effects.customComponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message with an OK button that closes it.
 */
public class CustomDialogOk extends AlertDialog {

    public CustomDialogOk(Activity activity, String message) {
        super(activity);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
