/*
 * Acts as the start screen: checks storage and camera runtime permissions, routes the camera,
 * gallery and more-apps buttons, and drives an ad-backed start sequence. A countdown of
 * loading_time_ms fades the loading overlay unless a start interstitial loads first and is shown.
 * onPause pauses that countdown; if the start phase is still open on return, a one-second second
 * timer replaces it and shows any interstitial kept in mProviderManager. A native ad is rebuilt
 * into NativeHolder on every resume and whenever the ad library reports one ready. Back tries an
 * exit interstitial before finishing.
 */
package com.template.overlay.camera.effects;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.template.overlay.camera.effects.customComponents.CountDownTimer;
import com.template.overlay.camera.effects.promotion.PromoWall;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;
import com.wang.avi.AVLoadingIndicatorView;

public class HomeActivity extends WAMSActivity implements View.OnClickListener {
    private static final int MODE_CAMERA = 0;
    private static final int MODE_GALLERY = 1;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults and permissions at indexes 0 to
     * 2 in this order.
     */
    private static String[] PERMISSION_LIST = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private static int PERMISSION_REQUEST = 0;
    /**
     * True once all three permissions are held (or always before API 23); gates the camera and
     * gallery buttons.
     */
    private boolean appIsUsable;
    /**
     * Remembers which button started a permission request so a full grant continues straight to
     * that screen.
     */
    private int MODE_SELECTED = MODE_CAMERA;
    private RelativeLayout BannerLayout, NativeHolder;
    public static boolean finish = false;
    public static Display display;
    ImageLoader imageLoader;
    /**
     * mCountDownTimer times the initial loading period; mCountDownTimerSecond is the one-second
     * delay used when returning during the start phase.
     */
    CountDownTimer mCountDownTimer, mCountDownTimerSecond = null;
    /**
     * Start interstitial kept for later when it loaded while the activity was out of focus or the
     * start phase had ended.
     */
    ProviderManager mProviderManager;
    /**
     * True until the start phase ends, either by a timer finishing or by the start interstitial
     * being shown.
     */
    boolean showAppStart = true;
    /**
     * Set once onPause has paused the main timer, letting onResume tell the first resume from a
     * return.
     */
    boolean resumeCounter = false;
    /**
     * True between onResume and onPause; a start interstitial is shown immediately only while this
     * holds.
     */
    boolean inFocus = true;
    NativeAd nativeAd;
    ImageView ppBtnI;
    RelativeLayout loadingHolder;
    AVLoadingIndicatorView avi;

