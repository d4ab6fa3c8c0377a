/*
 * Shows one photo full screen and lets the user save, share or discard it, with a swappable
 * overlay skin in gallery mode. The "activity" extra picks the path. "camera" decodes a photo file
 * that is already on disk, so saving only marks it kept and has it scanned. Any other value
 * decodes a content Uri, downsampled and rotated to fit the display, lays a skin drawable over it,
 * and saves by rendering the layout to a new JPEG. Images load only after the storage permissions
 * are granted. When the activity finishes unsaved, onStop deletes the camera photo, and several
 * static flags carry state across instances.
 */
package com.template.overlay.camera.effects;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.template.overlay.camera.effects.customComponents.CustomDialog;
import com.template.overlay.camera.effects.customComponents.CustomDialogOk;
import com.template.overlay.camera.effects.customComponents.DrawOnTopPhotoView;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;
import com.wamslib.manager.ProviderManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One onClick handles every button by view id, and as a WAMSActivity the class also receives the
 * banner, interstitial and app-start callbacks near the end.
 */
public class PhotoShowActivity extends WAMSActivity implements OnClickListener {

    /**
     * Holds the translation applied to the photo view in gallery mode; being static, one value is
     * shared by all instances.
     */
    public static Matrix matrix;
    public ImageView saveImageView;
    public ImageView shareImageView;
    public ImageView discardImageView;
    public ImageView photographyImageView;
    public RelativeLayout imageSkinRelLayout;
    public Display display;
    public RelativeLayout skinSelectorRelativeLayout;
    /**
     * Set to 3 before the share chooser starts; onActivityResult compares its own requestCode
     * parameter against 3.
     */
    public static int requestCode = 0;
    /**
     * Parsed from the modeApp string resource; 0 forces portrait and the value is handed to every
     * overlay view.
     */
    public int appMode = 0;
    public Activity activity;
    /**
     * Static: set true after a successful save, cleared on a skin change and at the end of every
     * onStop; it blocks double saves and decides whether onStop deletes the camera photo.
     */
    public static boolean photoSaved = false;
    /**
     * Static; within this class it is only read and reset, in onBackPressed.
     */
    public static boolean discarded = false;
    static int NumOfSkins; // number of overlay skins from resources.
    /**
     * The prev/next wrap keeps it within 1..NumOfSkins, and being static, the chosen skin carries
     * over to the next instance.
     */
    static int currentIdSkin = 1; // skin which is current shown, used to load next and prev skins.
    /**
     * Holds the decoded gallery photo first, then is reassigned to the skin bitmap in
     * addOverlaySkin; the photo itself stays referenced by photographyImageView.
     */
    public Bitmap photoSkin = null;
    /**
     * When true in gallery mode, onResume reapplies currentIdSkin and clears it, so the reapply
     * happens once.
     */
    public static boolean skinSelectedFromGallery = false;
    boolean cmsShouldExit = false;
    private RelativeLayout BannerLayout;

    /**
     * Content Uri from the "Uri" extra, used only in gallery mode.
     */
    public Uri photoUri;
    static public boolean finish = false;
    /**
     * In camera mode the "photoPath" extra; in gallery mode the "photoUri" string extra, replaced
     * by the written JPEG's path after a save, and shareGalleryVia shares whatever it holds.
     */
    String filePath;
    Intent intent;
    /**
     * From the "activity" extra: "camera" selects camera mode, every other value takes the gallery
     * path, and onResume checks for "gallery".
     */
    public String activityName;

    private ImageView openGalleryImageView;

    private ImageView nextImageView;
    private ImageView prevImageView;
    private static String[] PERMISSION_LIST = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code that onRequestPermissionsResult matches against.
     */
    private static int PERMISSION_REQUEST = 0;


    /**
     * The overlay currently in imageSkinRelLayout; addOverlaySkin removes it before adding a new
     * one, so only one is present.
     */
    DrawOnTopPhotoView skinDrawOnTopView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or the framework throws.
        setContentView(R.layout.photo_show_activity);

        Log.d("ON CREATE", "On creating....");
        activity = this;
        CameraActivity.lockedClick = false;

        display = getWindowManager().getDefaultDisplay();

        // loading number of skins(overlays) from resources
        NumOfSkins = Integer.parseInt(getString(R.string.NumOfSkins));

