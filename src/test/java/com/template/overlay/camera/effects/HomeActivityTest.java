/*
 * Robolectric tests of the home screen. They cover the loading overlay and its pausable
 * CountDownTimer, the permission flow behind the camera and gallery buttons, and the toast shown
 * when there is no camera. They also cover the privacy policy link, the promo wall and closing on
 * back. Time moves only through the main looper's idleFor, so timers run without real waiting, and
 * SystemClock advances with the looper.
 */
package com.template.overlay.camera.effects;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.template.overlay.camera.effects.customComponents.CountDownTimer;
import com.template.overlay.camera.effects.promotion.PromoWall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.template.overlay.camera.effects.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The order in which the home screen requests them, compared element by element below.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Before
    public void setUp() {
        freshProcess();
    }

    private static void idleFor(long millis) {
        // Runs every main-looper message due within the span, including the timer's delayed ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loadingOverlayCoversTheButtonsUntilTheLoadingTimeHasPassed() {
        HomeActivity home = home();
        View overlay = home.findViewById(R.id.loading_holder);
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_camera).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.button_more_apps).getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Waiting the loading time read from resources plus 600 ms of slack must hide both the
        // overlay and the avi view.
        idleFor(Long.parseLong(home.getString(R.string.loading_time_ms)) + 600);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.avi).getVisibility());
    }

    @Test
    public void leavingDuringLoadingPausesTheTimerAndComingBackClearsTheOverlayInASecond() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View overlay = controller.get().findViewById(R.id.loading_holder);
        // Pausing the activity must pause the timer as well: ten seconds later the overlay is
        // still up.
        controller.pause();
        idleFor(10_000);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // After resume the overlay is still shown at 500 ms and gone by 1100 ms, so it clears
        // within about a second of coming back.
        controller.resume();
        idleFor(500);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idleFor(600);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void timerResumesWhereItStoppedAndFinishesOnce() {
        final int[] finished = {0};
        // A 1000 ms countdown ticking every 100 ms.
        CountDownTimer timer = new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finished[0]++;
            }
        }.start();
        idleFor(600);
        // Paused at 600 ms with 400 ms left; the 5000 ms spent paused must not count.
        timer.pause();
        idleFor(5000);
        timer.resume();
        // After resume, 300 ms leaves 100 ms to go, so there is no finish yet; 200 ms more passes
        // the deadline and onFinish runs once.
        idleFor(300);
        assertEquals(0, finished[0]);
        idleFor(200);
        assertEquals(1, finished[0]);
        // Pause and resume after finishing are ignored, so no second onFinish follows.
        timer.pause();
        timer.resume();
        idleFor(2000);
        assertEquals(1, finished[0]);

        // A start followed at once by cancel leaves the timer stopped, and resume cannot revive
        // it.
        timer.start();
        timer.cancel();
        timer.resume();
        idleFor(2000);
        assertEquals(1, finished[0]);
    }

    @Test
    public void cameraAndGalleryOpenTheirScreensWhenThePermissionsAreGranted() {
        // With permissions and cameras in place, each button opens its screen without asking.
        grantAll();
        addCameras();
        assertEquals(CameraActivity.class.getName(), tap(home(), R.id.button_camera).getComponent().getClassName());
        assertEquals(GalleryActivity.class.getName(), tap(home(), R.id.button_gallery).getComponent().getClassName());
    }

    @Test
    public void withoutPermissionsATapAsksForThemAndAGrantOpensTheTappedScreen() {
        addCameras();
        HomeActivity home = home();
        tap(home, R.id.button_gallery);
        // A tap without permissions requests all three at once, and granting them opens the screen
        // that was tapped.
        assertArrayEquals(PERMISSIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions);

        home.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDenialWithNoRationaleOffersTheAppsSettingsPage() {
        HomeActivity home = home();
        tap(home, R.id.button_camera);
        int denied = PackageManager.PERMISSION_DENIED;
        // All three are denied and no rationale is due, which leads to the settings dialog.
        home.onRequestPermissionsResult(0, PERMISSIONS, new int[]{denied, denied, denied});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app through a package: URI.
        assertEquals(Uri.parse("package:" + home.getPackageName()), settings.getData());
    }

    @Test
    public void withoutACameraTheCameraButtonSaysSo() {
        grantAll();
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        // With no camera feature the tap starts nothing, seen as a null intent, and a toast
        // explains why.
        assertNull(tap(home(), R.id.button_camera));
        assertEquals(app().getString(R.string.noCamera), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void infoButtonShowsThePrivacyPolicyLink() {
        HomeActivity home = home();
        tap(home, R.id.btn_pp_i);
        // The dialog's positive button opens the privacy policy link in a viewer.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://privacy-policy.example/privacy-policy", link.getDataString());
    }

    @Test
    public void moreAppsOpensPromoWallWhereATapOpensTheAppsLink() {
        Intent more = tap(home(), R.id.button_more_apps);
        assertEquals(PromoWall.class.getName(), more.getComponent().getClassName());

        PromoWall wall = start(PromoWall.class, more);
        String[] links = wall.getResources().getStringArray(R.array.promo_app_links);
        // One list row per link, and row 1 opens links[1], so the name and link arrays line up by
        // index.
        assertEquals(links.length, wall.getListView().getCount());
        wall.getListView().performItemClick(null, 1, 1);
        Intent link = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(links[1], link.getDataString());
    }

    @Test
    public void backClosesTheApp() {
        HomeActivity home = home();
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
