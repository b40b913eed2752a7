package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replaces the CircleProgressView library (not served): a ring with a rim, a bar for the value
 * (0 to 100), and a centred text with an optional unit. Only the members the app calls.
 */
public class CircleProgressView extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float value;
    private String text = "";
    private String unit = "";
    private boolean unitVisible;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        unitPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        unitPaint.setColor(Color.BLACK);
    }

    public void setRimColor(int color) {
        rimPaint.setColor(color);
        invalidate();
    }

    public void setRimWidth(int width) {
        rimPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBarColor(int... colors) {
        barPaint.setColor(colors[0]);
        invalidate();
    }

    public void setBarWidth(int width) {
        barPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setValue(float value) {
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public float getCurrentValue() {
        return value;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Contours are not drawn; kept for the calls. */
    public void setInnerContourSize(float size) {
    }

    public void setOuterContourSize(float size) {
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    public void setUnitVisible(boolean visible) {
        this.unitVisible = visible;
        invalidate();
    }

    public void setUnitSize(int size) {
        unitPaint.setTextSize(size);
        invalidate();
    }

    public void setUnitColor(int color) {
        unitPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(rimPaint.getStrokeWidth(), barPaint.getStrokeWidth());
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        canvas.drawArc(oval, 0, 360, false, rimPaint);
        canvas.drawArc(oval, -90, 360 * value / 100f, false, barPaint);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        float textWidth = textPaint.measureText(text);
        float unitWidth = unitVisible ? unitPaint.measureText(unit) : 0;
        canvas.drawText(text, getWidth() / 2f - unitWidth / 2f, y, textPaint);
        if (unitVisible) {
            canvas.drawText(unit, getWidth() / 2f + textWidth / 2f - unitWidth / 2f, y, unitPaint);
        }
    }
}
