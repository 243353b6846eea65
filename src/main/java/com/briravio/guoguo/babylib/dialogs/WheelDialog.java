/*
 * Shows a bottom-anchored dialog with one non-cyclic wheel over a caller-supplied string array and
 * reports the chosen index. onCreate sizes the window, loads the layout and calls initViews, which
 * rejects a null array, sets or hides the title and hands the wheel to setupWheel. A click on the
 * Ids.h view passes the wheel's current index, a 0-based position in items, to the listener.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briravio.guoguo.babylib.widgets.wheel.WheelView;

import com.briravio.guoguo.babylib.res.Ids;
import com.briravio.guoguo.babylib.res.Layouts;

import util.EditTextUtil;

import w3.AbstractWheelAdapter;
import w3.ArrayWheelAdapter;

import x3.OnWheelChangedListener;
import x3.OnWheelScrollListener;

public class WheelDialog extends AlertDialog implements View.OnClickListener {
    private String title;
    /**
     * Must be non-null; the check runs in initViews, so a null array fails when onCreate runs, not
     * in the constructor.
     */
    private String[] items;
    private ItemSelectListener listener;

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    private Context context;
    private WheelView wheel;

    private void initViews() {
        findViewById(Ids.h).setOnClickListener(this);

        if (null == items) {
            throw new IllegalArgumentException("------滑动\ufffd\ufffd法参数异常-----");
        }

        TextView titleText = (TextView) findViewById(Ids.p);
        // An empty title hides the title view; otherwise only its text is set, and its visibility
        // stays as the layout gives it.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }

        wheel = (WheelView) findViewById(Ids.t);
        // The cast requires an Activity context; the wheel gets a third of the screen height.
        DisplayMetrics metrics = EditTextUtil.getDisplayMetrics((Activity) context);
        wheel.setHeight(metrics.heightPixels / 3);

        setupWheel(wheel, items);
    }

    private void setupWheel(WheelView wheel, String[] items) {
        AbstractWheelAdapter adapter = new ArrayWheelAdapter<String>(context, items);

        adapter.setItemResource(Layouts.m);
        wheel.setViewAdapter(adapter);
        // Adds new listener objects on each call: the scroll one calls setCanScroll(true) on every
        // scroll, and the changed one does nothing.
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScroll(WheelView wheel, int curY, int oldY) {
                wheel.setCanScroll(true);
            }
        });
        wheel.addChangedListener(new OnWheelChangedListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
            }
        });
        wheel.setCyclic(false);
        // Starts at the first item, so confirming without scrolling reports position 0.
        wheel.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        // With a null listener, clicks do nothing and the dialog is not dismissed.
        if (null == listener) return;

        if (v.getId() == Ids.h) {
            int currentItem = wheel.getCurrentItem();
            listener.onItemSelected(currentItem);
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.getDecorView().setPadding(20, 0, 20, 0);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setContentView(Layouts.k);

        initViews();
    }

    protected WheelDialog(Context context, String title, String[] items, ItemSelectListener listener) {
        super(context);
        this.context = context;
        this.title = title;
        this.items = items;
        this.listener = listener;
    }
}
