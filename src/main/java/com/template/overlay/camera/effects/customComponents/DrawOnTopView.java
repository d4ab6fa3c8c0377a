/*
 * Holds one skin bitmap fixed at construction and repaints it stretched to the view's bounds on
 * every draw.
 */
package com.template.overlay.camera.effects.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws the current skin over the camera preview. modeApp 0, the only mode shipped, stretches the
 * skin over the whole view.
 */
public class DrawOnTopView extends View {
    private final Bitmap skin;

    public DrawOnTopView(Context context, Bitmap skin, int modeApp) {
        super(context);
        this.skin = skin;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null source takes the whole skin; e.g. a 100x200 skin in a 300x300 view is scaled 3x
        // wide and 1.5x tall.
        canvas.drawBitmap(skin, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }
}
