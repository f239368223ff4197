/*
 * Decodes image files or content URIs into bitmaps that fit a bound and are turned upright by
 * their EXIF orientation, and also shrinks bitmaps, cuts full-resolution regions out of files and
 * writes JPEGs. Every decode reads its input twice through a Source that reopens the stream:
 * bounds reads only the header size, then decode reads pixels with a power-of-2 inSampleSize.
 * decodeFitted finishes the exact scale, the rotation and the mirror with one Matrix. Bitmaps
 * created here are recycled once they are replaced, while bitmaps passed in by a caller are never
 * recycled.
 */
package com.valtavik.imageSelector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.valtavik.utils.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Bitmap helpers for PhotoChooser: decoding, EXIF rotation, shrinking, cropping and saving. */
public class ImageUtils {
    /**
     * Quality on Bitmap.compress's 0..100 scale, used only by saveJPEG.
     */
    private static final int JPEG_QUALITY = 90;
    /**
     * Indexed by EXIF orientation minus 1; for example orientation 6 gives index 5, which is 90
     * degrees clockwise.
     */
    private static final int[] ROTATIONS = {0, 0, 180, 180, 90, 90, 270, 270};

    /**
     * Each open must return a new stream positioned at the start, because callers open, read and
     * close it more than once.
     */
    private interface Source {
        InputStream open() throws IOException;
    }

