/*
 * Shows a drawable through an image matrix that one finger pans and two fingers pinch-zoom,
 * keeping the picture over a square frame, and maps the framed part back to fractions of the
 * picture. DefaultPos must run once the drawable is set and the layout size is known; until then
 * ready() is false and gestures are ignored. Every change to matrix is post-multiplied in view
 * coordinates and goes through applyMatrix, which moves the picture back over the frame before
 * displaying it.
 */
package com.valtavik.imageSelector;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.valtavik.utils.Log;

/**
 * Crop editor image: one finger pans, two fingers pinch-zoom. The picture always covers the
 * square crop frame set by {@link #DefaultPos(int, int, int)}.
 */
public class TouchImageView extends ImageView {
    /** Largest zoom, as a multiple of the scale that just covers the frame. */
    private static final float MAX_ZOOM = 8f;

    /**
     * Maps picture pixels to view coordinates. It holds only scale and translation, so MSCALE_X is
     * the zoom.
     */
    private final Matrix matrix = new Matrix();
    /**
     * View coordinates; empty until DefaultPos runs.
     */
    private final RectF frame = new RectF();
    private final ScaleGestureDetector scaleDetector;
    /**
     * minScale is the scale that just covers the frame. lastX and lastY hold the previous pointer
     * position used for pan deltas.
     */
    private float minScale = 1f, lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!ready()) return false;
                float scale = currentScale();
                // With minScale 0.5 the zoom stays within 0.5..4; at 3.8 a factor of 1.2 gives
                // 4.56, which is clamped to 4, so the matrix scales by 4/3.8. Scaling about the
                // focus keeps the point between the fingers still.
                float target = Math.max(minScale, Math.min(minScale * MAX_ZOOM, scale * detector.getScaleFactor()));
                matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    /**
     * Centres the picture in a mainWidth x mainHeight area, scaled to just cover the square frame
     * (frameWidth wide) centred in that area.
     */
    public void DefaultPos(int mainWidth, int mainHeight, int frameWidth) {
        frame.set((mainWidth - frameWidth) / 2f, (mainHeight - frameWidth) / 2f,
                (mainWidth + frameWidth) / 2f, (mainHeight + frameWidth) / 2f);
        // With no drawable or a frameWidth of zero or below, the frame is stored but the matrix is
        // left as it was.
        if (!ready()) {
            Log.e("[TouchImageView] no image or empty frame " + frame);
            return;
        }
        Drawable d = getDrawable();
        int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        // The larger ratio makes the shorter side fill the frame: 2000x1000 with a frame of 500
        // gives max(0.25, 0.5) = 0.5, which is 1000x500.
        minScale = Math.max((float) frameWidth / w, (float) frameWidth / h);
        matrix.setScale(minScale, minScale);
        // Centres the picture in the area, which also centres it on the frame.
        matrix.postTranslate((mainWidth - w * minScale) / 2f, (mainHeight - h * minScale) / 2f);
        applyMatrix();
    }

    /** The part of the picture inside the frame, as fractions (0..1) of its width and height. */
    public RectF GetCropArea() {
        RectF area = new RectF(0f, 0f, 1f, 1f);
        Matrix inverse = new Matrix();
        // Returns the whole picture when the view is not ready or the matrix cannot be inverted.
        if (!ready() || !matrix.invert(inverse)) return area;
        Drawable d = getDrawable();
        RectF r = new RectF(frame);
        // The inverse carries the frame into picture pixels, and dividing by the intrinsic size
        // gives the fraction form that ImageUtils.cropKosher takes.
        inverse.mapRect(r);
        area.set(r.left / d.getIntrinsicWidth(), r.top / d.getIntrinsicHeight(),
                r.right / d.getIntrinsicWidth(), r.bottom / d.getIntrinsicHeight());
        // Trims any float overshoot beyond 0..1.
        area.intersect(0f, 0f, 1f, 1f);
        return area;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress is current for the check below.
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1
                && !scaleDetector.isInProgress() && ready()) {
            // Pans by the distance moved since the previous event.
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
        }
        // Panning continues from the finger that stays down when another one lifts.
        int i = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        // lastX and lastY are updated on every event, including ACTION_DOWN, so the first move is
        // measured from the touch point.
        lastX = event.getX(i);
        lastY = event.getY(i);
        return true;
    }

    private boolean ready() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && frame.width() > 0;
    }

    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // Reading only MSCALE_X is valid because the matrix is never rotated or skewed.
        return v[Matrix.MSCALE_X];
    }

    /** Moves the picture back over the frame if it left a gap, then shows the matrix. */
    private void applyMatrix() {
        // Callers reach this only after ready() is true, so the drawable is not null.
        Drawable d = getDrawable();
        RectF r = new RectF(0f, 0f, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // The zoom never goes below minScale, so the picture is at least as large as the frame and
        // at most one side per axis can show a gap. For example, a picture left edge of 130
        // against a frame left of 100 gives dx = -30.
        float dx = r.left > frame.left ? frame.left - r.left : r.right < frame.right ? frame.right - r.right : 0f;
        float dy = r.top > frame.top ? frame.top - r.top : r.bottom < frame.bottom ? frame.bottom - r.bottom : 0f;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }
}
