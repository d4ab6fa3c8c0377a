/*
 * Runs a full-screen portrait camera screen that lays a chosen overlay image ("skin") over a live
 * camera preview. The user can step through skins, switch cameras, open a skin gallery and take a
 * photo. onCreate checks three runtime permissions and only then builds the screen in
 * initActivity, which calls init to create the preview and buttons before stacking them. onResume
 * reopens the camera each time and onPause releases it. The camera id, skin number and click lock
 * live in static fields, so they outlive a single instance. A saved photo opens the preview
 * screen, and back goes through an interstitial before finishing.
 */
package com.template.overlay.camera.effects;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.template.overlay.camera.effects.customComponents.CameraPreview;
import com.template.overlay.camera.effects.customComponents.DrawOnTopView;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

public class CameraActivity extends WAMSActivity implements View.OnClickListener, PhotoHandler.PhotoSavedListener {

    public static Display display;
    /**
     * Id passed to Camera.open. 0 is treated as the back camera, and swapCamera switches between 0
     * and the first front-facing id. It survives recreation until onPause resets it on finish.
     */
    public static int currentCameraId = 0;
    /**
     * Holds the open Camera in its camera field, which every open and release in this class
     * replaces.
     */
    public static CameraPreview cameraPreview;
    public static ProgressDialog pDialog;
    public static InterstitialAd interstitial;
    /**
     * currentIdSkin is 1-based and wraps within 1..NumOfSkins. It forms the drawable name
     * "skin"+n, so 3 loads drawable skin3.
     */
    static int currentIdSkin = 1,
            width,
            height,
            canvasHeight,
            canvasWidth;
    public static float scaleFactor = 1f, scaleFactorX = 1f, scaleFactorY = 1f, scaleFactorW = 1f, scaleFactorH = 1f;
    public static int NumOfSkins;
    public static String photoPath = null;
    /**
     * Read by cameraResume; when true, resuming restarts the camera and rebuilds the overlay for
     * the current skin.
     */
    public static boolean skinSelectedFromGallery = false;
    public static boolean inPreview;
    /**
     * Set when a capture starts so repeated taps call takePicture only once. initActivity and a
     * successful onResume clear it.
     */
    public static boolean lockedClick = false;
    public static boolean finishingMark = false;
    public static int modeApp = 0;
    public CameraActivity activity;
    public RelativeLayout MainRelLay;
    AdRequest adRequest;
    LinearLayout buttonsLayer, captureControlLinearLayout;
    public RelativeLayout cameraPreviewLayout;
    /**
     * Display density, multiplied up on larger screens in initActivity.
     */
    static float Scale;
    static DrawOnTopView skinDrawOnTopView;
    private ImageView swapCameraImageView, openGalleryImageView, nextImageView, prevImageView;
    /**
     * Decoded overlay for the current skin, replaced on every skin change.
     */
    static Bitmap bitmap, bitmap1;
    LayoutInflater inflater = null;
    boolean finish = false;

