package com.template.overlay.camera.effects;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

/**
 * Screen without its own layout. It opens the system image picker and passes the chosen image to
 * PhotoShowActivity. It finishes whether a photo was picked or not.
 */
public class GalleryActivity extends Activity{
    private static final int REQUEST_PICK_IMAGE = 1;
    Uri photoUri;
    String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen recreated while the picker is open gets the picker's result; it opens no second one.
        if (savedInstanceState != null) {
            return;
        }
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    photoUri = data.getData();
                    startActivity(PhotoShowActivity.class);
                    finish();
                } else {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    // returns true if the selected photo path points to the web
    protected boolean checkIfImageIsURL(String selectedImagePath){
        // A path that starts with "http" is a web address; "/sdcard/http/a.jpg" is a local file.
        if (selectedImagePath.startsWith("http")) {
            return true;
        }
        return false;
    }

    /**
     * Sends both the resolved file path and the original Uri.
     */
    private void startActivity(Class<?> activityClass) {
        String path = getPath(photoUri);
        if(!checkIfImageIsURL(path)) {
            Intent i = new Intent(this, activityClass);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("activity", "gallery");
            i.putExtra("photoUri", path);
            i.putExtra("Uri", photoUri);
            startActivity(i);
        }else{
            Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads the DATA column for the Uri. When the cursor has no row or the column no value, and on
     * any exception, it falls back to the Uri's own path.
     */
    public String getPath(Uri contentUri) {
        String res = null;
        Cursor cursor = null;
        try {
            Log.e("TEST PATH", "TRY");
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                res = cursor.getString(column_index);
            }
        }
        catch (Exception e)
        {
            Log.e("TEST PATH", "CATCH");
        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }

        return res != null ? res : contentUri.getPath();
    }
}