        // loading mode from resources
        appMode = Integer.parseInt(getString(R.string.modeApp));

        intent = getIntent();
        activityName = intent.getStringExtra("activity");

        // Gallery mode in other app modes does not fix orientation here; setActivityForGalleryMode
        // chooses it from the photo's aspect.
        if ((appMode == 0) || activityName.equals("camera")) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        photographyImageView = (ImageView) findViewById(R.id.photographyImageView);

        shareImageView = (ImageView) findViewById(R.id.shareImageView);
        discardImageView = (ImageView) findViewById(R.id.discardImageView);
        saveImageView = (ImageView) findViewById(R.id.saveImageView);
        imageSkinRelLayout = (RelativeLayout) findViewById(R.id.imageContentRelativeLayout);

        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();

		/*for TESTING*/
        Log.v("ORIENTATION_TEST", "get or 0= " + Surface.ROTATION_0); //0
        Log.v("ORIENTATION_TEST", "get or 1= " + Surface.ROTATION_90); //1
        Log.v("ORIENTATION_TEST", "get or 2= " + Surface.ROTATION_180); //2
        Log.v("ORIENTATION_TEST", "get or 3= " + Surface.ROTATION_270); //3
        Log.v("ORIENTATION_TEST", "get or final= " + mDisplay.getOrientation());

        // Picks the landscape background when the display is rotated 90 or 270 degrees at
        // creation.
        if (mDisplay.getOrientation() == Surface.ROTATION_90
                || mDisplay.getOrientation() == Surface.ROTATION_270) {

            imageSkinRelLayout.setBackgroundResource(R.drawable.photo_bg_land);
        }
        nextImageView = (ImageView) findViewById(R.id.NextImageView);
        nextImageView.setOnClickListener(this);

        prevImageView = (ImageView) findViewById(R.id.PrevImageView);
        prevImageView.setOnClickListener(this);

        skinSelectorRelativeLayout = (RelativeLayout) findViewById(R.id.skinSelectorRelativeLayout);
        // The skin selector and gallery button stay hidden until getImages knows the mode; only
        // gallery mode shows them.
        skinSelectorRelativeLayout.setVisibility(View.GONE);

        openGalleryImageView = (ImageView) findViewById(R.id.openGalleryImageView);
        openGalleryImageView.setVisibility(View.GONE);
        openGalleryImageView.setOnClickListener(this);

        shareImageView.setOnClickListener(this);
        discardImageView.setOnClickListener(this);
        saveImageView.setOnClickListener(this);

        photographyImageView.setImageBitmap(null);

        BannerLayout = (RelativeLayout) findViewById(R.id.adsdkContent);

