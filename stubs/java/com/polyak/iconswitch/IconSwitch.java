package com.polyak.iconswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Replaces the IconSwitch library (not served): a two-sided switch, LEFT or RIGHT; a tap moves it
 * to the other side and tells the listener. Only the members the app calls.
 */
public class IconSwitch extends View implements View.OnClickListener {

    public enum Checked {
        LEFT, RIGHT
    }

    public interface CheckedChangeListener {
        void onCheckChanged(Checked current);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Checked checked = Checked.LEFT;
    private CheckedChangeListener listener;

    public IconSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#80FFFFFF"));
        thumbPaint.setColor(Color.parseColor("#36EDE7"));
        setOnClickListener(this);
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        checked = checked == Checked.LEFT ? Checked.RIGHT : Checked.LEFT;
        invalidate();
        if (listener != null) {
            listener.onCheckChanged(checked);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float half = getWidth() / 2f;
        float left = checked == Checked.LEFT ? 0 : half;
        rect.set(left, 0, left + half, getHeight());
        thumbPaint.setAlpha(isEnabled() ? 255 : 100);
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);
    }
}
