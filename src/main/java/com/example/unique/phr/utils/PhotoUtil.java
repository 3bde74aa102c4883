/*
 * Drives the profile photo from a calling Activity. photograph or selectPictureFromAlbum starts
 * the camera or the gallery for a result, and startPhotoZoom crops into a path from getPath.
 * convertToBitmap then loads a picture file at a bounded size. Permission answers go through
 * onRequestPermissionsResult, which retries photograph once everything is granted. The camera's
 * target path lives in the static mCurrentPhotoPath between starting the camera and its result, so
 * one capture at a time can be pending.
 */
package com.example.unique.phr.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The profile photo's helpers: camera and album intents (request codes 1 and 2), the crop intent
 * (request code 3), picture files and decoding.
 */
public class PhotoUtil {
    /**
     * The caller's onActivityResult and onRequestPermissionsResult tell results apart by these
     * codes, so they must stay distinct.
     */
    public static final int TAKE_PHOTO = 1, SELECT_PHOTO = 2, ZOOM_PHOTO = 3, PERMISSION_PHOTO = 4;
    /**
     * photograph checks only entries 0 and 1; entry 2 is not requested there.
     */
    public static final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * The file the camera writes its picture to.
     */
    public static String mCurrentPhotoPath;

    /**
     * Asks for the camera and write permissions when missing, else starts the camera on a new file.
     */
    public static void photograph(Activity activity) {
        List<String> missing = new ArrayList<>();
        // Collects only the missing ones, so a permission already granted is not asked for again.
        for (int i = 0; i < 2; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED)
                missing.add(permissions[i]);
        }
        if (!missing.isEmpty()) {
            // The camera is not started now; after the user answers, onRequestPermissionsResult
            // calls photograph again.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_PHOTO);
            return;
        }
        File file = newPictureFile(activity, "IMG_");
        if (file == null) {
            Toast.makeText(activity, "无法创建图片文件", Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before the camera starts, so the file can be found when the camera returns.
        mCurrentPhotoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, TAKE_PHOTO);
    }

    public static void selectPictureFromAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, SELECT_PHOTO);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_PHOTO)
            return;
        // An empty grantResults passes this loop, and photograph then checks the permissions
        // itself again.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "请开启相机和存储权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // photograph re-checks, so it starts the camera only if every permission it needs is now
        // held.
        photograph(activity);
    }

    /**
     * The path of a new, not yet existing picture file for the crop's output, or "" when its
     * folder can't be made.
     */
    public static String getPath(Context context) {
        // Only a name is chosen here; the file itself is not created, and the crop screen writes
        // to it.
        File file = newPictureFile(context, "CROP_");
        return file == null ? "" : file.getAbsolutePath();
    }

    private static File newPictureFile(Context context, String prefix) {
        // getExternalFilesDir returns null when shared storage is not available.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs()))
            return null;
        // The millisecond stamp keeps two calls in the same second apart; Locale.US keeps the
        // digits ASCII whatever the device language. Names read prefix, date_time_millis, .jpg.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, prefix + stamp + ".jpg");
    }

    /**
     * The MediaStore content Uri of the file, inserted when MediaStore has none.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks for an existing row whose DATA column equals the absolute path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        // finally closes the cursor both on the early return and on the fall-through.
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, filePath);
        // When no row is found, a new row holding only the path is inserted and its Uri returned;
        // insert may give null.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Starts the crop screen on in: square, w x h, written to out, no data returned.
     */
    public static void startPhotoZoom(Activity activity, Uri in, int w, int h, Uri out) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(in, "image/*");
        // Lets the crop app read a content Uri, such as one from the album or getImageContentUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", w);
        intent.putExtra("outputY", h);
        intent.putExtra("scale", true);
        // With return-data false, the cropped picture arrives only in the out file, not in the
        // result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, ZOOM_PHOTO);
    }

    /**
     * The file decoded with a sample size that fits w x h; null when it can't be read.
     */
    public static Bitmap convertToBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // The bounds-only decode fills outWidth and outHeight without loading pixels; a missing or
        // unreadable file leaves them non-positive.
        if (opts.outWidth <= 0 || opts.outHeight <= 0)
            return null;
        // Example: a 4000 x 3000 file with w = h = 200 gives min(20, 15) = 15. A file smaller than
        // the target gives 1, full size. w and h must be above zero, or the integer division
        // throws.
        opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }
}
