package jsc.kit.cameramask;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Replaces CameraMask's ScannerBarView (not served): a scan-line image that runs from the top to
 * the bottom of the view while started.
 */
public class ScannerBarView extends FrameLayout {

    private final ImageView bar;
    private ObjectAnimator animator;

    public ScannerBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bar = new ImageView(context);
        bar.setScaleType(ImageView.ScaleType.FIT_XY);
        bar.setVisibility(View.INVISIBLE);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setScannerBarImageResource(int resId) {
        bar.setImageResource(resId);
    }

    public void start() {
        stop();
        bar.setVisibility(View.VISIBLE);
        animator = ObjectAnimator.ofFloat(bar, "translationY", 0, Math.max(0, getHeight() - bar.getHeight()));
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        bar.setVisibility(View.INVISIBLE);
    }
}
