/*
 * Robolectric tests that drive CameraActivity, opened from the home screen's camera button. They
 * cover the preview, skin cycling, swapping cameras, the round trip through the skins gallery,
 * capture and the permission dialogs. Every test starts from freshProcess and addCameras. The
 * JpegCamera shadow makes each capture deliver a known white JPEG at once, so the saved file's
 * size and pixels can be checked exactly. Colours are compared with some slack because the photo
 * goes through JPEG compression.
 */
package com.template.overlay.camera.effects;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.Settings;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static com.template.overlay.camera.effects.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmap encoding, decoding and pixel reads real, which the capture
 * test needs in order to inspect the saved JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {

    /** The host's camera: it hands the picture callback a white 400x300 JPEG, as a sensor lies. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Counts takePicture calls; it is static, so setUp sets it back to zero before each test.
         */
        static int pictures;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            pictures++;
            Bitmap sensor = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            sensor.eraseColor(Color.WHITE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            sensor.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // The callback runs synchronously with a null camera, so the photo is saved before
            // takePicture returns; PhotoHandler never reads its camera argument.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    @Before
    public void setUp() {
        freshProcess();
        addCameras();
        JpegCamera.pictures = 0;
    }

    private CameraActivity openCamera() {
        // Permissions are granted before the tap, so the home screen starts CameraActivity
        // directly instead of asking for them.
        grantAll();
        return start(CameraActivity.class, tap(home(), R.id.button_camera));
    }

    private static void assertColor(int expected, int actual) {
        // Passes when red, green and blue each differ by less than 24, ignoring alpha; e.g.
        // expected 0xFF0000 against a read of 0xF40A05 passes, with differences of 11, 10 and 5.
        assertTrue(String.format("expected %08x, was %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 24
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    @Test
    public void cameraScreenShowsThePreviewWithSkin1AndItsControls() {
        CameraActivity camera = openCamera();
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
        // 90 is the back camera's sensor orientation, which setBackCameraParams passes to
        // setDisplayOrientation unchanged.
        assertEquals(90, shadowOf(CameraActivity.cameraPreview.camera).getDisplayOrientation());
        assertColor(SKIN1, edgeColor(camera.cameraPreviewLayout));
        for (int id : new int[]{R.id.captureButton, R.id.NextImageView, R.id.PrevImageView,
                R.id.openGalleryImageView, R.id.swapCameraImageView}) {
            assertTrue(camera.findViewById(id).isShown());
        }
    }

    @Test
    public void nextAndPreviousCycleThroughTheSkinsAndWrap() {
        CameraActivity camera = openCamera();
        // Skins wrap both ways: from skin 1, Prev gives 5, three Nexts then go 1, 2, 3, and three
        // more go 4, 5, 1.
        tap(camera, R.id.PrevImageView);
        assertColor(SKIN5, edgeColor(camera.cameraPreviewLayout));
        tap(camera, R.id.NextImageView);
        tap(camera, R.id.NextImageView);
        tap(camera, R.id.NextImageView);
        assertColor(SKIN3, edgeColor(camera.cameraPreviewLayout));
        tap(camera, R.id.NextImageView);
        tap(camera, R.id.NextImageView);
        tap(camera, R.id.NextImageView);
        assertColor(SKIN1, edgeColor(camera.cameraPreviewLayout));
    }

    @Test
    public void swapSwitchesToTheFrontCameraAndBack() {
        CameraActivity camera = openCamera();
        tap(camera, R.id.swapCameraImageView);
        // A swap both changes the static camera id and reopens the camera with that id, and the
        // preview runs again on the new camera.
        assertEquals(1, CameraActivity.currentCameraId);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
        tap(camera, R.id.swapCameraImageView);
        assertEquals(0, CameraActivity.currentCameraId);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void skinChosenInTheSkinsGalleryIsOnThePreviewOnReturn() {
        grantAll();
        ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class, tap(home(), R.id.button_camera)).setup();
        Intent pick = tap(controller.get(), R.id.openGalleryImageView);
        assertEquals(GalleryOfSkinsActivity.class.getName(), pick.getComponent().getClassName());
        // The activity extra names the calling screen for the skins gallery.
        assertEquals("camera", pick.getStringExtra("activity"));

        controller.pause().stop();
        GalleryOfSkinsActivity skins = start(GalleryOfSkinsActivity.class, pick);
        GridView grid = skins.findViewById(R.id.galleryGridView);
        assertEquals(5, grid.getAdapter().getCount());
        // Grid position 2 is skin3, since the adapter shows position + 1, and choosing it finishes
        // the gallery.
        grid.performItemClick(null, 2, 2);
        assertTrue(skins.isFinishing());

        // Restart and resume replay the return from the gallery, and idle runs the main looper's
        // queued work before the preview is checked.
        controller.restart().resume();
        idle();
        assertColor(SKIN3, edgeColor(controller.get().cameraPreviewLayout));
    }

    @Test
    public void captureSavesThePhotoWithTheSkinAndShowsIt() {
        CameraActivity camera = openCamera();
        // The first tap yields the intent that opens PhotoShowActivity; the second tap must take
        // no further picture, so the count stays at 1.
        Intent show = tap(camera, R.id.captureButton);
        tap(camera, R.id.captureButton);
        assertEquals(1, JpegCamera.pictures);

        File photo = new File(CameraActivity.photoPath);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                camera.getString(R.string.app_name));
        assertEquals(folder, photo.getParentFile());
        // Fourteen digits, matching the yyyyMMddHHmmss stamp that PhotoHandler puts in the name.
        assertTrue(photo.getName().matches("Picture_\\d{14}\\.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The 400x300 sensor JPEG, rotated by the back camera's 90 degrees, becomes 300 wide and
        // 400 tall.
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        // Near the left edge the skin's colour covers the photo, while in the centre the white
        // sensor image shows through.
        assertColor(SKIN1, saved.getPixel(5, 200));
        assertColor(Color.WHITE, saved.getPixel(150, 200));

        assertEquals(PhotoShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("camera", show.getStringExtra("activity"));
        // The photo screen receives the same path that PhotoHandler published in photoPath.
        assertEquals(photo.getPath(), show.getStringExtra("photoPath"));
    }

    @Test
    public void startedWithoutPermissionsItAsksAndADenialOffersSettingsWithoutAskingAgain() {
        // Started directly, without grantAll, so the activity itself must ask for the three
        // permissions.
        CameraActivity camera = start(CameraActivity.class, new Intent(app(), CameraActivity.class));
        ShadowActivity.PermissionsRequest request = shadowOf(camera).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertEquals(3, asked.length);

        int denied = PackageManager.PERMISSION_DENIED;
        camera.onRequestPermissionsResult(0, asked, new int[]{denied, denied, denied});
        // After a denial with no rationale nothing more is asked: the last request is still the
        // very same object.
        assertSame(request, shadowOf(camera).getLastRequestedPermission());
        // The negative button of the dialog then shown opens the app's details page in the system
        // settings.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(camera).getNextStartedActivity().getAction());
    }

    @Test
    public void withARationaleTheDialogsOkClosesTheScreen() {
        // With a rationale to show for the camera, the dialog's positive button closes the camera
        // screen instead.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        CameraActivity camera = start(CameraActivity.class, new Intent(app(), CameraActivity.class));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(camera.isFinishing());
    }
}
