/*
 * Robolectric tests of PhotoShowActivity, reached the two ways the app opens it: from
 * GalleryActivity after the system picker answers, and from CameraActivity after a capture. A
 * small ContentProvider registered under the media store authority answers the activity's DATA
 * query and records deletes. setUp writes a 200x100 grey PNG to the cache folder to serve as the
 * picked image. The tests cover fitting the image to the screen, refusing images that cannot be
 * read, skin cycling and the skins gallery, saving once per skin, sharing, discarding with and
 * without deleting, and the storage permission flow.
 */
package com.template.overlay.camera.effects;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import static com.template.overlay.camera.effects.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode, so the PNG and the saved JPEG are really encoded and decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShowActivityTest {
    /** An image in the media store, as a picker hands it on. */
    private static final Uri STORED = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
    /**
     * The grey PNG written in setUp; most tests pick it by file URI, and it must survive a discard
     * unchanged.
     */
    private File picked;

    /** The host's media store: its one row holds the file path given, and it remembers the path it is told to forget. */
    public static class HostMediaStore extends ContentProvider {
        /**
         * data is the single DATA value that query returns, whether null or any string; deleted
         * holds the first selection argument of the last delete.
         */
        String data, deleted;

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Takes selectionArgs[0] as the path being removed and reports one row deleted; the
            // test compares it with the file's canonical path.
            deleted = selectionArgs[0];
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Whatever the URI, projection or selection, the answer is one row holding only the
            // DATA column.
            MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            row.addRow(new Object[]{data});
            return row;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws IOException {
        freshProcess();
        // Permissions and cameras come first, so the home screen opens the gallery and camera
        // screens without asking.
        grantAll();
        addCameras();
        picked = new File(app().getCacheDir(), "picked.png");
        // Twice as wide as it is tall, so fitting it to the screen width gives a height of half
        // that width.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Home, gallery button, the system picker's answer: the intent that the picker screen sends on. */
    private GalleryActivity pickIn(Uri image) {
        // Starts the gallery screen from home, and it at once starts the system picker for any
        // image.
        GalleryActivity gallery = start(GalleryActivity.class, tap(home(), R.id.button_gallery));
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Clearing the picker intent leaves only what the gallery starts after the result arrives.
        shadowOf(gallery).clearNextStartedActivities();
        // A null image is answered as a cancel; anything else comes back as RESULT_OK with the URI
        // as data.
        shadowOf(gallery).receiveResult(pick.intent, image == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().setData(image));
        return gallery;
    }

    private static HostMediaStore hostMediaStore(String data) {
        HostMediaStore mediaStore = new HostMediaStore();
        mediaStore.data = data;
        // Registered under MediaStore.AUTHORITY, so the app's queries and deletes on media store
        // URIs reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        return mediaStore;
    }

    private ActivityController<PhotoShowActivity> galleryPhoto() {
        // The intent the gallery starts after the grey PNG is picked by its file URI.
        Intent show = shadowOf(pickIn(Uri.fromFile(picked))).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoShowActivity.class, show).setup();
    }

    private ActivityController<PhotoShowActivity> cameraPhoto() {
        CameraActivity camera = start(CameraActivity.class, tap(home(), R.id.button_camera));
        // Needs the JpegCamera shadow configured on the test so that a capture yields a saved
        // photo; the returned intent opens the photo screen for it.
        return Robolectric.buildActivity(PhotoShowActivity.class, tap(camera, R.id.captureButton)).setup();
    }

    private static View photoArea(Activity screen) {
        return screen.findViewById(R.id.imageContentRelativeLayout);
    }

    @Test
    public void pickedImageIsShownFittedToTheScreenUnderSkin1() {
        GalleryActivity gallery = pickIn(Uri.fromFile(picked));
        assertTrue(gallery.isFinishing());
        Intent show = shadowOf(gallery).getNextStartedActivity();
        assertEquals("gallery", show.getStringExtra("activity"));

        PhotoShowActivity photo = start(PhotoShowActivity.class, show);
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.photographyImageView)).getDrawable()).getBitmap();
        // The 200x100 image is scaled to the screen width with its 2:1 ratio kept; e.g. a 320 px
        // wide screen shows it at 320x160.
        int screenWidth = photo.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals(screenWidth, shown.getWidth());
        assertEquals(screenWidth / 2, shown.getHeight());
        // skin1 is drawn over the photo at first, and the skin selector is visible.
        assertEquals(SKIN1, edgeColor(photoArea(photo)));
        assertTrue(photo.findViewById(R.id.skinSelectorRelativeLayout).isShown());
    }

    @Test
    public void aCancelledPickClosesThePickerAndAWebImageIsRefused() {
        // A cancelled pick finishes the gallery and starts nothing.
        GalleryActivity cancelled = pickIn(null);
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());

        // A DATA value that is a web address rather than a file path is refused: no photo screen
        // is started, only the read-failed toast is shown.
        hostMediaStore("https://example.com/photo.jpg");
        GalleryActivity web = pickIn(STORED);
        assertNull(shadowOf(web).getNextStartedActivity());
        assertEquals(app().getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStoredImageWithNoFilePathIsShownAndAFileThatIsNoImageIsRefused() throws IOException {
        // With a null DATA path the image is still read through the content resolver's stream for
        // the URI, and the URI travels on as the Uri extra.
        hostMediaStore(null);
        byte[] png = Files.readAllBytes(picked.toPath());
        shadowOf(app().getContentResolver()).registerInputStreamSupplier(STORED, () -> new ByteArrayInputStream(png));
        Intent show = shadowOf(pickIn(STORED)).getNextStartedActivity();
        assertEquals(STORED, show.getParcelableExtra("Uri"));
        PhotoShowActivity photo = start(PhotoShowActivity.class, show);
        assertNotNull(((ImageView) photo.findViewById(R.id.photographyImageView)).getDrawable());

        File text = new File(app().getCacheDir(), "notes.txt");
        // A text file picked like an image passes the gallery, but the photo screen cannot decode
        // it, so it finishes with the read-failed toast.
        Files.write(text.toPath(), "not a photo".getBytes());
        PhotoShowActivity unreadable = start(PhotoShowActivity.class,
                shadowOf(pickIn(Uri.fromFile(text))).getNextStartedActivity());
        assertTrue(unreadable.isFinishing());
        assertEquals(app().getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skinsOnAPhotoCycleAndComeBackFromTheSkinsGallery() {
        ActivityController<PhotoShowActivity> controller = galleryPhoto();
        PhotoShowActivity photo = controller.get();
        // From skin1, Prev wraps to skin5 and Next wraps back to skin1.
        tap(photo, R.id.PrevImageView);
        assertEquals(SKIN5, edgeColor(photoArea(photo)));
        tap(photo, R.id.NextImageView);
        assertEquals(SKIN1, edgeColor(photoArea(photo)));

        // The same round trip as on the camera screen, except that the extra names the gallery as
        // caller; grid position 2 brings back skin3.
        Intent pick = tap(photo, R.id.openGalleryImageView);
        assertEquals("gallery", pick.getStringExtra("activity"));
        controller.pause().stop();
        GalleryOfSkinsActivity skins = start(GalleryOfSkinsActivity.class, pick);
        ((GridView) skins.findViewById(R.id.galleryGridView)).performItemClick(null, 2, 2);
        assertTrue(skins.isFinishing());
        controller.restart().resume();
        idle();
        assertEquals(SKIN3, edgeColor(photoArea(photo)));
    }

    @Test
    public void saveWritesThePhotoWithItsSkinOnceUntilTheSkinChanges() throws Exception {
        PhotoShowActivity photo = galleryPhoto().get();
        // Rounded down to whole seconds because the file name carries only seconds; e.g.
        // 12,345,678,901 ms becomes 12,345,678,000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        tap(photo, R.id.saveImageView);
        String toast = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(toast, toast.startsWith("Saved to: "));
        File saved = new File(toast.substring("Saved to: ".length()));
        assertEquals(app().getString(R.string.app_name), saved.getParentFile().getName());
        // Characters 8 to 21 are the fourteen digits after Picture_, parsed back to milliseconds
        // to show the name was made during the save.
        long named = new SimpleDateFormat("yyyyMMddHHmmss").parse(saved.getName().substring(8, 22)).getTime();
        assertTrue(named >= before && named <= System.currentTimeMillis());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // The saved image takes the width of the photo area on screen, not the 200 px of the
        // source.
        assertEquals(photoArea(photo).getWidth(), jpeg.getWidth());
        // Color.GRAY has a red channel of 0x88, so a red channel above 200 two pixels in from the
        // left edge can only come from the skin drawn over the photo.
        assertTrue(Color.red(jpeg.getPixel(2, jpeg.getHeight() / 2)) > 200);

        // A second save with the same skin only shows imageAlreadySaved; once Next changes the
        // skin, saving writes again.
        tap(photo, R.id.saveImageView);
        assertEquals(app().getString(R.string.imageAlreadySaved), ShadowToast.getTextOfLatestToast());
        tap(photo, R.id.NextImageView);
        tap(photo, R.id.saveImageView);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Saved to: "));
    }

    @Test
    public void shareSendsThePhotoThroughAChooser() {
        PhotoShowActivity photo = galleryPhoto().get();
        tap(photo, R.id.shareImageView);
        Intent chooser = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(picked), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void discardingAGalleryPhotoAsksFirstAndKeepsItsFile() {
        PhotoShowActivity photo = galleryPhoto().get();
        tap(photo, R.id.discardImageView);
        // No only closes the dialog; Yes finishes the screen, but a gallery photo's file stays.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(photo.isFinishing());
        tap(photo, R.id.discardImageView);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(photo.isFinishing());
        assertTrue(picked.exists());
    }

    @Test
    @Config(shadows = CameraActivityTest.JpegCamera.class)
    public void aCameraPhotoIsSavedInPlaceAndDeletedWhenDiscarded() throws IOException {
        ActivityController<PhotoShowActivity> controller = cameraPhoto();
        PhotoShowActivity photo = controller.get();
        File file = new File(CameraActivity.photoPath);
        assertNotNull(((ImageView) photo.findViewById(R.id.photographyImageView)).getDrawable());
        // Clears the scan made at capture, so the assertion below sees the scan that comes from
        // the save.
        ShadowMediaScannerConnection.reset();
        tap(photo, R.id.saveImageView);
        // A camera photo is already on disk, so saving reports its existing path instead of
        // writing a new file.
        assertEquals("Saved to: " + file.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
        // Once the photo is saved, back closes the screen without a dialog, and the file survives
        // destroy.
        photo.onBackPressed();
        assertTrue(photo.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(file.exists());

        PhotoShowActivity unsaved = cameraPhoto().get();
        File unsavedFile = new File(CameraActivity.photoPath);
        // Registered before back, so the delete for the unsaved photo reaches this provider.
        HostMediaStore mediaStore = hostMediaStore(null);
        unsaved.onBackPressed();
        // Back on an unsaved camera photo asks first; Yes then deletes the file and asks the media
        // store to delete its canonical path.
        assertFalse(unsaved.isFinishing());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(unsaved.isFinishing());
        assertFalse(unsavedFile.exists());
        assertEquals(unsavedFile.getCanonicalPath(), mediaStore.deleted);
    }

    @Test
    public void withoutStoragePermissionsThePhotoScreenAsksOnceThenOffersSettings() {
        // The camera stays granted from setUp while the two storage permissions are denied.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent show = new Intent(app(), PhotoShowActivity.class).putExtra("activity", "gallery");
        PhotoShowActivity photo = start(PhotoShowActivity.class, show);
        ShadowActivity.PermissionsRequest request = shadowOf(photo).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        int denied = PackageManager.PERMISSION_DENIED;
        photo.onRequestPermissionsResult(0, asked, new int[]{denied, denied});
        // After the denial there is no second request, and the dialog's negative button opens the
        // settings page.
        assertSame(request, shadowOf(photo).getLastRequestedPermission());
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(photo).getNextStartedActivity().getAction());

        // With a rationale due for reading storage, the negative button of the dialog then shown
        // closes the screen.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        PhotoShowActivity again = start(PhotoShowActivity.class, show);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(again.isFinishing());
    }
}
