/*
 * Autocomplete text input that shows a clear icon at its right end while it has focus, is enabled
 * and holds text. A release near the icon empties the text. The icon is the right drawable from
 * XML if one is set, otherwise a bundled one. Visibility is toggled by swapping the right compound
 * drawable, which onTouchEvent then checks. Focus and text changes drive the icon, disabling hides
 * it, and a shake animation can be started on demand.
 */
package com.belnofen.tais.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AutoCompleteTextView;

import com.belnofen.tais.R;

/**
 * 带清除按钮的输入框
 */
@SuppressLint("AppCompatCustomView")
public class ClearEditText extends AutoCompleteTextView implements View.OnFocusChangeListener, TextWatcher {
    /**
     * 清空按钮
     */
    private Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

		/* 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,
         * 这里的getCompoundDrawables获得4个对象，分别表示：左上右下
		 */
        clearIcon = getCompoundDrawables()[2];

        if (clearIcon == null) {
            //获取清空按钮图片资源
            clearIcon = getResources().getDrawable(R.drawable.ic_clear_edit);
        }

        Drawable icon = clearIcon;
        // setCompoundDrawables draws with the drawable's own bounds, so they are set once here to
        // the intrinsic size.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        //默认设置不可见
        setClearIconVisible(false);
        //设置焦点改变的监听
        setOnFocusChangeListener(this);
        //设置输入框里面内容发生改变的监听
        addTextChangedListener(this);

        // A fixed 20px right padding replaces any right padding from XML or style.
        setPadding(getPaddingLeft(), getPaddingTop(), 20, getPaddingBottom());
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除按钮是否显示
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Gaining focus shows the icon only if text already exists; losing focus always hides
            // it.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Runs on every edit, including the setText("") of a clear, which hides the icon again.
        setClearIconVisible(hasFocus() && isEnabled() && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 触摸监听
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		/*
		 * 清除图标显示时，手指抬起的位置落在控件右侧
		 * 两倍图标宽度的区域内，视为进行清除操作
		 */
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The tap zone is the rightmost two icon widths, e.g. the last 96px for a 48px
                // icon; the event still goes to super, so normal cursor handling continues.
                if (event.getX() > getMeasuredWidth() - clearIcon.getIntrinsicWidth() * 2) {
                    setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     *
     * @param visible 控件是否可见
     */
    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Only the right drawable is replaced; the left, top and bottom ones are passed through.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 设置是否可用
     *
     * @param enabled enabled
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation(float counts) {
        // Moves 10px right and back; CycleInterpolator repeats that swing counts times within the
        // 1000 ms duration.
        Animation shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
        shakeAnimation.setInterpolator(new CycleInterpolator(counts));
        shakeAnimation.setDuration(1000);
        this.startAnimation(shakeAnimation);
    }

}