    /** The file at path, fitted into maxWidth x maxHeight and turned upright by its EXIF orientation. */
    public static Bitmap resizeAndRotateImage(String path, int maxWidth, int maxHeight) throws IOException {
        // Stays ORIENTATION_NORMAL when the file has no readable EXIF, so the picture is decoded
        // without any turn.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
        } catch (IOException e) {
            // A missing or unreadable EXIF block only logs; the image is still decoded.
            Log.e("[ImageUtils] no EXIF for " + path + ": " + e.getMessage());
        }
        return decodeFitted(() -> new FileInputStream(path), maxWidth, maxHeight, orientation);
    }

    /** Like {@link #resizeAndRotateImage(String, int, int)}, read through the ContentResolver. */
    public static Bitmap resizeAndRotateImage(Context context, Uri uri, int maxWidth, int maxHeight) throws IOException {
        // file: URIs are read by path, so their EXIF is honoured on every API level.
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return resizeAndRotateImage(uri.getPath(), maxWidth, maxHeight);
        }
        Source source = () -> {
            InputStream in = context.getContentResolver().openInputStream(uri);
            // Turns a null stream into an IOException, so bounds and decode never receive null.
            if (in == null) throw new IOException("Can't open " + uri);
            return in;
        };
        // ExifInterface(InputStream) exists from API 24; older devices keep the stored orientation.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This EXIF read opens the URI a third time, in addition to the two opens made by
            // decodeFitted.
            try (InputStream in = source.open()) {
                orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);
            } catch (IOException e) {
                Log.e("[ImageUtils] no EXIF for " + uri + ": " + e.getMessage());
            }
        }
        return decodeFitted(source, maxWidth, maxHeight, orientation);
    }

    /** The file decoded with the largest power-of-2 sample size that keeps it at least w x h. */
    public static Bitmap resizeImageToNearestSize(String path, int w, int h) throws IOException {
        // The picture is not rotated here. w or h at zero or below count as 1. For example,
        // 4000x3000 with w=h=500 doubles the sample to 2 and then 4, stops at 8 because 3000/8=375
        // is below 500, and so decodes at about 1000x750.
        Source source = () -> new FileInputStream(path);
        BitmapFactory.Options o = bounds(source);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= Math.max(w, 1) && o.outHeight / (sample * 2) >= Math.max(h, 1)) {
            sample *= 2;
        }
        return decode(source, sample);
    }

    /** The file at path, upright and scaled down to fit inside w x h (never enlarged). */
    public static Bitmap shrinkBitmap(String path, int w, int h) throws IOException {
        // Bounds of zero or less make checkSize throw.
        return resizeAndRotateImage(path, w, h);
    }

    /** bmp scaled down to fit inside w x h keeping its aspect ratio; bmp itself if it already fits. */
    public static Bitmap shrinkBitmap(Bitmap bmp, int w, int h) throws IOException {
        checkSize(w, h);
        // f is the one scale that fits both sides; 400x200 into 100x100 gives min(0.25, 0.5)=0.25,
        // which is 100x50.
        float f = Math.min((float) w / bmp.getWidth(), (float) h / bmp.getHeight());
        // Returns the same instance, so a caller that recycles its input must first check whether
        // the result is that input.
        if (f >= 1f) return bmp;
        // Each side is kept at least 1 pixel: 1000x1 into 10x10 gives f=0.01, so the height rounds
        // to 0 and becomes 1.
        return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * f)),
                Math.max(1, Math.round(bmp.getHeight() * f)), true);
    }

    /** Writes bmp to path as a quality 90 JPEG, first turned clockwise by rotation degrees (0: as is). */
    public static void saveJPEG(String path, Bitmap bmp, int rotation) throws IOException {
        Bitmap out = bmp;
        // Angles of 360 or -360 count as no turn; a negative angle turns counter-clockwise, and 90
        // or 270 swaps the width and height.
        if (rotation % 360 != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            out = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        }
        // FileOutputStream has already created or truncated the file by the time compress can
        // fail.
        try (FileOutputStream stream = new FileOutputStream(path)) {
            if (!out.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                throw new IOException("Can't save bitmap to " + path);
            }
        } finally {
            // Recycles only the rotated copy, and does so even when compress failed.
            if (out != bmp) out.recycle();
        }
    }

    /** Cuts area (fractions 0..1 of the image's width and height) out of the full-size file at path. */
    @SuppressWarnings("deprecation")
    public static Bitmap cropKosher(String path, RectF area) throws IOException {
        // The header size turns fractions into pixels. A 1000x800 file with area (0.1, 0.2, 0.6,
        // 0.7) gives Rect(100, 160, 600, 560). EXIF orientation is ignored, so area refers to the
        // pixels as stored.
        BitmapFactory.Options o = bounds(() -> new FileInputStream(path));
        Rect r = new Rect(clamp(area.left, o.outWidth), clamp(area.top, o.outHeight),
                clamp(area.right, o.outWidth), clamp(area.bottom, o.outHeight));
        // A reversed area or one of zero width or height, for example left 0.5 with right 0.5, is
        // rejected here.
        if (r.isEmpty()) throw new IOException("Empty crop area " + area);
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
        try {
            Bitmap bmp = decoder.decodeRegion(r, null);
            if (bmp == null) throw new IOException("Can't decode " + r + " of " + path);
            return bmp;
        } finally {
            // Frees the native decoder whether or not decodeRegion succeeded.
            decoder.recycle();
        }
    }

    /**
     * Limits the fraction to 0..1 and then rounds; 1.2 of 800 gives 800 and -0.1 gives 0.
     */
    private static int clamp(float fraction, int size) {
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * size);
    }

    private static void checkSize(int w, int h) throws IOException {
        // A zero bound would make 1f/f infinite in decodeFitted, and its sample loop would then
        // never end.
        if (w <= 0 || h <= 0) throw new IOException("Bad size " + w + "x" + h);
    }

    private static BitmapFactory.Options bounds(Source source) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth and
        // outHeight.
        o.inJustDecodeBounds = true;
        try (InputStream in = source.open()) {
            BitmapFactory.decodeStream(in, null, o);
        }
        // These sizes are not positive when the stream holds no image the decoder can read.
        if (o.outWidth <= 0 || o.outHeight <= 0) throw new IOException("Can't decode image");
        return o;
    }

    private static Bitmap decode(Source source, int sample) throws IOException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A sample of n decodes about 1/n of each side, which cuts memory by n squared.
        o.inSampleSize = sample;
        try (InputStream in = source.open()) {
            Bitmap bmp = BitmapFactory.decodeStream(in, null, o);
            if (bmp == null) throw new IOException("Can't decode image");
            return bmp;
        }
    }

    /** Decodes source to fit maxWidth x maxHeight once turned upright by the EXIF orientation. */
    private static Bitmap decodeFitted(Source source, int maxWidth, int maxHeight, int orientation) throws IOException {
        checkSize(maxWidth, maxHeight);
        // EXIF orientations 1..8: clockwise turn, and whether the result is then mirrored.
        int degrees = orientation >= 1 && orientation <= 8 ? ROTATIONS[orientation - 1] : 0;
        boolean flip = orientation == 2 || orientation == 4 || orientation == 5 || orientation == 7;
        // For 90 and 270 the turn comes after scaling, so the bound is swapped and measured
        // against the unturned picture. A stored 4000x3000 image with orientation 6 going into
        // 1080x1920 is measured against 1920x1080.
        if (degrees % 180 != 0) {
            int t = maxWidth; maxWidth = maxHeight; maxHeight = t;
        }
        BitmapFactory.Options o = bounds(source);
        // Continuing that example, f = min(1920/4000, 1080/3000) = 0.36, so 1/f is about 2.78.
        // Images smaller than the bound give f above 1.
        float f = Math.min((float) maxWidth / o.outWidth, (float) maxHeight / o.outHeight);
        // sample becomes the largest power of 2 not above 1/f, here 2, so the decoded 2000x1500
        // picture is still no smaller than the target.
        int sample = 1;
        while (sample * 2 <= 1f / f) sample *= 2;
        Bitmap bmp = decode(source, sample);

        Matrix m = new Matrix();
        // Measured again on the real decoded size: min(1920/2000, 1080/1500) = 0.72 gives
        // 1440x1080, which turns to 1080x1440. A scale of 1 or more is skipped, so the picture is
        // never enlarged.
        f = Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight());
        if (f < 1f) m.postScale(f, f);
        // The order matters: scale, then turn, then mirror the upright result horizontally.
        // createBitmap moves the transformed bounds back to the origin.
        m.postRotate(degrees);
        if (flip) m.postScale(-1f, 1f);
        // Skips the copy when there is nothing to turn and the picture already fits.
        if (m.isIdentity()) return bmp;
        Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        // createBitmap can return its source, so the source is recycled only when a new bitmap
        // came back.
        if (result != bmp) bmp.recycle();
        return result;
    }
}