    /**
     * If the system says a rationale is due for any of the three permissions, a dialog explains
     * first and its Ok button asks; otherwise the request goes out directly.
     */
    private void requestPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, Manifest.permission.CAMERA)
                ) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.permission_have_to));
            adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(HomeActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            AlertDialog dialogA = adb.create();
            dialogA.show();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // A three-entry result with any denial makes the app unusable; a result of another
            // length, such as an empty array, matches neither branch and changes nothing.
            if (grantResults.length == 3 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED || grantResults[2] == PackageManager.PERMISSION_DENIED)) {
                appIsUsable = false;
                // No rationale for any of the three after a denial means the system will not ask
                // again, so the dialog offers the app's settings page as the only way to grant.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])
                        ) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.permission_have_to));
                    adb.setNegativeButton("Settings", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The "package:" URI points the settings screen at this app's details
                            // page.
                            settingsIntent.setData(Uri.parse("package:" + HomeActivity.this.getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(settingsIntent);
                        }
                    });
                    adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialogA = adb.create();
                    dialogA.show();
                }
            } else if (grantResults.length == 3 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED || grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                Log.v("PERMISSION_TEST", "wams instantiate 1");
                appIsUsable = true;
                if(MODE_SELECTED==MODE_CAMERA){
                    openCamera();
                } else if(MODE_SELECTED==MODE_GALLERY){
                    openGalleryForImage();
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        NativeHolder = (RelativeLayout) findViewById(R.id.main_native_ad_holder);
        // The ad library is set up first; the ready callbacks further down fill the banner, native
        // and start-interstitial slots.
        WAMS.getInstance().init(this, this, this);

        WAMS.getInstance().setShowLog(true);

        // Before API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                appIsUsable = true;
            } else {
                appIsUsable = false;
            }
        } else {
            appIsUsable = true;
        }



        ppBtnI = (ImageView) findViewById(R.id.btn_pp_i);
        ppBtnI.setOnClickListener(this);
        // The getColor overload taking a theme exists from API 23; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ppBtnI.setColorFilter(getResources().getColor(R.color.pp_i_color, null));
        }else{
            ppBtnI.setColorFilter(getResources().getColor(R.color.pp_i_color));
        }

        findViewById(R.id.button_gallery).setOnClickListener(this);
        findViewById(R.id.button_camera).setOnClickListener(this);
        findViewById(R.id.button_more_apps).setOnClickListener(this);

        // has_more_apps must hold an integer: 0 hides the button, 1 opens PromoWall and 2 opens
        // the channel link in onClick.
        if (Integer.parseInt(getString(R.string.has_more_apps)) == 0) {
            findViewById(R.id.button_more_apps).setVisibility(View.GONE);
        } else {
            findViewById(R.id.button_more_apps).setVisibility(View.VISIBLE);
        }

        // Kept in a public static field so it can be read outside this activity.
        display = getWindowManager().getDefaultDisplay();
        BannerLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
        // The image loader must be ready before onResume calls createNativeAd, which uses it for
        // the ad icon.
        initImageLoader();

        initLoading();

    }

    private void initLoading(){
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        avi.show();
        loadingHolder = (RelativeLayout) findViewById(R.id.loading_holder);
        // Starts at once and ticks every second; on finish it closes the start phase and fades the
        // overlay over 500 ms, then sets it GONE so it no longer covers the buttons.
        mCountDownTimer = new CountDownTimer(Integer.parseInt(getString(R.string.loading_time_ms)), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                showAppStart = false;
                avi.hide();
                loadingHolder.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        loadingHolder.setVisibility(View.GONE);
                    }
                });
                Log.e("TICK", "FINISH");
            }

        }.start();

        // Built but not started; onResume starts it on a return during the start phase. When it
        // ends it shows a stored start interstitial, or just hides the overlay if none arrived.
        mCountDownTimerSecond = new CountDownTimer(1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                avi.hide();
                if (mProviderManager != null) {
                    WAMS.getInstance().showInterstitialAtStart(HomeActivity.this, HomeActivity.this, mProviderManager);
                } else {
                    loadingHolder.setVisibility(View.GONE);
                }
                showAppStart = false;
            }
        };
    }

    private void initImageLoader(){
        // RGB_565 uses 2 bytes per pixel instead of 4, halving bitmap memory; the weak memory
        // cache lets the garbage collector reclaim cached images.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache());

        ImageLoaderConfiguration config = builder.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }


    private void openCamera() {
        if (hasCamera(this)) {
            startActivity(CameraActivity.class);
        } else {
            Toast.makeText(this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA reports a back-facing camera, so a device with only a front camera gets
        // the toast.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    private void openGalleryForImage() {
        startActivity(GalleryActivity.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pp_i:
                AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                alertDialog.setTitle("Read our privacy policy on this link");
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Open Link", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://privacy-policy.example/privacy-policy"));
                        startActivity(linkIntent);
                    }
                });
                alertDialog.show();
                break;
            case R.id.button_gallery:
                // With permissions held the screen opens now; otherwise the mode is stored and the
                // grant path in onRequestPermissionsResult opens it.
                if (appIsUsable) {
                    openGalleryForImage();
                } else {
                    MODE_SELECTED=MODE_GALLERY;
                    requestPermissions();
                }
                break;

            case R.id.button_camera:
                if (appIsUsable) {
                    openCamera();
                } else {
                    MODE_SELECTED=MODE_CAMERA;
                    requestPermissions();
                }
                break;

            case R.id.button_more_apps:
                // The resource is parsed again on each click; values other than 1 and 2 do
                // nothing.
                if(Integer.parseInt(getString(R.string.has_more_apps))==1){
                    Intent more = new Intent(HomeActivity.this, PromoWall.class);
                    startActivity(more);
                } else if (Integer.parseInt(getString(R.string.has_more_apps))==2) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_channel)));
                    startActivity(intent);
                }
                break;


            default:
                break;
        }
    }

    /**
     * Private overload taking a class, distinct from the framework's startActivity(Intent).
     */
    private void startActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    @Override
    public void onWAMSReady(boolean status) {
    }

    @Override
    public void onWAMSBannerReady(String providerName) {
        View bannerView = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (bannerView != null) {
            BannerLayout.removeAllViews();
            BannerLayout.addView(bannerView);
        }
    }

    @Override
    public void onBackPressed() {
        // If the exit interstitial is shown, finishing waits for onInterstitialClose with the Exit
        // id; if not, the library and the activity finish now.
        if(!WAMS.getInstance().showInterstitial(this, getString(R.string.Exit), this)){
            WAMS.getInstance().finish();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the native ad from the last one received; with none yet, the holder is made
        // invisible.
        createNativeAd(nativeAd);
        Log.e("TAG", "On Resume");
        Log.e("TAG", "resumeCounter: " + resumeCounter);
        Log.e("TAG", "showAppStart: " + showAppStart);
        inFocus = true;

        // resumeCounter is false on the first resume after onCreate, so nothing starts then.
        // Example: leave at 2 s of a 5 s load and come back; the main timer is cancelled and about
        // 1 s later a stored interstitial shows or the overlay hides.
        if (showAppStart && resumeCounter) {
            Log.e("TAG", "Second Counter Started");
            mCountDownTimer.cancel();
            mCountDownTimerSecond.start();
        } else {
            if (mCountDownTimer != null && resumeCounter) {
                // Outside the start phase, the paused main timer is resumed instead.
                mCountDownTimer.resume();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        inFocus = false;
        Log.e("TAG", "On Pause");
        // Pausing the main timer stops the overlay fading while the user is away; the flag tells
        // onResume to take over.
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;
        }
    }

    @Override
    public void onInterstitialClose(String interstitialActionId) {
        // Closing the start ad hides the overlay; closing the exit ad finishes the library and the
        // activity; other ids are ignored.
        if (interstitialActionId.equalsIgnoreCase(getString(R.string.Start))) {
            loadingHolder.setVisibility(View.GONE);
        } else if (interstitialActionId.equalsIgnoreCase(getString(R.string.Exit))) {
            WAMS.getInstance().finish();
            System.gc();
            Runtime.getRuntime().gc();
            finish();
        }
    }

    @Override
    public void onAppStartReady(boolean status) {
        if (status) {
            // The loaded start interstitial arrives in onAppStartLoaded.
            WAMS.getInstance().loadInterstitialAtStart(this, this);
        }
    }

    @Override
    public void onAppStartLoaded(int slotId, ProviderManager providerManager) {
        // Shown at once only while the start phase is open and the activity is visible; cancelling
        // the main timer stops its onFinish from running later. Otherwise the provider is kept for
        // the second timer.
        if (showAppStart && inFocus) {
            avi.hide();
            WAMS.getInstance().showInterstitialAtStart(this, this, providerManager);
            mCountDownTimer.cancel();
            showAppStart = false;
        } else {
            mProviderManager = providerManager;
        }

    }

    @Override
    public void onAppStartAllFailed() {
    }


    @Override
    public void onWAMSNativeReady(String providerName) {
        Log.v("NATIVE_TEST", "native ready");
        // Stored in the field so each onResume can rebuild the ad.
        nativeAd = WAMS.getInstance().getNativeAd(HomeActivity.this, getString(R.string.Native));
        createNativeAd(nativeAd);
    }

    private void createNativeAd(NativeAd nativeAd) {
        // Both the ad and its holder are needed; otherwise the holder is made invisible but keeps
        // its space in the layout.
        if (nativeAd != null && NativeHolder != null) {
            RelativeLayout _nativeContainer;

            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; it is attached to NativeHolder at the end.
            _nativeContainer = (RelativeLayout) inflater.inflate(R.layout.main_native_ad, null);

            ImageView nativeIcon = (ImageView) _nativeContainer.findViewById(R.id.main_native_icon);
            // An icon that fails to load is only logged, so the title and button are still filled.
            try {
                imageLoader.displayImage(nativeAd.getAdIcon().getUrl(), nativeIcon);
            } catch (Exception e) {
                Log.e("NATIVE_TEST", "Can not load ad icon for error: " + e.toString());
            }


            TextView nativeText = (TextView) _nativeContainer.findViewById(R.id.main_native_title);
            String titleText = nativeAd.getAdTitle();

            // Titles longer than 30 characters are cut to 27 plus "...", 30 in total; a
            // 40-character title keeps its first 27.
            if (titleText.length() > 30) {
                titleText = titleText.substring(0, 27) + "...";
            }

            nativeText.setText(titleText);
            TextView nativeButton = (TextView) _nativeContainer.findViewById(R.id.main_native_cta_text);
            String buttonText = nativeAd.getAdCallToAction();

            // Same rule for the button: over 25 characters becomes 22 plus "...".
            if (buttonText.length() > 25) {
                buttonText = buttonText.substring(0, 22) + "...";
            }

            nativeButton.setText(buttonText);

            RelativeLayout nativeAdClick = (RelativeLayout) _nativeContainer.findViewById(R.id.main_native_click);

            // Registers the clickable area with the ad so taps on it are handled as ad clicks.
            nativeAd.registerViewForInteraction(nativeAdClick);

            // The AdChoices icon goes into its own holder, replacing any earlier one.
            View nativeChoiseView = new AdChoicesView(this, nativeAd, true);
            RelativeLayout chView = (RelativeLayout) _nativeContainer.findViewById(R.id.choise_holder);
            if (nativeChoiseView != null) {
                chView.removeAllViews();
                chView.addView(nativeChoiseView);
            }

            if (NativeHolder != null) {
                Log.v("NATIVE_TEST", "fill holder");
            } else {
                Log.v("NATIVE_TEST", "no holder");
            }
            // Clearing the holder first keeps repeated calls, one per resume, from stacking copies
            // of the ad.
            NativeHolder.removeAllViews();
            NativeHolder.setVisibility(View.VISIBLE);
            NativeHolder.addView(_nativeContainer);

        } else {
            if (NativeHolder != null) {
                NativeHolder.setVisibility(View.INVISIBLE);
            }
            Log.v("NATIVE_TEST", "object NOT received");
        }
    }
}
