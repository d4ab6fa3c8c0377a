/*
 * Test helpers that drive the app's activities under Robolectric the way a user would. A test
 * first calls freshProcess, then grantAll and addCameras to set up the shadowed system, then
 * builds a screen with home or start. tap and press click a view or dialog button and run the main
 * looper so the click's posted work finishes before the result is read, and edgeColor samples what
 * a view draws.
 */
package com.template.overlay.camera.effects;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app's screens the way a person does, starting at HomeActivity. */
final class Screens {
    /**
     * Opaque ARGB values (alpha byte 0xFF), in the same form that edgeColor returns.
     */
    static final int SKIN1 = 0xFFE53935, SKIN3 = 0xFF1E88E5, SKIN5 = 0xFF8E24AA;

    private Screens() {
    }

    /** The screens keep static state; each test starts as a fresh process would. */
    static void freshProcess() {
        // Static fields outlive any one activity in the shared test process, so each is reset here
        // before a screen is built, or one test's state would leak into the next.
        CameraActivity.currentIdSkin = 1;
        CameraActivity.currentCameraId = 0;
        CameraActivity.skinSelectedFromGallery = false;
        CameraActivity.photoPath = null;
        PhotoShowActivity.currentIdSkin = 1;
        PhotoShowActivity.photoSaved = false;
        PhotoShowActivity.discarded = false;
        PhotoShowActivity.skinSelectedFromGallery = false;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A back camera (id 0) and a front camera (id 1), as a phone has. */
    static void addCameras() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        // Ids 0 and 1 line up with freshProcess, which sets the camera id to 0, the back camera
        // here.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, front);
    }

    static HomeActivity home() {
        // setup runs create, start, postCreate, resume and visible, so the returned screen is laid
        // out and can be drawn.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the view and returns the screen that the tap started, if any. */
    static Intent tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
        // Returns null when the tap started nothing, and removes the intent it returns, so a
        // second call sees only a later start.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Presses one of the dialog's buttons. */
    static void press(android.app.AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void idle() {
        // Runs only tasks that are due at the current shadow clock time; delayed tasks wait, which
        // is why StartApp uses idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour a person sees at the view's left edge, halfway down, where a skin's frame is. */
    static int edgeColor(View view) {
        Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // The view must be laid out first, since createBitmap rejects a zero width or height; for
        // a view 1280 px tall the pixel read is at (2, 640), two pixels in from the left edge.
        return picture.getPixel(2, view.getHeight() / 2);
    }
}
