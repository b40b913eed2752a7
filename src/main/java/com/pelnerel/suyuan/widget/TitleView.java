/*
 * A title bar that inflates iphone_title into itself and places views in it: text in the centre,
 * optional views pinned to the left and right edges, or a custom centre view in place of the text.
 * Every constructor reaches init(), which adds the inflated layout and then looks up the
 * container, the title text and the centre holder. The static factories build back buttons, text
 * buttons and image views to pass to setLeftView or setRightView.
 */
package com.pelnerel.suyuan.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnerel.suyuan.R;
import com.pelnerel.suyuan.utils.UIUtils;

/**
 * @description: 通用标题条 左边、右边和中间可自定义
 */
public class TitleView extends RelativeLayout {
    public ViewGroup titleContainer;
    protected TextView titleView;
    protected RelativeLayout titleCenter;
    protected RelativeLayout mainPanel;
    protected View leftView;
    protected View rightView;

    /**
     * Stored from the constructor and used for inflation and for dip2px conversions.
     */
    private Context context;

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context) {
        this(context, null);
    }

    private void init() {
        LayoutInflater inflate = LayoutInflater.from(context);
        // Inflated with a null root, so layout_ attributes on the XML root are dropped and addView
        // gives the view default parameters.
        View view = inflate.inflate(R.layout.iphone_title, null);
        addView(view);
        // Must follow addView, because the lookups search this view's children and would find
        // nothing earlier.
        createTitlePanel();

    }

    public void setTitleName(int titleNameResId) {
        String strTitleName = getContext().getString(titleNameResId);
        setTitleName(strTitleName);
    }

    public void setTitleName(String titleName) {
        titleView.setText(titleName);
    }


    public void setLeftView(View leftView) {
        // Null is ignored. Each call adds another view to the container without removing the
        // previous one, and leftView then refers only to the latest.
        if (leftView == null) {
            return;
        }
        this.leftView = leftView;
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleContainer.addView(this.leftView, params);
    }

    public View getLeftView() {
        return leftView;
    }

    public void setRightView(View rightView) {
        if (rightView == null) {
            return;
        }
        this.rightView = rightView;
        // Image views get a 16 dp left padding, and their top, right and bottom paddings stay as
        // they were.
        if (this.rightView instanceof ImageView) {
            this.rightView.setPadding(UIUtils.dip2px(context, 16), this.rightView.getPaddingTop(), this.rightView.getPaddingRight(), this.rightView.getPaddingBottom());
        }
        // A view's existing layout parameters are reused and receive the alignment rules. Only a
        // view without any gets WRAP_CONTENT by MATCH_PARENT, which covers views made by
        // createDefaultImageView.
        LayoutParams params = (LayoutParams) rightView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        }
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleContainer.addView(this.rightView, params);
    }

    public View getRightView() {
        return rightView;
    }


    protected void createTitlePanel() {

        titleContainer = findViewById(R.id.rlCommenTitle);
        titleContainer.setPadding(0, 0, 0, 0);
        titleView = this.findViewById(R.id.ivTitleName);
        titleCenter = this.findViewById(R.id.title_center_view);
    }

    /**
     * 用自定义中间View来替代标题文本
     */
    public void setTitleCenterView(View centerView) {
        // Hides the title text and empties the centre holder first, so only one custom centre view
        // shows at a time; later setTitleName calls still change the hidden text.
        titleView.setVisibility(GONE);
        titleCenter.setVisibility(View.VISIBLE);
        titleCenter.removeAllViews();
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleCenter.addView(centerView, params);
    }


    /**
     * 创建右侧/左侧文本
     */
    public static View createTextView(Context context, String text,
                                      View.OnClickListener clickListener) {
        // Every createTextView overload ends here. A null text leaves the view empty, and a null
        // listener is passed through as it is.
        TextView tv = new TextView(context);
        if(text != null) {
            tv.setText(text);
        }
        tv.setTextColor(context.getResources().getColorStateList(
                 R.color.title_bar_left_text_color_sel));
        tv.setTextColor(context.getResources().getColor(R.color.text_0e));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // 16 dp on both sides, converted to pixels by UIUtils.dip2px for the given context.
        int padding = UIUtils.dip2px(context, 16);
        tv.setPadding(padding, 0, padding, 0);
        tv.setOnClickListener(clickListener);
        return tv;
    }

    public static View createTextView(Context context, int textId) {
        return createTextView(context, context.getString(textId));
    }

    public static View createTextView(Context context, String text) {
        return createTextView(context, text, null);
    }

    public static View createTextView(Context context, int textId,
                                      View.OnClickListener clickListener) {
        return createTextView(context, context.getString(textId), clickListener);
    }

    /**
     * 创建一个默认的返回按钮的点击View
     */
    public static View createDefaultBackView(final Activity act) {
        ImageView ivBack = new ImageView(act);
        ivBack.setPadding(UIUtils.dip2px(act, 4), 0, UIUtils.dip2px(act, 4), 0);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the view finishes the activity that was passed in.
                act.finish();
            }
        });
        ivBack.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        ivBack.setImageDrawable(act.getResources().getDrawable(R.drawable.icon_back));
        return ivBack;
    }

    /**
     * 创建一个默认样式的ImageView
     *
     * @param src     图片资源
     */
    public static ImageView createDefaultImageView(Context context, int src) {
        ImageView imageButton = new ImageView(context);
        imageButton.setImageResource(src);
        // CENTER draws the image at its own size, centred and unscaled. No layout parameters are
        // set here; setRightView supplies WRAP_CONTENT by MATCH_PARENT when it finds none.
        imageButton.setScaleType(ImageView.ScaleType.CENTER);
        imageButton.setPadding(UIUtils.dip2px(context, 4), 0, UIUtils.dip2px(context, 4), 0);
        return imageButton;
    }

}
