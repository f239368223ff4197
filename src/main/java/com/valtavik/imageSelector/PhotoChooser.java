/*
 * An activity, started from Unity, that takes a camera photo or picks an image, optionally lets
 * the user crop it, stores the result as a JPEG in a cache "photos" folder, and reports the path,
 * a failure or a cancel to the Unity object "PhotoPickerAndroid". The static takePhoto and
 * choosePhoto pack the options into extras; onCreate reads them, asks for camera permission if
 * needed, and launchPicker starts the external chooser. onActivityResult decodes the returned
 * image and writes it to photoFile on a background task, then showEditor either shows the crop
 * view or goes straight to processAndReturn, which may shrink the file. The resultSent and
 * processing flags keep a second result from being sent and keep onDestroy from reporting a cancel
 * while work is still pending.
 */
package com.valtavik.imageSelector;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valtavik.main.R;
import com.valtavik.utils.HWUtils;
import com.unity3d.player.UnityPlayer;

import com.google.android.play.core.splitcompat.SplitCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PhotoChooser extends Activity {
    /**
     * REQUEST_FROM_UNITY tags the Unity activity's request to start this one; the other codes tag
     * this activity's own chooser and permission requests.
     */
    public static final int REQUEST_CHOOSE_PHOTO = 0x01;
    public static final int REQUEST_TAKE_PHOTO = 0x02;
    public static final int REQUEST_FROM_UNITY = 0x04;
    public static final int REQUEST_PERMISSIONS = 0x05;

    private View splashView;
    private View actualView;
    private RelativeLayout mainLayout;
    private LinearLayout buttonsLayout;

    /**
     * resultSent is set by every send method; processing is set while a crop or shrink still owes
     * a result. Both gate the buttons and onDestroy.
     */
    private boolean resultSent = false, processing = false, useCamera = false;
    /**
     * The one file the camera writes into and every later step reads and overwrites; its path is
     * what Unity receives on success.
     */
    private File photoFile = null;
    private String scheme = null;
    private boolean editing = false;
    /**
     * Target size for shrinking; when width * height is not positive, the image is not shrunk at
     * all.
     */
    private int width = 0, height = 0;

    /**
     * The name becomes the file name (name + ".jpg"), and scheme is the fallback used by
     * sendToScheme when the Unity message cannot be delivered.
     */
    public static void takePhoto(String name, int width, int height, boolean editing, String scheme) {
        Intent intent = new Intent(UnityPlayer.currentActivity, PhotoChooser.class);
        intent.putExtra("use_camera", true);
        intent.putExtra("name", name);
        intent.putExtra("scheme", scheme);
        intent.putExtra("editing", editing);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_FROM_UNITY);
    }

    public static void choosePhoto(String name, int width, int height, boolean editing, String scheme) {
        Intent intent = new Intent(UnityPlayer.currentActivity, PhotoChooser.class);
        intent.putExtra("use_camera", false);
        intent.putExtra("name", name);
        intent.putExtra("scheme", scheme);
        intent.putExtra("editing", editing);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_FROM_UNITY);
    }

    /**
     * Returns whether the manifest requests the permission. A missing package info, missing
     * permission list or lookup failure counts as declared, so onCreate still makes the runtime
     * request.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean isPermissionDeclared(@NonNull String requestedPermission) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = null;

            if (packageInfo != null) {
                permissions = packageInfo.requestedPermissions;
            }

            if (permissions == null) {
                return true;
            }

            for (String permission : permissions) {
                if (requestedPermission.equals(permission)) {
                    return true;
                }
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Cuts the crop area chosen in the image view out of the full-size file and hands the bitmap
     * to processAndReturn; on IOException, processing is cleared and a failure is reported.
     */
    private void cropImage() {
        try {
            Bitmap bitmap = ImageUtils.cropKosher(photoFile.getAbsolutePath(), getImageView().GetCropArea());
            processing = true;
            processAndReturn(bitmap);
        } catch (IOException e) {
            processing = false;
            e.printStackTrace();
            sendFail("[PhotoChooser.java] error: " + e.getMessage());
        }
    }

    private TouchImageView getImageView() {
        return findViewById(R.id.barber_image_main);
    }

    private void sendCancel() {
        resultSent = true;
        HWUtils.UnitySendMessage("PhotoPickerAndroid", "OnCancel", "");
        finish();
    }

    /**
     * A null bmp means the file on disk is used as it is (the non-editing path). Example: width
     * 256, height 256 gives 65536 > 0, so a background thread shrinks and overwrites the file and
     * sends the result from that thread.
     */
    private void processAndReturn(final Bitmap bmp) {
        if (width * height > 0) {
            processing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap resultBmp;
                        if (bmp == null) {
                            resultBmp = ImageUtils.shrinkBitmap(photoFile.getAbsolutePath(), width, height);
                        } else {
                            resultBmp = ImageUtils.shrinkBitmap(bmp, width, height);
                        }

                        ImageUtils.saveJPEG(photoFile.getAbsolutePath(), resultBmp, 0);
                        resultBmp.recycle();
                        if (bmp != null) bmp.recycle();
                        System.gc();
                        sendSuccess(photoFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendFail("[PhotoChooser.java] error: " + e.getMessage());
                    }
                }
            }).start();
        } else {
            try {
                // With no size to shrink to, the editor's crop is saved as it is.
                if (bmp != null) ImageUtils.saveJPEG(photoFile.getAbsolutePath(), bmp, 0);
                // With a null bmp, the JPEG written in onActivityResult is returned unchanged.
                sendSuccess(photoFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                sendFail("[PhotoChooser.java] error: " + e.getMessage());
            }
        }
    }

    /**
     * Marks the result as sent before finishing, so onDestroy does not add a cancel after the
     * failure.
     */
    private void sendFail(String msg) {
        resultSent = true;
        HWUtils.UnitySendMessage("PhotoPickerAndroid", "OnFail", msg);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Lets this activity reach code and resources from Play dynamic feature splits; it must
        // run once the base context is attached.
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the chooser and camera request codes are handled; result codes other than OK and
        // CANCELED send nothing.
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
            case REQUEST_CHOOSE_PHOTO:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Bitmap bmp = null;
                        // The camera wrote the full image to photoFile through EXTRA_OUTPUT, so it
                        // is decoded from that path with a 4096 by 4096 limit.
                        if (requestCode == REQUEST_TAKE_PHOTO) {
                            try {
                                bmp = ImageUtils.resizeAndRotateImage(photoFile.getAbsolutePath(), 4096, 4096);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // When the camera decode failed and no Intent came back, no source is left
                        // to try.
                        if (bmp == null && data == null) {
                            sendFail("[PhotoChooser.java] bmp or data is null");
                            break;
                        }

                        // Picked images arrive as a content Uri, decoded with the same 4096 limit.
                        if (bmp == null && data.getData() != null) {
                            try {
                                bmp = ImageUtils.resizeAndRotateImage(this, data.getData(), 4096, 4096);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Last fallback: a Bitmap placed in the "data" extra by the returning app.
                        if (bmp == null && data.getExtras() != null) {
                            bmp = (Bitmap) data.getExtras().get("data");
                        }

                        if (bmp == null) {
                            sendFail("[PhotoChooser.java] bmp is null");
                            break;
                        }

                        // Whatever the source, the bitmap is rewritten off the main thread as a
                        // quality 90 JPEG in photoFile, so later steps read one place.
                        // doInBackground returns null on success or the error message, and
                        // onPostExecute then shows the editor or reports the failure.
                        new AsyncTask<Bitmap, Void, String>() {

                            @Override
                            protected String doInBackground(Bitmap... bitmaps) {
                                try {
                                    Bitmap bmp = bitmaps[0];
                                    try (FileOutputStream out = new FileOutputStream(photoFile)) {
                                        if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                                            throw new Exception("Can't save bitmap to file");
                                        }
                                    }
                                    bmp.recycle();
                                    System.gc();
                                    return null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    return e.getMessage();
                                }
                            }

                            @Override
                            protected void onPostExecute(String errorMsg) {
                                super.onPostExecute(errorMsg);
                                if (errorMsg == null) {
                                    showEditor();
                                } else {
                                    sendFail("[PhotoChooser.java] error: " + errorMsg);
                                }
                            }
                        }.execute(bmp);
                        break;
                    case Activity.RESULT_CANCELED:
                        sendCancel();
                        break;
                }
                break;
        }
    }

    /**
     * Once a result has been sent or the shrink thread owes one, button presses are ignored, so a
     * double tap cannot report twice.
     */
    public void onCancelButtonPressed(View v) {
        if (!resultSent && !processing) sendCancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_barber);
        mainLayout = findViewById(R.id.barber_main_layout);
        actualView = findViewById(R.id.barber_actual_view);
        buttonsLayout = findViewById(R.id.barber_buttons_layout);
        splashView = findViewById(R.id.barber_splash);

        // Without extras there is no file name or mode, so the activity fails at once.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            sendFail("[PhotoChooser.java] extras is null");
            return;
        }

        useCamera = extras.getBoolean("use_camera");
        String name = extras.getString("name");
        scheme = extras.getString("scheme");
        editing = extras.getBoolean("editing");
        width = extras.getInt("width");
        height = extras.getInt("height");

        // The external cache is used when it is mounted, otherwise the internal cache. Since the
        // file name comes from name, calls with the same name overwrite the same file.
        File dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(getExternalCacheDir(), "photos");
        } else {
            dir = new File(getCacheDir(), "photos");
        }

        dir.mkdirs();
        photoFile = new File(dir, name + ".jpg");

        // A recreated instance does not launch the picker again; the earlier instance already
        // started it.
        if (savedInstanceState != null) {
            return;
        }

        if (!useCamera) {
            launchPicker();
        } else {
            // Runtime camera permission is requested only on Android M and later and only when the
            // manifest declares it; otherwise the camera intent starts directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPermissionDeclared(Manifest.permission.CAMERA)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    launchPicker();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSIONS);
                }
            } else {
                launchPicker();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing separates leaving the activity from a configuration-change teardown. Only a
        // real exit with no result sent and no work pending reports a cancel, so Unity is not left
        // waiting.
        if (isFinishing() && !resultSent && !processing) {
            sendCancel();
        }
    }

    public void onOKButtonPressed(View v) {
        if (!resultSent && !processing) cropImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSIONS:

                for (int i = 0; i < permissions.length; ++i) {
                    if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            launchPicker();
                        } else {
                            sendFail("[PhotoChooser.java] not enough permissions");
                        }
                        return;
                    }
                }
                break;
        }
    }

    /**
     * With editing on, the splash is hidden, and a runnable posted 1 ms later loads a copy scaled
     * for half the display width. For example, a 1080-pixel display gives 540 by 540. The runnable
     * then positions it with DefaultPos from the measured layout sizes. The crop itself is later
     * cut from the full file.
     */
    private void showEditor() {
        if (editing) {
            splashView.setVisibility(View.GONE);
            actualView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    actualView.invalidate();
                    try {

                        Display display = getWindowManager().getDefaultDisplay();
                        int size = display.getWidth() / 2;
                        getImageView().setImageBitmap(ImageUtils.resizeImageToNearestSize(photoFile.getAbsolutePath(), size, size));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    getImageView().DefaultPos(mainLayout.getWidth(), mainLayout.getHeight(), actualView.getWidth());

                }
            }, 1);
            applyOrientation(getResources().getConfiguration());
        } else {
            processAndReturn(null);
        }
    }

    /**
     * When UnitySendMessage returns false, the path is sent through the scheme URI instead; finish
     * runs either way.
     */
    private void sendSuccess(final String path) {
        resultSent = true;
        if (!HWUtils.UnitySendMessage("PhotoPickerAndroid", "OnSuccess", path)) {
            sendToScheme(path);
        }
        finish();
    }

    /**
     * For the camera, the app writes into photoFile through a FileProvider Uri under the authority
     * package name + ".ImageCacheProvider", and every activity that can handle the capture intent
     * is granted read and write access to it. For picking, Android 13 and later use the system
     * photo picker, and older versions use GET_CONTENT for any image type.
     */
    private void launchPicker() {
        Intent takeOrChoosePhotoIntent;
        int requestCode;

        if (useCamera) {
            requestCode = REQUEST_TAKE_PHOTO;
            takeOrChoosePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".ImageCacheProvider", photoFile);
            takeOrChoosePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takeOrChoosePhotoIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            requestCode = REQUEST_CHOOSE_PHOTO;
            takeOrChoosePhotoIntent = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? MediaStore.ACTION_PICK_IMAGES : Intent.ACTION_GET_CONTENT);
            takeOrChoosePhotoIntent.setType("image/*");
        }

        takeOrChoosePhotoIntent.putExtra("return-data", false);

        Intent chooser = Intent.createChooser(takeOrChoosePhotoIntent, null);
        startActivityForResult(chooser, requestCode);
    }

    private void sendToScheme(final String path) {
        if (scheme == null || scheme.isEmpty()) return;

        Uri uri = new Uri.Builder()
                .scheme(scheme).authority("cmd").appendPath("avatar")
                .appendQueryParameter("path", path)
                .build();

        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * A static helper that uses no activity state. quality runs from 0 to 1 and maps to JPEG
     * quality 0 to 100, so 0.8 becomes 80. It returns null if the shrink throws IOException.
     */
    @Nullable
    public static byte[] shrinkImage(String path, int width, int height, float quality) {
        try {
            Bitmap bmp = ImageUtils.shrinkBitmap(path, width, height);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, (int) (quality * 100.0f), stream);
            return stream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Both alignment rules are cleared first because addRule adds to the existing rules. Landscape
     * places a vertical column of buttons at full height on the right; portrait places a
     * horizontal row at full width along the bottom.
     */
    private void applyOrientation(Configuration config) {
        RelativeLayout.LayoutParams sizeParams = (RelativeLayout.LayoutParams) buttonsLayout.getLayoutParams();
        sizeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        sizeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sizeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonsLayout.setOrientation(LinearLayout.VERTICAL);
            sizeParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            sizeParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        } else {
            sizeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
            sizeParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            sizeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        }
        buttonsLayout.setLayoutParams(sizeParams);
    }
}