    /**
     * Requested together in this order; onRequestPermissionsResult indexes grantResults 0..2
     * against it.
     */
    private static String[] PERMISSION_LIST = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Request code 0, matched in onRequestPermissionsResult so only results of this request are
     * handled.
     */
    private static int PERMISSION_REQUEST = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Below API 23 permissions are granted at install, so the screen is built at once. From 23
        // on, all three must already be granted; otherwise they are requested and the screen is
        // built from the result callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                initActivity();

            } else {
                requestPermissions();
            }

        } else {
            initActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST) {
            // Only a three-entry result is examined. An empty result, as Android returns for an
            // interrupted request, falls through both branches and builds nothing.
            if (grantResults.length == 3 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED || grantResults[2] == PackageManager.PERMISSION_DENIED)) {

                // If the rationale flag is false for all three after a denial, the system prompt
                // will no longer appear, so it is not asked again. The dialog then offers the app's
                // settings page instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(CameraActivity.this, permissions[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(CameraActivity.this, permissions[1]) && !ActivityCompat.shouldShowRequestPermissionRationale(CameraActivity.this, permissions[2])) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.permission_have_to));
                    // Opens this app's details page in system settings. NO_HISTORY and
                    // EXCLUDE_FROM_RECENTS keep that page out of the back stack and the recents
                    // list.
                    adb.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingsIntent = new Intent();
                            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            settingsIntent.setData(Uri.parse("package:" + CameraActivity.this.getPackageName()));
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            CameraActivity.this.startActivity(settingsIntent);
                        }
                    });
                    adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog dialogA = adb.create();
                    dialogA.show();
                } else {
                    // When any rationale is still allowed, requestPermissions shows its
                    // explanation dialog rather than prompting straight away.
                    requestPermissions();
                }


            } else if (grantResults.length == 3 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED || grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                Log.v("PERMISSION_TEST", "wams instantiate 1");
                // Reached with three entries and none denied, so all three are granted and the
                // screen is built.
                initActivity();
            }
        }
    }

    private void requestPermissions() {

        // If the system would show a rationale for any of the three, an explanation dialog is
        // shown instead of a request. It cannot be cancelled and its only button closes the
        // activity, so nothing is requested on this path.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.permission_have_to));


            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CameraActivity.this.finish();
                }

            });

            AlertDialog dialogA = adb.create();
            dialogA.setCancelable(false);
            dialogA.show();

        } else {
            // Otherwise the system prompt asks for all three at once, and the answer arrives in
            // onRequestPermissionsResult with code 0.
            ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);

        }

    }

    private void initActivity() {

        // activity must be set before init, which hands it to the CameraPreview constructor.
        // onResume also treats a null activity as a sign that the screen was never built.
        activity = this;
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        lockedClick = false;

        // modeApp and, in init, NumOfSkins are numbers stored as string resources; a non-numeric
        // value throws NumberFormatException.
        modeApp = Integer.valueOf(getString(R.string.modeApp));

        Scale = getResources().getDisplayMetrics().density;

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

        // init creates cameraPreview and every button view that the steps below add to layouts, so
        // it has to run first.
        init();

        // enlarge the scale on tablet-sized screens
        double diagonalSizeInch = Math.sqrt((metrics.widthPixels * metrics.widthPixels) + (metrics.heightPixels * metrics.heightPixels)) / metrics.densityDpi;
        // The diagonal in inches is the pixel diagonal over densityDpi. For 1080x1920 at 480 dpi
        // it is about 2203/480 ≈ 4.6, so Scale is unchanged. For 1600x2560 at 320 dpi it is about
        // 3019/320 ≈ 9.4, so Scale doubles. Between 6 and 9 it grows by half.
        if (diagonalSizeInch > 9) {
            Scale = Scale * 2;
        } else if (diagonalSizeInch > 6) {
            Scale = (float) (Scale * 1.5);
        }

        // The preview sits in its own wrap-content layout, then the overlay goes on top, then the
        // swap and gallery buttons at right and left. RelativeLayout draws children in add order,
        // so later views sit above the preview.
        MainRelLay = new RelativeLayout(this);
        MainRelLay.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        skinDrawOnTopView = new DrawOnTopView(this, bitmap, modeApp);

        cameraPreviewLayout = new RelativeLayout(this);
        cameraPreviewLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        RelativeLayout prewCamWithSwitchLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prewCamWithSwitchLayout.setLayoutParams(r);
        prewCamWithSwitchLayout.addView(cameraPreview);


        cameraPreviewLayout.addView(prewCamWithSwitchLayout);

        RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        skinDrawOnTopView.setLayoutParams(rr);
        cameraPreviewLayout.addView(skinDrawOnTopView);
        RelativeLayout.LayoutParams rr1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rr1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        swapCameraImageView.setLayoutParams(rr1);
        cameraPreviewLayout.addView(swapCameraImageView);
        RelativeLayout.LayoutParams rr11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rr11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        openGalleryImageView.setLayoutParams(rr11);
        cameraPreviewLayout.addView(openGalleryImageView);

        MainRelLay.addView(cameraPreviewLayout);

        setContentView(MainRelLay);

        // buttonsLayer, holding the inflated next, prev and capture buttons, is added as a second
        // full-screen content layer above MainRelLay.
        addContentView(buttonsLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void init() {
        // The first overlay bitmap is looked up by the name "skin"+currentIdSkin among drawables,
        // so skins must be named skin1 to skinN.
        NumOfSkins = Integer.parseInt(getString(R.string.NumOfSkins));
        bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("skin" + String.valueOf(currentIdSkin), "drawable", getPackageName()));
        swapCameraImageView = new ImageView(this);
        swapCameraImageView.setImageResource(R.drawable.swap_camera_btn);
        swapCameraImageView.setOnClickListener(this);
        // Fixed ids let onClick tell these code-built views apart.
        swapCameraImageView.setId(R.id.swapCameraImageView);
        // With a single camera there is nothing to swap to, so the button is hidden but keeps its
        // space (INVISIBLE rather than GONE).
        if (Camera.getNumberOfCameras() == 1) {
            swapCameraImageView.setVisibility(View.INVISIBLE);
        }
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        swapCameraImageView.setLayoutParams(rl);
        openGalleryImageView = new ImageView(this);
        openGalleryImageView.setBackgroundResource(R.drawable.skins_gallery_btn);
        RelativeLayout.LayoutParams r2 = new RelativeLayout.LayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        r2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        openGalleryImageView.setLayoutParams(r2);
        openGalleryImageView.setOnClickListener(this);
        openGalleryImageView.setId(R.id.openGalleryImageView);

        // The preview view is created here, but the camera itself is opened in onResume through
        // safeCameraOpen.
        cameraPreview = new CameraPreview(this, activity);

        buttonsLayer = new LinearLayout(this);

        inflater = LayoutInflater.from(getBaseContext());
        // The layout must contain NextImageView, PrevImageView and captureButton; a missing id
        // gives null, and the following setOnClickListener call throws.
        View view = inflater.inflate(R.layout.overlay_skin, null);
        ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        buttonsLayer.addView(view, layoutParamsControl);
        nextImageView = (ImageView) view.findViewById(R.id.NextImageView);
        nextImageView.setOnClickListener(this);
        prevImageView = (ImageView) view.findViewById(R.id.PrevImageView);
        prevImageView.setOnClickListener(this);
        ImageView captureImageView = (ImageView) view.findViewById(R.id.captureButton);
        captureImageView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.captureButton) {
            // takePicture runs only while unlocked. The lock then stays set until onResume or
            // initActivity clears it.
            if (!lockedClick) {
                Log.v("prevCam width", String.valueOf(cameraPreview.getWidth()));
                Log.v("prevCam height", String.valueOf(cameraPreview.getHeight()));
                cameraPreview.takePicture();
                lockedClick = true;
                pDialog = new ProgressDialog(this);
            }
        } else if (v.getId() == swapCameraImageView.getId()) {
            swapCamera();
        } else if (v.getId() == nextImageView.getId()) {
            displayNext();
        } else if (v.getId() == prevImageView.getId()) {
            displayPrev();
        } else if (v.getId() == openGalleryImageView.getId()) {
            openGalleryOfSkins();
        }
    }

    /**
     * Opens the skin gallery, passing "camera" as the caller marker and the current photoPath,
     * which may be null.
     */
    private void openGalleryOfSkins() {
        Intent i = new Intent(this, GalleryOfSkinsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("activity", "camera");
        i.putExtra("photoPath", photoPath);
        startActivity(i);
    }

    /**
     * The overlay and both buttons are removed and re-added so the buttons stay drawn above the
     * new overlay, since RelativeLayout stacks children in add order.
     */
    private void displayNext() {
        cameraPreviewLayout.removeView(skinDrawOnTopView);
        cameraPreviewLayout.removeView(swapCameraImageView);
        cameraPreviewLayout.removeView(openGalleryImageView);
        if (currentIdSkin <= NumOfSkins) {
            // Wraps forward: with NumOfSkins 5, skin 5 goes to 1 and skin 2 goes to 3.
            if (currentIdSkin == NumOfSkins) {
                currentIdSkin = 1;
            } else {
                currentIdSkin++;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("skin" + String.valueOf(currentIdSkin), "drawable", getPackageName()));
            // A new DrawOnTopView is built for every change, and the old one is only detached.
            skinDrawOnTopView = new DrawOnTopView(this, bitmap, modeApp);
            RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            skinDrawOnTopView.setLayoutParams(rr);
            cameraPreviewLayout.addView(skinDrawOnTopView);
            RelativeLayout.LayoutParams rr1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rr1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            swapCameraImageView.setLayoutParams(rr1);
            cameraPreviewLayout.addView(swapCameraImageView);
            RelativeLayout.LayoutParams rr11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rr11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            openGalleryImageView.setLayoutParams(rr11);
            cameraPreviewLayout.addView(openGalleryImageView);
        }
    }

    private void displayPrev() {
        cameraPreviewLayout.removeView(skinDrawOnTopView);
        cameraPreviewLayout.removeView(swapCameraImageView);
        cameraPreviewLayout.removeView(openGalleryImageView);
        if (currentIdSkin >= 1) {
            // Wraps backward: with NumOfSkins 5, skin 1 goes to 5 and skin 4 goes to 3.
            if (currentIdSkin == 1) {
                currentIdSkin = NumOfSkins;
            } else {
                currentIdSkin--;
            }
            bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("skin" + String.valueOf(currentIdSkin), "drawable", getPackageName()));
            skinDrawOnTopView = new DrawOnTopView(this, bitmap, modeApp);
            RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            skinDrawOnTopView.setLayoutParams(rr);
            cameraPreviewLayout.addView(skinDrawOnTopView);
            RelativeLayout.LayoutParams rr1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rr1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            swapCameraImageView.setLayoutParams(rr1);
            cameraPreviewLayout.addView(swapCameraImageView);
            RelativeLayout.LayoutParams rr11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rr11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            openGalleryImageView.setLayoutParams(rr11);
            cameraPreviewLayout.addView(openGalleryImageView);
        }
    }


    /**
     * Called from onPhotoSaved; hands photoPath to PhotoShowActivity with "camera" as the caller
     * marker.
     */
    void openPicturePreview() {
        Intent i = new Intent(this, PhotoShowActivity.class);
        i.putExtra("activity", "camera");
        i.putExtra("photoPath", photoPath);
        startActivity(i);
    }


    private void swapCamera() {

        // The current camera is stopped and released before the other is opened, so only one
        // camera is held at a time.
        if (cameraPreview.camera != null) {
            System.out.println("flipcamera");
            cameraPreview.camera.stopPreview();
            cameraPreview.camera.release();
        }
        // From id 0 it moves to the first front-facing camera; from any other id it returns to 0.
        if (currentCameraId == 0) {
            currentCameraId = findFrontFacingCamera();
            cameraPreview.camera = Camera.open(currentCameraId);
            // The preview is stopped before the front or back parameters are applied and restarted
            // afterwards, so the new settings are set on a stopped preview.
            cameraPreview.camera.stopPreview();
            cameraPreview.setFrontCameraParams();
            cameraPreview.camera.startPreview();
        } else {
            currentCameraId = 0;
            cameraPreview.camera = Camera.open(0);
            cameraPreview.camera.stopPreview();
            cameraPreview.setBackCameraParams();
            cameraPreview.camera.startPreview();
        }

        inPreview = true;

    }

    /**
     * Scans camera ids in order and returns the first that faces front, or -1 when none does.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;

        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                Log.d("findFrontCamera", "Camera found");
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The static camera id and skin number are reset to the back camera and skin 1 only when
        // the activity is finishing. A plain pause keeps them for the next resume.
        if (isFinishing()) {
            currentCameraId = 0;
            currentIdSkin = 1;
        }
        // The camera is released on every pause so other apps can use it; onResume reopens it.
        releaseCamera();
    }

    @Override
    public void onResume() {
        // The camera is reopened on every resume because onPause always releases it. Before the
        // permissions are granted the screen is not built (activity is null), so no failure is shown.
        if (safeCameraOpen(currentCameraId)) {
            cameraPreview.startPreview();
            lockedClick = false;
            cameraResume();
        } else if (activity != null) {
            Toast.makeText(this, "Failed to open camera.", Toast.LENGTH_SHORT).show();
        }

        super.onResume();
    }

    /**
     * Returns true only when Camera.open gave a non-null camera. Any exception, including the one
     * from a null cameraPreview before the screen is built, is logged and yields false.
     */
    private boolean safeCameraOpen(int id) {
        boolean qOpened = false;

        try {
            // Releasing first means a camera still held by this activity does not make the open
            // fail.
            releaseCamera();
            cameraPreview.camera = Camera.open(id);

            if (cameraPreview.camera != null) {
                qOpened = true;
            } else {
                qOpened = false;
            }
        } catch (Exception e) {
            Log.e(getString(R.string.app_name), "failed to open Camera");
            e.printStackTrace();
        }

        return qOpened;
    }

    /**
     * Nulls the field after release so the null checks in this class see the camera as gone. It
     * does nothing when no camera is open.
     */
    private void releaseCamera() {
        if (cameraPreview != null) {
            if (cameraPreview.camera != null) {
                cameraPreview.camera.release();
                cameraPreview.camera = null;
            }

        }

    }

    /**
     * Runs after a successful reopen. Only when skinSelectedFromGallery is set does it restart the
     * camera with front or back parameters and rebuild the overlay from currentIdSkin, re-adding
     * the buttons last so they stay on top.
     */
    private void cameraResume() {
        if (skinSelectedFromGallery && cameraPreview != null) {

            if (cameraPreview.camera != null) {
                cameraPreview.camera.stopPreview();
                cameraPreview.camera.release();
            }
            if (currentCameraId == 0) {
                currentCameraId = 0;
                cameraPreview.camera = Camera.open(0);
                cameraPreview.camera.stopPreview();
                cameraPreview.setBackCameraParams();
                cameraPreview.camera.startPreview();
            } else {
                currentCameraId = findFrontFacingCamera();
                cameraPreview.camera = Camera.open(currentCameraId);
                cameraPreview.camera.stopPreview();
                cameraPreview.setFrontCameraParams();
                cameraPreview.camera.startPreview();
            }

            cameraPreviewLayout.removeView(skinDrawOnTopView);
            cameraPreviewLayout.removeView(swapCameraImageView);
            cameraPreviewLayout.removeView(openGalleryImageView);
            bitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("skin" + String.valueOf(currentIdSkin), "drawable", getPackageName()));
            skinDrawOnTopView = new DrawOnTopView(this, bitmap, modeApp);
            RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            skinDrawOnTopView.setLayoutParams(rr);
            cameraPreviewLayout.addView(skinDrawOnTopView);
            RelativeLayout.LayoutParams rr1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rr1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            swapCameraImageView.setLayoutParams(rr1);
            cameraPreviewLayout.addView(swapCameraImageView);
            RelativeLayout.LayoutParams rr11 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rr11.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            openGalleryImageView.setLayoutParams(rr11);
            cameraPreviewLayout.addView(openGalleryImageView);
        }


    }


    @Override
    public void onPhotoSaved() {
        openPicturePreview();
    }

    @Override
    public void onBackPressed() {

        // If showInterstitial returns false, the screen finishes at once; otherwise finishing
        // waits for onInterstitialClose with the Back action id.
        if (!WAMS.getInstance().showInterstitial(CameraActivity.this, getString(R.string.Back), CameraActivity.this)) {
            System.gc();
            finish();
        }

    }

    @Override
    public void onAppStartLoaded(int slotId, ProviderManager providerManager) {

    }

    @Override
    public void onInterstitialClose(String actionId) {
        // Only the closing of the interstitial shown for Back finishes the screen; other action
        // ids are ignored.
        if (actionId.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            finish();
        }
    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onWAMSBannerReady(String providerName) {

    }

    @Override
    public void onAppStartReady(boolean status) {

    }

    @Override
    public void onStop() {
        super.onStop();
        // System.gc only requests a collection, and it runs here only when the activity is
        // finishing.
        if (isFinishing()) {
            System.gc();
        }
    }
}
