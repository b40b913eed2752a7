/*
 * Shows CenterDialog on a fresh activity with listeners that write "left" or "right" into a shared
 * list, then taps one button. The check is that the tap dismisses the dialog and that only that
 * button's listener ran. Each test also passes null for some texts to show that a null title, tips
 * or message hides its view while a given one stays visible.
 */
package com.pelnerel.suyuan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelnerel.suyuan.R;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The confirm dialog of the query history: which listener runs, and what it hides. */
@RunWith(RobolectricTestRunner.class)
public class CenterDialogTest {

    /**
     * A new list for each test, so comparing it with a one-element list proves exactly one
     * listener fired.
     */
    private final List<String> clicked = new ArrayList<>();

    private CenterDialog show(String title, String tips, String msg) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Arguments run title, tips, message, left text, right text, then a flag, then the left
        // and right listeners.
        CenterDialog dialog = new CenterDialog(activity, title, tips, msg, "取消", "确定", true,
                v -> clicked.add("left"), v -> clicked.add("right"));
        dialog.show();
        return dialog;
    }

    @Test
    public void rightButtonDismissesThenRunsItsListenerOnly() {
        // Title and tips are null here, so both of their views are expected to be GONE.
        CenterDialog dialog = show(null, null, "您确定要删除此记录吗?");
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tips).getVisibility());
        assertEquals("您确定要删除此记录吗?", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_right).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("right"), clicked);
    }

    @Test
    public void leftButtonAndNoMessage() {
        CenterDialog dialog = show("标题", "提示", null);
        assertEquals(View.GONE, dialog.findViewById(R.id.msg).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tips).getVisibility());
        assertEquals("取消", ((TextView) dialog.findViewById(R.id.dialog_btn_left)).getText().toString());
        dialog.findViewById(R.id.dialog_btn_left).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("left"), clicked);
    }
}
