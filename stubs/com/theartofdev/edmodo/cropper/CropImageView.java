// Stand-in for the Android-Image-Cropper fork (not served): shows a picture with a crop window over it; the
// window is moved by dragging inside it and resized by dragging a corner (keeping the ratio when one is set).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private Bitmap bitmap;
    private float aspect; // width / height, 0 = free
    private int dragCorner = -1; // 0..3 corners, 4 = move
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        shade.setColor(Color.argb(140, 0, 0, 0));
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    public void setAspectRatio(int x, int y) {
        // A side of zero or less leaves the window free here, whereas Android-Image-Cropper's
        // setAspectRatio always turns on a fixed ratio and throws IllegalArgumentException for a
        // side that is not positive.
        aspect = x > 0 && y > 0 ? x / (float) y : 0;
        resetWindow();
    }

    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetWindow();
    }

    /** The picture under the crop window, at the picture's own resolution. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.isEmpty()) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int left = clamp((int) ((window.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int top = clamp((int) ((window.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int width = clamp((int) (window.width() * scale), 1, bitmap.getWidth() - left);
        int height = clamp((int) (window.height() * scale), 1, bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetWindow();
    }

    /** Fits the picture into the view and puts the largest allowed window in its middle (80%). */
    private void resetWindow() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            invalidate();
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        float ww = w * 0.8f;
        float wh = h * 0.8f;
        if (aspect > 0) {
            if (ww / wh > aspect) {
                ww = wh * aspect;
            } else {
                wh = ww / aspect;
            }
        }
        window.set(imageRect.centerX() - ww / 2, imageRect.centerY() - wh / 2, imageRect.centerX() + ww / 2, imageRect.centerY() + wh / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        outside.addRect(window, Path.Direction.CW);
        canvas.drawPath(outside, shade);
        canvas.drawRect(window, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the four corners and the inside of the window take a drag here, whereas
                // Android-Image-Cropper also resizes the window from its four edges.
                dragCorner = cornerAt(x, y);
                if (dragCorner < 0 && window.contains(x, y)) {
                    dragCorner = 4;
                }
                lastX = x;
                lastY = y;
                return dragCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner == 4) {
                    float dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, x - lastX));
                    float dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, y - lastY));
                    window.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    resize(dragCorner, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragCorner = -1;
                return true;
        }
    }

    private int cornerAt(float x, float y) {
        float reach = 24 * getResources().getDisplayMetrics().density;
        float[][] corners = {{window.left, window.top}, {window.right, window.top}, {window.right, window.bottom}, {window.left, window.bottom}};
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i][0] - x) < reach && Math.abs(corners[i][1] - y) < reach) {
                return i;
            }
        }
        return -1;
    }

    /** Moves one corner; the opposite corner stays. */
    private void resize(int corner, float x, float y) {
        float min = 32 * getResources().getDisplayMetrics().density;
        float fixedX = corner == 0 || corner == 3 ? window.right : window.left;
        float fixedY = corner == 0 || corner == 1 ? window.bottom : window.top;
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        float w = Math.max(min, Math.abs(x - fixedX));
        float h = Math.max(min, Math.abs(y - fixedY));
        if (aspect > 0) {
            if (w / h > aspect) {
                w = h * aspect;
            } else {
                h = w / aspect;
            }
        }
        float left = corner == 0 || corner == 3 ? fixedX - w : fixedX;
        float top = corner == 0 || corner == 1 ? fixedY - h : fixedY;
        if (left >= imageRect.left && top >= imageRect.top && left + w <= imageRect.right && top + h <= imageRect.bottom) {
            window.set(left, top, left + w, top + h);
        }
    }
}
