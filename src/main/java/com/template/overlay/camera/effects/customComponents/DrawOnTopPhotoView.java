/*
 * Inherits all its drawing from DrawOnTopView unchanged; it differs only in its type, which the
 * photo screen uses.
 */
package com.template.overlay.camera.effects.customComponents;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Draws the current skin over the photo area, the way DrawOnTopView does over the preview.
 */
public class DrawOnTopPhotoView extends DrawOnTopView {

    public DrawOnTopPhotoView(Context context, Bitmap skin, int modeApp) {
        super(context, skin, modeApp);
    }
}
