/*
 * Composes a clickable, focusable LinearLayout from a TextView and, when the XML sets android:src,
 * an ImageView placed to its left. The XML constructor hands the same attributes to both children
 * and fills in a white color and a 20sp size only where the XML gives none. setbg builds a
 * pressed/focused/normal StateListDrawable from three drawable resources for the caller to apply.
 */
package com.miralor.aslfmgr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyImageButton extends LinearLayout {

    private ImageView mButtonImage = null;
    private TextView mButtonText = null;
    private Context context = null;

    /**
     * Code-only constructor: the white, 20sp text fills the layout; the image view is created but
     * never added.
     */
    public MyImageButton(Context context) {
        super(context);
        this.context = context;

        mButtonImage = new ImageView(context);
        mButtonText = new TextView(context);

        mButtonText.setGravity(Gravity.CENTER);//文字居中
        mButtonText.setTextColor(Color.WHITE);// 设置按钮文字颜色
        mButtonText.setTextSize(20);

        setClickable(true);
        setFocusable(true);

        LayoutParams tvlp = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        tvlp.gravity = Gravity.CENTER;

        addView(mButtonText, tvlp);

    }

    /**
     * Android attribute namespace, used to read the raw XML strings for textSize, textColor and
     * src.
     */
    private static final String namespace = "http://schemas.android.com/apk/res/android";

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        mButtonImage = new ImageView(context, attrs);
        mButtonText = new TextView(context, attrs);
        // The children read the same attrs; the background, padding and id stay on this layout.
        mButtonImage.setBackground(null);
        mButtonImage.setPadding(0, 0, 0, 0);
        mButtonImage.setId(View.NO_ID);
        mButtonText.setBackground(null);
        mButtonText.setPadding(0, 0, 0, 0);
        mButtonText.setId(View.NO_ID);

        mButtonText.setGravity(Gravity.CENTER);//文字居中

        // The size is resolved with its unit, so sp, dp, px and dimension resources all apply.
        String textSize = attrs.getAttributeValue(namespace, "textSize");
        if (textSize == null) {
            mButtonText.setTextSize(20);
        } else {
            // getDimension returns the size already converted to pixels, hence the PX unit; the
            // array is recycled once read.
            TypedArray size = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.textSize});
            mButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size.getDimension(0, 0));
            size.recycle();
        }
        String textColor = attrs.getAttributeValue(namespace, "textColor");
        // When textColor is present the TextView has already taken it from attrs, so only the
        // default is filled in here.
        if (textColor == null) {
            mButtonText.setTextColor(Color.WHITE);// 设置按钮文字颜色
        }

        setClickable(true);
        setFocusable(true);

        String src = attrs.getAttributeValue(namespace, "src");

        // Without src the text alone fills the layout; with src the image keeps its natural width
        // with 5px margins and the text follows to its right.
        if (src == null) {
            LayoutParams tvlp = new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            tvlp.gravity = Gravity.CENTER;
            addView(mButtonText, tvlp);

        } else {
            setOrientation(LinearLayout.HORIZONTAL);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.FILL_PARENT);// 左右边界

            lp.setMargins(5, 5, 5, 5);

            addView(mButtonImage, lp);

            // 添加区域内的其他组件
            lp.gravity = Gravity.CENTER;
            // The text is added with the same params, so it also gets the 5px margins and full
            // height.
            addView(mButtonText, lp);
        }
    }

    /**
     * Returns the drawable without applying it. StateListDrawable uses the first entry the view's
     * state matches, so order decides: a pressed enabled view gets press, an enabled focused one
     * gets focuse, any other enabled one gets normal; the FOCUSED entry only matches a disabled
     * focused view, and EMPTY catches the rest.
     */
    public StateListDrawable setbg(int normal, int focuse, int press) {
        StateListDrawable bg = new StateListDrawable();
        Drawable normal1 = getResources().getDrawable(normal);
        Drawable focuse1 = getResources().getDrawable(focuse);
        Drawable press1 = getResources().getDrawable(press);
        bg.addState(View.PRESSED_ENABLED_STATE_SET, press1);
        bg.addState(View.ENABLED_FOCUSED_STATE_SET, focuse1);
        bg.addState(View.ENABLED_STATE_SET, normal1);
        bg.addState(View.FOCUSED_STATE_SET, focuse1);
        bg.addState(View.EMPTY_STATE_SET, normal1);

        return bg;
    }

}
