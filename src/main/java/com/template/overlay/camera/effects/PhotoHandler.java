/*
 * Receives the JPEG bytes the camera delivers after a capture and turns them into a saved photo.
 * It rotates them by the current camera's sensor orientation and paints the skin bitmap held in
 * CameraActivity over the whole frame. The result is written as a JPEG under the public Pictures
 * folder. Only after a successful write does it publish the path through CameraActivity.photoPath,
 * ask the media scanner to index the file and call the listener. Any earlier failure shows a toast
 * and returns with none of these done.
 */
package com.template.overlay.camera.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns the camera's JPEG into the saved photo: upright for the camera that took it, with the
 * current skin stretched over it as the preview showed it, written as Pictures/app_name/
 * Picture_date.jpg. CameraActivity.photoPath then names the file and the listener is told.
 */
public class PhotoHandler implements Camera.PictureCallback {

    /**
     * Callback to the screen that took the picture; it is called only once the file is written and
     * photoPath points at it.
     */
    public interface PhotoSavedListener {
        void onPhotoSaved();
    }

    private final Context context;
    private final PhotoSavedListener listener;

    public PhotoHandler(Context context, PhotoSavedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Reads the orientation of whichever camera is current when the picture arrives, so the
        // camera id must not change between capture and callback.
        Camera.getCameraInfo(CameraActivity.currentCameraId, info);
        Matrix matrix = new Matrix();
        // For the back camera in the tests, orientation 90 turns a 400x300 sensor image into a
        // 300x400 portrait photo.
        matrix.postRotate(info.orientation);
        Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap upright = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
        // Canvas needs a mutable bitmap, and the rotated one is not guaranteed to be mutable, so
        // the skin is drawn onto a mutable ARGB_8888 copy.
        Bitmap merged = upright.copy(Bitmap.Config.ARGB_8888, true);
        // A null source rectangle takes the whole skin, and the destination covers the whole
        // photo, so the skin is stretched to the photo's size whatever the two aspect ratios are.
        new Canvas(merged).drawBitmap(CameraActivity.bitmap, null, new Rect(0, 0, merged.getWidth(), merged.getHeight()), null);

        File sdDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // Checking exists first keeps an existing folder from counting as a failure, because
        // mkdirs returns false when it had nothing to create.
        if (!sdDir.exists() && !sdDir.mkdirs()) {
            Log.d("PhotoHandler", "Can't create directory to save image.");
            Toast.makeText(context, "Can't create directory to save image.", Toast.LENGTH_LONG).show();
            return;
        }
        String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File pictureFile = new File(sdDir, "Picture_" + date + ".jpg");
        // try-with-resources closes the stream on both success and failure before the catch runs.
        try (FileOutputStream ostream = new FileOutputStream(pictureFile)) {
            // compress reports a failed write by returning false.
            if (!merged.compress(CompressFormat.JPEG, 80, ostream)) {
                throw new IOException("Can't write " + pictureFile);
            }
        } catch (IOException e) {
            Log.e("PhotoHandler", "Can't save the photo: " + e);
            Toast.makeText(context, "Can't save the photo.", Toast.LENGTH_LONG).show();
            return;
        }
        // Set only after the JPEG is fully written, so readers of photoPath never see a partial
        // file.
        CameraActivity.photoPath = pictureFile.getPath();
        MediaScannerConnection.scanFile(context, new String[]{pictureFile.toString()}, null, null);
        listener.onPhotoSaved();
    }
}
