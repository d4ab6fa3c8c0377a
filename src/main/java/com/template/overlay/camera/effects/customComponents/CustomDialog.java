/*
 * Builds the discard confirmation that PhotoShowActivity shows on back.
 */
package com.template.overlay.camera.effects.customComponents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.template.overlay.camera.effects.PhotoShowActivity;
import com.template.overlay.camera.effects.R;

/**
 * Asks before an unsaved photo is discarded. Yes marks the photo discarded and lets the activity's
 * onBackPressed discard it and close; No only closes the dialog.
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(final Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.discard_photo));
        setButton(BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before onBackPressed is called so the back handler sees the choice; the flag
                // is static and stays set until something clears it.
                PhotoShowActivity.discarded = true;
                activity.onBackPressed();
            }
        });
        setButton(BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaves the flag untouched and the photo screen open.
                dialog.dismiss();
            }
        });
    }
}