        // Before API 23, permissions are granted at install time, so the image loads at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                getImages(intent);
            } else {
                requestPermissions();
            }
        } else {
            getImages(intent);
        }

        Log.e("TEST PATH", "A " + filePath);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == PERMISSION_REQUEST) {
            // Results are read by index, so PERMISSION_LIST must keep exactly two entries in this
            // order. A denial asks again. When neither permission may show a rationale any more, the
            // system would deny at once, so a dialog offers the app's settings screen instead.
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {
                // Empty results, as when the request is interrupted, match neither branch below
                // and nothing loads.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                    // Show alert dialog to the user saying a separate permission is needed
                    // Launch the settings activity if the user prefers
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.permission_have_to));
                    adb.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent myIntent = new Intent();
                            myIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The package: scheme opens this app's own details page in system
                            // settings.
                            myIntent.setData(Uri.parse("package:" + getPackageName()));
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(myIntent);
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
                    requestPermissions();
                }
            } else if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                getImages(intent);
            }
        }
    }

    /**
     * When the system asks for a rationale for either storage permission, a dialog comes first: Ok
     * sends the request and Cancel finishes the activity. Otherwise the request goes out directly.
     * Both routes end in onRequestPermissionsResult with PERMISSION_REQUEST.
     */
    private void requestPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle(getString(R.string.permission_have_to));
            adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(PhotoShowActivity.this, PERMISSION_LIST, PERMISSION_REQUEST);
                }
            });
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PhotoShowActivity.this.finish();
                }
            });
            AlertDialog dialogA = adb.create();
            // Non-cancelable so the user must choose: without a choice there would be no pending
            // request and no image.
            dialogA.setCancelable(false);
            dialogA.show();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
        }
    }

    /**
     * Splits on activityName. Camera mode takes a file path and hides skin controls. Gallery mode
     * takes the string and Uri extras, decodes through setActivityForGalleryMode, then shows the
     * skin selector and gallery button.
     */
    private void getImages(Intent intent) {
        if (activityName.equals("camera")) {
            filePath = intent.getStringExtra("photoPath");
            setActivityForCameraMode();
            skinSelectorRelativeLayout.setVisibility(View.GONE);
            openGalleryImageView.setVisibility(View.GONE);
        } else {
            // Kept only as a placeholder path until a save overwrites it with the written JPEG's
            // path.
            filePath = intent.getStringExtra("photoUri");
            photoUri = (Uri) intent.getParcelableExtra("Uri");

            setActivityForGalleryMode();
            skinSelectorRelativeLayout.setVisibility(View.VISIBLE);
            openGalleryImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes the camera file at full resolution with no subsampling; if decoding fails,
     * loadPhotoFromFile returns null and the view stays empty.
     */
    private void setActivityForCameraMode() {
        // Load photo from file.
        Log.v("Putanja", filePath);

        Bitmap photo = loadPhotoFromFile(filePath);

        photographyImageView.setScaleType(ScaleType.FIT_CENTER);

        photographyImageView.setImageBitmap(photo);
    }

    private void setActivityForGalleryMode() {

        //Load photo from gallery
        photoSkin = loadPhotoFromUri(photoUri);
        // A failed decode toasts and finishes; the return stops the null bitmap from reaching the
        // code below.
        if (photoSkin == null) {
            Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        photographyImageView.setScaleType(ScaleType.FIT_CENTER);
        photographyImageView.setImageBitmap(photoSkin);

        // Orientation follows aspect, e.g. a 1200x800 result locks landscape and 800x1200
        // portrait; a square image goes portrait.
        if (photoSkin.getWidth() > photoSkin.getHeight()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.v("ORIENTATION_TEST", "W>H land");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.v("ORIENTATION_TEST", "W<H port");
        }

        matrix = new Matrix();

        matrix.postTranslate(display.getWidth() - photoSkin.getWidth(), display.getHeight() - photoSkin.getHeight());
        photographyImageView.setImageMatrix(matrix);

        // Adding Overlay skin to content view.
        addOverlaySkin(currentIdSkin);
    }

    /**
     * Method which, depending on skinId, loads specific skin and adds it on top
     * of the photo.
     */
    private void addOverlaySkin(int skinId) {

        // Dropping the previous overlay first keeps repeated prev/next taps from stacking views.
        imageSkinRelLayout.removeView(skinDrawOnTopView);

        if (photoSkin != null && photoSkin.isRecycled()) {
            photoSkin = null;
        }

        // The drawable is looked up by name, e.g. skinId 3 resolves "skin3", so the drawables must
        // run skin1..skinN to match NumOfSkins.
        photoSkin = BitmapFactory.decodeResource(getResources(),
                getResources().getIdentifier("skin" + String.valueOf(skinId), "drawable", getPackageName()));

        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        Log.v("ORIENTATION_TEST", "get or = " + mDisplay.getOrientation());
        // With the display rotated 90 or 270 degrees, the skin is turned 90 degrees into a new
        // bitmap, e.g. 480x800 becomes 800x480, and the source bitmap is recycled.
        if (mDisplay.getOrientation() == Surface.ROTATION_90
                || mDisplay.getOrientation() == Surface.ROTATION_270) {
            Log.v("ORIENTATION_TEST", "landscape");

            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap tmpBitmap = photoSkin;
            photoSkin = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix,
                    true);
            tmpBitmap.recycle();
        }

        // Built with the application context; appMode is passed through to the overlay view.
        skinDrawOnTopView = new DrawOnTopPhotoView(getApplicationContext(), photoSkin, appMode);

        RelativeLayout.LayoutParams rr = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        skinDrawOnTopView.setLayoutParams(rr);
        imageSkinRelLayout.addView(skinDrawOnTopView);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.openGalleryImageView:
                openGalleryOfSkins();
                break;

            case R.id.PrevImageView:
                if (photoSaved) {
                    photoSaved = false;
                }
                displayPrevSkin();

                break;

            case R.id.NextImageView:
                if (photoSaved) {
                    photoSaved = false;
                }
                displayNextSkin();
                break;

            case R.id.saveImageView:
                finish = false;
                WAMS.getInstance().showInterstitial(this, getString(R.string.SaveShare), this);
                if (activityName.equals("camera") && !photoSaved) {
                    savePhotoFromCamera();
                } else if (!photoSaved) {
                    savePhotoFromGallery();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.imageAlreadySaved), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case R.id.shareImageView:
                finish = false;
                if (activityName.equals("camera")) {
                    shareCameraVia(filePath);
                } else {
                    shareGalleryVia(photoUri);
                }
                break;

            case R.id.discardImageView:
                CustomDialog cdt = new CustomDialog(activity);
                cdt.show();
                break;
        }
    }

    /**
     * Method which load previous skin for gallery activity.
     */
    private void displayPrevSkin() {

        if (currentIdSkin >= 1) {
            if (currentIdSkin == 1) {
                currentIdSkin = NumOfSkins;
            } else {
                currentIdSkin--;
            }
            addOverlaySkin(currentIdSkin);
        }

    }

    /**
     * Method which load next skin for gallery activity.
     */
    private void displayNextSkin() {

        if (currentIdSkin <= NumOfSkins) {
            if (currentIdSkin == NumOfSkins) {
                currentIdSkin = 1;
            } else {
                currentIdSkin++;
            }
            addOverlaySkin(currentIdSkin);
        }

    }

    /**
     * Method which load 'GalleryOfSkinsActivity'.
     */
    private void openGalleryOfSkins() {

        Intent galleryIntent = new Intent(this, GalleryOfSkinsActivity.class);
        galleryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        galleryIntent.putExtra("activity", "gallery");
        galleryIntent.putExtra("photoPath", CameraActivity.photoPath);
        startActivity(galleryIntent);
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);
    }


    /**
     * Method which marks the camera photo as saved and adds it to the media scanner.
     */
    private void savePhotoFromCamera() {

        photoSaved = true;
        Toast.makeText(this, "Saved to: " + filePath, Toast.LENGTH_SHORT).show();
        File savedPhoto = new File(filePath);
        MediaScannerConnection.scanFile(this, new String[]{savedPhoto.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.v("PhotoHandler", "MergeDone PictureSaved");
            }
        });
    }


    /**
     * Method which save current displayed content of This activity to file.
     */
    private void savePhotoFromGallery() {

        imageSkinRelLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = imageSkinRelLayout.getDrawingCache();
        File sdDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        // Creates the folder only when missing; if creation fails, nothing is written.
        if (!sdDir.exists() && !sdDir.mkdirs()) {
            Log.d("PhotoHandler", "Can't create directory to save image.");
            Toast.makeText(this, "Can't create directory to save image.", Toast.LENGTH_LONG).show();
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = dateFormat.format(new Date());
            try {
                File f = new File(sdDir.getPath() + File.separator + "Picture_" + date + ".jpg");
                try (FileOutputStream ostream = new FileOutputStream(f)) {
                    // JPEG at quality 80. compress reports a failed write by returning false.
                    if (!bitmap.compress(CompressFormat.JPEG, 80, ostream)) {
                        throw new IOException("Can't write " + f);
                    }
                }
                // Set only once the file is written, so a failed save can be tried again.
                photoSaved = true;
                filePath = f.getPath();  // used for sharing the picture

                Toast.makeText(this, "Saved to: " + f.toString(), Toast.LENGTH_SHORT).show();
                MediaScannerConnection.scanFile(this, new String[]{f.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.v("SavePhotoFromGallery", "PictureSaved");
                    }
                });
                // Reached only after a successful write; releases the cached bitmap.
                imageSkinRelLayout.destroyDrawingCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Method which loading photo from file and returning bitmap
     */
    public Bitmap loadPhotoFromFile(String path) {

        Bitmap bitmap = null;

        try {

            // Create dummy file with given path.
            File pictureFile = new File(path);
            // Create bitmap from file with better quality
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);

        } catch (Exception e) {
            Log.e("loadPhotoFromFile", "Error while loading photo..." + e.toString());
        }

        return bitmap;

    }

    /**
     * Method which loading photo from gallery URI and returning bitmap
     */
    private Bitmap loadPhotoFromUri(Uri uri) {

        Bitmap bmp = null;
        Bitmap bitmap;

        // Getting current display dimensions for optimizing memory use.
        Display currentDisplay = getWindowManager().getDefaultDisplay();
        int dw = currentDisplay.getWidth();
        int dh = currentDisplay.getHeight();

        int rotation = getOrientation(uri);
        Log.v("ROTATION ", String.valueOf(rotation));

        try {
            int heightRatio;
            int widthRatio;

            // Decode bitmap with inJustDecodeBounds=true
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;

            InputStream stream = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, bmpFactoryOptions);
            stream.close();

            // Landscape
            if (rotation == 90 || rotation == 270) {

                // For rotation 90 or 270 the stored width becomes the shown height, so each side
                // is measured against the other display dimension.
                heightRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) dh);
                widthRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) dw);

            } else {// Portrait

                heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) dh);
                widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) dw);

            }

            // If the bounds pass could not read the image, outWidth and outHeight are -1, both
            // ratios come out 0, and sampling keeps its default.
            if (heightRatio >= 1 && widthRatio >= 1) {
                if (heightRatio > widthRatio) {
                    bmpFactoryOptions.inSampleSize = heightRatio;

                } else {
                    bmpFactoryOptions.inSampleSize = widthRatio;
                }
            }

            // Decode bitmap with inSampleSize set
            bmpFactoryOptions.inJustDecodeBounds = false;

            stream = getContentResolver().openInputStream(uri);
            bmp = BitmapFactory.decodeStream(stream, null, bmpFactoryOptions);
            stream.close();
            // rotateImage passes a null input through, so the check below also catches a failed
            // decode.
            bmp = rotateImage(bmp, rotation);
            if (bmp == null) {
                return null;
            }

            // The smaller factor makes the whole image fit inside the display; for an image
            // smaller than the display it is above 1 and enlarges it.
            float scaleFactW = (float) dw / (float) bmp.getWidth();
            float scaleFactH = (float) dh / (float) bmp.getHeight();

            bitmap = scaleImage(bmp, Math.min(scaleFactW, scaleFactH));

            return bitmap;

        } catch (IOException e) {
            Log.v("ERROR", e.toString());
        }

        return null;
    }

    /**
     * Method which rotate Image.
     */
    private Bitmap rotateImage(Bitmap bitmap, int value) {

        Bitmap rotatedBitmap = bitmap;

        if (bitmap != null) {
            if (value > 0) {

                Matrix matrix = new Matrix();

                matrix.postRotate(value);

                // The input is recycled whenever a rotated copy is made, so callers must use only
                // the returned bitmap once value is positive.
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                bitmap.recycle();

            }
        }

        return rotatedBitmap;
    }

    /**
     * Method which scale Image.
     */
    private Bitmap scaleImage(Bitmap bitmap, float value) {

        Matrix matrix = new Matrix();

        matrix.postScale(value, value);

        Bitmap workBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        System.gc();

        return workBitmap;

    }

    /**
     * Reads the MediaStore ORIENTATION column, usually 0, 90, 180 or 270. A null cursor, no row or
     * no such column throws inside the try, which is swallowed, so -1 comes back.
     */
    public int getOrientation(Uri photoUri) {

        Cursor cursor = getContentResolver().query(photoUri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        int orientation = -1;

        try {
            cursor.moveToFirst();

            orientation = cursor.getInt(0);

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return orientation;
    }

    /**
     * Only camera mode deletes, removing the MediaStore row before the file; a gallery photo is
     * never deleted here.
     */
    public void discardPhoto() {

        if (activityName.equals("camera")) {
            if (filePath != null) {
                File fdelete = new File(filePath);
                if (fdelete.exists()) {
                    deleteFileFromMediaStore(fdelete);
                    fdelete.delete();

                }
            }
        }
    }


    /**
     * Deletes the MediaStore row whose DATA column equals the file's canonical path, or its
     * absolute path if canonicalization fails. The toast appears whatever the count.
     */
    public void deleteFileFromMediaStore(File file) {

        String canonicalPath;

        try {

            canonicalPath = file.getCanonicalPath();

        } catch (IOException e) {

            canonicalPath = file.getAbsolutePath();

        }

        Uri uri;
        // Above API 10 the general Files table is used; earlier versions only have the Images
        // table.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            uri = MediaStore.Files.getContentUri("external");
        } else {
            uri = MediaStore.Images.Media.getContentUri("external");
        }

        final int result = getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

        Toast.makeText(this, "Photo deleted!", Toast.LENGTH_SHORT).show();

        // When no row matched the canonical path, the absolute path is tried too, since symlinks
        // can make them differ.
        if (result == 0) {

            final String absolutePath = file.getAbsolutePath();

            if (!absolutePath.equals(canonicalPath)) {
                getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }


    /**
     * Shares the camera file as a file Uri through a chooser; requestCode 3 brings the return into
     * onActivityResult, which shows an interstitial.
     */
    public void shareCameraVia(String imagePath) {
        Uri imageUri = Uri.fromFile(new File(imagePath));

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        requestCode = 3;
        startActivityForResult(Intent.createChooser(share, "Share Image"), requestCode);
    }

    /**
     * Shares the file at filePath, which savePhotoFromGallery sets to the written JPEG.
     */
    public void shareGalleryVia(Uri imageUri) {
        File myFile = new File(filePath);

        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myFile));
        requestCode = 3;
        startActivityForResult(Intent.createChooser(share, "Share Image"), requestCode);
    }

    /**
     * Inserts the bitmap into the MediaStore images table with empty title and description, and
     * parses the returned string into a Uri.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", "");
        return Uri.parse(path);
    }

    /**
     * Copies a view's rendering into its own bitmap with a transparent cache background, then
     * restores the view's caching settings and background color. The copy is needed because
     * destroyDrawingCache recycles the cached bitmap.
     */
    private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        // A cache built over a non-transparent background is dropped so the rebuild uses the
        // transparent one.
        if (color != 0) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3) {
            WAMS.getInstance().showInterstitial(this, getString(R.string.SaveShare), this);
        }

    }

    /**
     * Codes 1, 2 and 5 choose which not-installed message the dialog shows.
     */
    void Info(int code) {
        CustomDialogOk cdd = null;
        if (code == 1) {
            cdd = new CustomDialogOk(this, getString(R.string.instagram_not_installed));
        } else if (code == 2) {
            cdd = new CustomDialogOk(this, getString(R.string.twitter_not_installed));
        } else if (code == 5) {
            cdd = new CustomDialogOk(this, getString(R.string.fb_not_installed));
        }


        cdd.show();
    }


    /**
     * Deletes the camera photo; gallery mode has nothing to delete.
     */
    public void exitWithoutSaving() {

        discardPhoto();
    }

    /**
     * When finishing without a save, deletes the camera photo and frees photoSkin. photoSaved is
     * cleared on every stop, so after opening the share chooser a later back press or save treats
     * the photo as unsaved.
     */
    public void onStop() {
        super.onStop();

        if (this.isFinishing() && !photoSaved) {

            discardPhoto();
            if (photoSkin != null) {
                photoSkin.recycle();
                photoSkin = null;
            }
            System.gc();

            Log.d("ON STOP", "Cleaning...");

        }

        photoSaved = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (activityName.equals("gallery") && skinSelectedFromGallery) {
            addOverlaySkin(currentIdSkin);
            skinSelectedFromGallery = false;
        }

    }

    @Override
    public void onBackPressed() {

        if (!photoSaved && !discarded) {
            CustomDialog cdt = new CustomDialog(activity);
            cdt.show();
        }
        if (discarded) {
            discarded = false;
            photoSaved = false;
            exitWithoutSaving();
            cmsShouldExit = true;
            if (!WAMS.getInstance().showInterstitial(PhotoShowActivity.this, getString(R.string.Back), this)) {
                System.gc();
                finish();
            }

        } else if (photoSaved) {
            if (!WAMS.getInstance().showInterstitial(PhotoShowActivity.this, getString(R.string.Back), this)) {
                System.gc();
                finish();
            }
        }

    }

    @Override
    public void onWAMSBannerReady(String providerName) {
        View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (banner != null) {
            BannerLayout.removeAllViews();
            BannerLayout.addView(banner);
        }
    }

    @Override
    public void onAppStartLoaded(int slotId, ProviderManager providerManager) {

    }

    @Override
    public void onAppStartAllFailed() {

    }

    @Override
    public void onInterstitialClose(String actionId) {
        if (actionId.equalsIgnoreCase(getString(R.string.Back))) {
            System.gc();
            finish();
        }
    }


    @Override
    public void onAppStartReady(boolean status) {

    }


}
