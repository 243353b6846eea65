/*
 * A compound widget that shows an icon with up to four text labels placed left, top, right and
 * bottom, all inflated into this LinearLayout. The constructor reads styled attributes by position
 * and applies, in this order, the icon drawables, the icon size and margins, the label sizes,
 * colours and text, and then the checked state. Checked state is copied into the selected state of
 * the container, the icon and every label, so selector drawables and colour lists follow it. While
 * the widget is enabled and has no click listener, a touch sets or toggles the checked state
 * according to the widget type and reports through the two listener interfaces.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import app.ids.ResourceIds;

import com.belnofen.tais.R;

import java.lang.ref.WeakReference;

public class ImageTextView extends LinearLayout {
    // 文字位置
    private static final int LEFT = 10;
    /**
     * These values, with LEFT, are the position keys that the setText, Color and Size methods
     * switch on. Any other value falls to the default branch and changes nothing.
     */
    private static final int TOP = 11;
    private static final int RIGHT = 12;
    private static final int BOTTOM = 13;

    /**
     * Backs isChecked. Change it only through setChecked, since that method also updates the
     * selected state of each child.
     */
    private boolean checked;
    /***组件是否可用*/
    private boolean enabled = true;
    /**
     * With 1 the widget acts like a radio button: a touch always leaves it checked. With 2 it acts
     * like a toggle. With any other value touches are consumed and ignored. The attribute fallback
     * is 1.
     */
    private int widgetType;

    private BatteryImageView icon;
    private LinearLayout iconContainer;
    private TextView leftText;
    private TextView topText;
    private TextView rightText;
    private TextView bottomText;

    /**
     * Icon size in pixels, applied only when a drawable is set. It stays WRAP_CONTENT unless the
     * attributes give a size.
     */
    private int imageWidth = LayoutParams.WRAP_CONTENT;
    private int imageHeight = LayoutParams.WRAP_CONTENT;

    /**
     * -1 means "not set". The constructor copies a margin onto the icon only when it differs from
     * -1; otherwise the layout's own margin stays, so a margin of exactly -1 pixel cannot be given
     * this way.
     */
    private int leftMargin = -1;
    private int topMargin = -1;
    private int rightMargin = -1;
    private int bottomMargin = -1;

    private CheckedListener checkedListener;
    private ReCheckedListener reCheckedListener;
    /**
     * Set by any call to setOnClickListener, even one passing null, and never cleared. From then
     * on onTouchEvent hands events to the default handling and skips the checked logic.
     */
    private boolean hasClickListener;

    public ImageTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The boolean argument is the state after the touch. Type 1 always passes true; type 2 passes
     * the value it has just toggled to.
     */
    public interface CheckedListener {
        void onCheckedChanged2(ImageTextView imageTextView, boolean preChecked);
    }

    /**
     * Called instead of CheckedListener when a type 1 widget that is already checked is touched
     * again.
     */
    public interface ReCheckedListener {
        void onReChecked(ImageTextView imageTextView);
    }

    public ImageTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each value is read by its position in ResourceIds.attrIds, so every index below must
        // match the order of that array. All values are copied out before recycle is called.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ResourceIds.attrIds);

        checked = typedArray.getBoolean(4, false);
        widgetType = typedArray.getInt(22, 0x1);

        Drawable imageSoild = typedArray.getDrawable(0);
        Drawable imageRes = typedArray.getDrawable(16);

        enabled = typedArray.getBoolean(5, enabled);

        String leftTextContent = typedArray.getString(10);
        String topTextContent = typedArray.getString(19);
        String rightTextContent = typedArray.getString(13);
        String bottomTextContent = typedArray.getString(1);

        // Label sizes default to 24 and are applied below with COMPLEX_UNIT_PX, so the fallback is
        // 24 raw pixels at any density.
        int leftTextSize = typedArray.getDimensionPixelSize(12, 24);
        int topTextSize = typedArray.getDimensionPixelSize(21, 24);
        int rightTextSize = typedArray.getDimensionPixelSize(15, 24);
        int bottomTextSize = typedArray.getDimensionPixelSize(3, 24);

        ColorStateList leftTextColorList = typedArray.getColorStateList(11);
        ColorStateList topTextColorList = typedArray.getColorStateList(20);
        ColorStateList rightTextColorList = typedArray.getColorStateList(14);
        ColorStateList bottomTextColorList = typedArray.getColorStateList(2);

        leftMargin = typedArray.getDimensionPixelSize(7, -1);
        topMargin = typedArray.getDimensionPixelSize(9, -1);
        rightMargin = typedArray.getDimensionPixelSize(8, -1);
        bottomMargin = typedArray.getDimensionPixelSize(6, -1);

        imageWidth = typedArray.getDimensionPixelSize(18, imageWidth);
        // The height falls back to the width read just above, so giving only a width yields a
        // square icon. With neither given, both stay WRAP_CONTENT.
        imageHeight = typedArray.getDimensionPixelSize(17, imageWidth);

        typedArray.recycle();

        // Inflating with this view as root attaches the layout's children here. The lookups below
        // search that tree and must run before any setter touches a child.
        View rootView = View.inflate(getContext(), R.layout.view_img_text, this);
        iconContainer = (LinearLayout) rootView.findViewById(R.id.nav_ll);
        icon = (BatteryImageView) rootView.findViewById(R.id.nav_src);
        leftText = (TextView) rootView.findViewById(R.id.nav_left_text);
        topText = (TextView) rootView.findViewById(R.id.nav_top_text);
        rightText = (TextView) rootView.findViewById(R.id.nav_right_text);
        bottomText = (TextView) rootView.findViewById(R.id.nav_bot_text);

        if (imageSoild != null) {
            icon.setBackgroundDrawable(imageSoild);
        }
        if (imageRes != null) {
            icon.setImageDrawable(imageRes);
        }

        // With neither a background nor an image, the icon takes no space, and its size and
        // margins are left as the layout defines them.
        if (imageSoild == null && imageRes == null) {
            icon.setVisibility(View.GONE);
        } else {
            // The cast needs the icon's params to be LinearLayout.LayoutParams, which holds when
            // its parent in the inflated layout is a LinearLayout.
            LayoutParams layoutParams = (LayoutParams) icon.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            if (leftMargin != -1) {
                layoutParams.leftMargin = leftMargin;
            }
            if (topMargin != -1) {
                layoutParams.topMargin = topMargin;
            }
            if (rightMargin != -1) {
                layoutParams.rightMargin = rightMargin;
            }
            if (bottomMargin != -1) {
                layoutParams.bottomMargin = bottomMargin;
            }
            icon.setLayoutParams(layoutParams);
        }

        setTextSizeAt(LEFT, TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        setTextSizeAt(TOP, TypedValue.COMPLEX_UNIT_PX, topTextSize);
        setTextSizeAt(RIGHT, TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        setTextSizeAt(BOTTOM, TypedValue.COMPLEX_UNIT_PX, bottomTextSize);

        if (leftTextColorList != null) {
            setTextColorListAt(LEFT, leftTextColorList);
        } else {
            // Without a color list each label falls back to -1, an int color with every bit set
            // (opaque white); setTextColorOrSizeAt takes it as a color only for LEFT.
            setTextColorOrSizeAt(LEFT, -1);
        }
        if (topTextColorList != null) {
            setTextColorListAt(TOP, topTextColorList);
        } else {
            // Same -1 fallback as the left label, wrapped in a single-colour list.
            setTextColorListAt(TOP, ColorStateList.valueOf(-1));
        }
        if (rightTextColorList != null) {
            setTextColorListAt(RIGHT, rightTextColorList);
        } else {
            setTextColorListAt(RIGHT, ColorStateList.valueOf(-1));
        }
        if (bottomTextColorList != null) {
            setTextColorListAt(BOTTOM, bottomTextColorList);
        } else {
            setTextColorListAt(BOTTOM, ColorStateList.valueOf(-1));
        }

        // Null or empty text hides the label. Otherwise setTextAt shows it and sets its text.
        if (TextUtils.isEmpty(leftTextContent)) {
            leftText.setVisibility(GONE);
        } else {
            setTextAt(LEFT, leftTextContent);
        }

        if (TextUtils.isEmpty(topTextContent)) {
            topText.setVisibility(GONE);
        } else {
            setTextAt(TOP, topTextContent);
        }

        if (TextUtils.isEmpty(rightTextContent)) {
            rightText.setVisibility(GONE);
        } else {
            setTextAt(RIGHT, rightTextContent);
        }

        if (TextUtils.isEmpty(bottomTextContent)) {
            bottomText.setVisibility(GONE);
        } else {
            setTextAt(BOTTOM, bottomTextContent);
        }

        // Runs last so the selected state reaches children that are already set up. No listener is
        // called.
        setChecked(checked);
    }

    /**
     * Only records the flag that onTouchEvent reads; View's own enabled state is not changed here.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Copies the state as "selected" to this view, the icon container, the icon and all four
     * labels, so state-based drawables and colours switch together. Listeners are not called from
     * here.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        iconContainer.setSelected(checked);
        icon.setSelected(checked);
        leftText.setSelected(checked);
        topText.setSelected(checked);
        rightText.setSelected(checked);
        bottomText.setSelected(checked);
    }

    public boolean isChecked() {
        return checked;
    }

    // 直接设置组件的属性是颜色还是大小
    public void setTextColorOrSizeAt(int which, int colorOrSize) {
        // LEFT receives an int colour. The other positions pass the value to setTextSize(float),
        // which treats it as scaled pixels, e.g. 14 becomes 14sp, unlike the pixel unit the
        // constructor uses.
        switch (which) {
            case LEFT:
                leftText.setTextColor(colorOrSize);
                break;
            case TOP:
                topText.setTextSize(colorOrSize);
                break;
            case RIGHT:
                rightText.setTextSize(colorOrSize);
                break;
            case BOTTOM:
                bottomText.setTextSize(colorOrSize);
                break;
            default:
                break;
        }
    }

    public void setTextColorListAt(int which, ColorStateList colorList) {
        switch (which) {
            case LEFT:
                leftText.setTextColor(colorList);
                break;
            case TOP:
                topText.setTextColor(colorList);
                break;
            case RIGHT:
                rightText.setTextColor(colorList);
                break;
            case BOTTOM:
                bottomText.setTextColor(colorList);
                break;
            default:
                break;
        }
    }

    /**
     * unit is a TypedValue COMPLEX_UNIT_* constant. The constructor passes pixel sizes read from
     * the attributes.
     */
    public void setTextSizeAt(int which, int unit, int size) {
        switch (which) {
            case LEFT:
                leftText.setTextSize(unit, size);
                break;
            case TOP:
                topText.setTextSize(unit, size);
                break;
            case RIGHT:
                rightText.setTextSize(unit, size);
                break;
            case BOTTOM:
                bottomText.setTextSize(unit, size);
                break;
            default:
                break;
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and null removes it.
     */
    public void setOnCheckedListener(CheckedListener l) {
        checkedListener = new WeakReference<>(l).get();
    }

    public void setOnReCheckedListener(ReCheckedListener l) {
        reCheckedListener = new WeakReference<>(l).get();
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The flag is set before the listener is handed to super, so from now on onTouchEvent uses
        // View's click handling.
        hasClickListener = true;
        super.setOnClickListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled widget still returns true for every event, so the touch is consumed here and
        // is not passed on.
        if (!enabled) {
            return true;
        }

        if (hasClickListener) {
            // View's default handling performs the click; its return value is ignored.
            super.onTouchEvent(event);
            return true;
        }

        // The checked logic runs on ACTION_DOWN only, so the state changes at the press, and later
        // move and up events change nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // An unchecked widget reports onCheckedChanged2(this, true); an already checked one
            // reports onReChecked. Both calls happen before setChecked, so isChecked() inside a
            // listener still returns the old state.
            if (widgetType == 0x1) {
                if (!checked) {
                    if (checkedListener != null) {
                        checkedListener.onCheckedChanged2(this, true);
                    }
                } else {
                    if (reCheckedListener != null) {
                        reCheckedListener.onReChecked(this);
                    }
                }
                setChecked(true);
            } else if (widgetType == 0x2) {
                // The widget toggles first and then reports, so the listener sees the new state: a
                // checked widget becomes unchecked and the listener gets false.
                setChecked(!checked);
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged2(this, checked);
                }
            }
        }
        return true;
    }

    public void setSrcBackgroundResource(@DrawableRes int resId) {
        icon.setBackgroundResource(resId);
    }

    public void setSrcImageResource(@DrawableRes int resId) {
        icon.setImageResource(resId);
    }

    public void setSrcVisible(boolean visible) {
        icon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

    public void setBattery(Integer level) {
        icon.setLevel(level);
    }

    /**
     * Unlike setting a label's text directly, a null or empty value hides the label (GONE, taking
     * no space), and a non-empty value makes it visible again. This lets labels appear and
     * disappear after construction.
     */
    public void setTextAt(int which, CharSequence text) {
        switch (which) {
            case LEFT:
                if (TextUtils.isEmpty(text)) {
                    leftText.setVisibility(GONE);
                } else {
                    leftText.setVisibility(VISIBLE);
                    leftText.setText(text);
                }
                break;
            case TOP:
                if (TextUtils.isEmpty(text)) {
                    topText.setVisibility(GONE);
                } else {
                    topText.setVisibility(VISIBLE);
                    topText.setText(text);
                }
                break;
            case RIGHT:
                if (TextUtils.isEmpty(text)) {
                    rightText.setVisibility(GONE);
                } else {
                    rightText.setVisibility(VISIBLE);
                    rightText.setText(text);
                }
                break;
            case BOTTOM:
                if (TextUtils.isEmpty(text)) {
                    bottomText.setVisibility(GONE);
                } else {
                    bottomText.setVisibility(VISIBLE);
                    bottomText.setText(text);
                }
                break;
            default:
                break;
        }
    }

    public void setColor(Integer color) {
        icon.setColor(color);
    }
}
