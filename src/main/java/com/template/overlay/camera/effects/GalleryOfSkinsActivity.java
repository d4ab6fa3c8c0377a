/*
 * Shows a full-screen grid of skins and hands the tapped one back through static fields, then
 * closes. The "activity" extra read at start decides which screen's fields are set: CameraActivity
 * when it equals "camera", otherwise PhotoShowActivity. The banner slot is filled only when the ad
 * library reports a banner ready.
 */
package com.template.overlay.camera.effects;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.template.overlay.camera.effects.adapters.GalleryGridViewAdapter;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

public class GalleryOfSkinsActivity extends WAMSActivity implements AdapterView.OnItemClickListener {
    private GridView galleryOfSkins;
    String activityName;
    private RelativeLayout BannerLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.gallery_of_skins_activity);
        // Read once here and compared in onItemClick; any value other than "camera" routes the
        // choice to PhotoShowActivity.
        activityName=getIntent().getStringExtra("activity");

        galleryOfSkins = (GridView)findViewById(R.id.galleryGridView);
        galleryOfSkins.setAdapter(new GalleryGridViewAdapter(this));
        galleryOfSkins.setOnItemClickListener(this);

        BannerLayout = (RelativeLayout) findViewById(R.id.adsdkContent);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        if(activityName.equals("camera")) {
            // Skin ids are one-based: grid position 0 becomes id 1, position 4 becomes id 5.
            CameraActivity.currentIdSkin = position + 1;
            CameraActivity.skinSelectedFromGallery=true;
        } else {
            PhotoShowActivity.currentIdSkin = position + 1;
            // Choosing a new skin resets photoSaved, so PhotoShowActivity treats the photo as not
            // yet saved with this skin.
            if (PhotoShowActivity.photoSaved) {
                PhotoShowActivity.photoSaved = false;
            }
            PhotoShowActivity.skinSelectedFromGallery=true;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back sets CameraActivity's flag without changing any currentIdSkin, so the skin id stays
        // as it was.
        CameraActivity.skinSelectedFromGallery=true;
        System.gc();
        finish();
    }

    @Override
    public void onAppStartReady(boolean status) {

    }

    @Override
    public void onAppStartLoaded(int slotId, ProviderManager providerManager) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onWAMSBannerReady(String providerName) {
        // Replaces whatever the banner holder showed; a null view leaves the holder untouched.
        View bannerView = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (bannerView != null) {
            BannerLayout.removeAllViews();
            BannerLayout.addView(bannerView);
        }
    }
}
