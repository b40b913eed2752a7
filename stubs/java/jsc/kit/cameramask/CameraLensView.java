package jsc.kit.cameramask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replaces CameraMask's CameraLensView (not served): a dimmed mask over the camera preview with a
 * clear lens in the middle (shape 0 a square, 1 a circle) and coloured box corners.
 */
public class CameraLensView extends View {

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint anglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect lensRect = new Rect();
    private final Path path = new Path();
    private int shape;

    public CameraLensView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.parseColor("#99000000"));
        anglePaint.setColor(Color.WHITE);
        anglePaint.setStyle(Paint.Style.STROKE);
        anglePaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    /** The lens: a centred square of two thirds of the narrower side. */
    public Rect getCameraLensRect() {
        int size = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        lensRect.set(left, top, left + size, top + size);
        return lensRect;
    }

    public void setCameraLensShape(int shape) {
        this.shape = shape;
        invalidate();
    }

    public void setBoxAngleColor(int color) {
        anglePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect lens = getCameraLensRect();
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (shape == 1) {
            path.addOval(new RectF(lens), Path.Direction.CW);
        } else {
            path.addRect(new RectF(lens), Path.Direction.CW);
        }
        canvas.drawPath(path, maskPaint);
        float a = lens.width() / 8f;
        float l = lens.left;
        float t = lens.top;
        float r = lens.right;
        float b = lens.bottom;
        canvas.drawLine(l, t, l + a, t, anglePaint);
        canvas.drawLine(l, t, l, t + a, anglePaint);
        canvas.drawLine(r, t, r - a, t, anglePaint);
        canvas.drawLine(r, t, r, t + a, anglePaint);
        canvas.drawLine(l, b, l + a, b, anglePaint);
        canvas.drawLine(l, b, l, b - a, anglePaint);
        canvas.drawLine(r, b, r - a, b, anglePaint);
        canvas.drawLine(r, b, r, b - a, anglePaint);
    }
}
