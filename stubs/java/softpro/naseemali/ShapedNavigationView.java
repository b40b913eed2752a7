package softpro.naseemali;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;

/**
 * Replaces the ShapedNavigationView library (not served): a design NavigationView whose settings
 * choose the shape of the selected item's background (the type sets its corner radius).
 */
public class ShapedNavigationView extends NavigationView {

    private final Settings settings = new Settings();

    public ShapedNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Settings getSettings() {
        return settings;
    }

    public class Settings {

        public void setShapeType(int type) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(0x2236EDE7);
            shape.setCornerRadius(type * getResources().getDisplayMetrics().density * 4);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] {android.R.attr.state_checked}, shape);
            background.addState(new int[0], new ColorDrawable(0));
            setItemBackground(background);
        }
    }
}
