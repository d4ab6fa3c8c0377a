/*
 * Feeds the skins grid with one ImageView cell per skin, reusing recycled cells and resetting only
 * their image for each position.
 */
package com.template.overlay.camera.effects.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.template.overlay.camera.effects.R;

/**
 * Grid of the NumOfSkins skins. Cell n shows the drawable "skin(n+1)".
 */
public class GalleryGridViewAdapter extends BaseAdapter {
    private final Context context;
    private final int numOfSkins;

    public GalleryGridViewAdapter(Context context) {
        this.context = context;
        // Parsed once, at construction; a value that is not a whole number throws
        // NumberFormatException here.
        numOfSkins = Integer.parseInt(context.getString(R.string.NumOfSkins));
    }

    @Override
    public int getCount() {
        return numOfSkins;
    }

    @Override
    public Object getItem(int position) {
        // There are no item objects: callers work from the position alone, which getItemId also
        // returns as the id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // Only a new cell gets its size, scale type and background; a recycled one keeps them and
        // gets just a new image.
        if (imageView == null) {
            imageView = new ImageView(context);
            // 160 dp in pixels, e.g. 320 px at density 2.0; the cast drops any fraction.
            int height = (int) (160 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(0xFF9E9E9E);
        }
        // getIdentifier returns 0 when no drawable has that name, so the count and the drawables
        // must stay in step.
        imageView.setImageResource(context.getResources().getIdentifier("skin" + (position + 1), "drawable", context.getPackageName()));
        return imageView;
    }
}
