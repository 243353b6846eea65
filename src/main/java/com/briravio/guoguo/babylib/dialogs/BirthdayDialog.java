/*
 * Shows a bottom-anchored dialog with three wheels for year, month and day, and reports the chosen
 * date to a DateSelectListener. onCreate sizes the window, loads the layout and calls initViews,
 * which finds the wheels, sets their height and fills them through initWheelData with today
 * preselected. When the year or month wheel stops, updateDays rebuilds the day list for that month
 * and clamps the selected day to fit. A click on the Ids.h view turns the three wheel indexes back
 * into a year, a 1-based month and a day.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.briravio.guoguo.babylib.widgets.wheel.WheelView;

import java.util.Calendar;

import com.briravio.guoguo.babylib.res.Ids;
import com.briravio.guoguo.babylib.res.Layouts;

import util.EditTextUtil;

import w3.AbstractWheelAdapter;
import w3.ArrayWheelAdapter;

import x3.OnWheelChangedListener;
import x3.OnWheelScrollListener;

public class BirthdayDialog extends AlertDialog implements
        View.OnClickListener {
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    /**
     * Shared by all three wheels; on every scroll event it calls setCanScroll(true) on the wheel
     * that moved.
     */
    private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScroll(WheelView wheel, int curY, int oldY) {
            wheel.setCanScroll(true);
        }
    };
    /**
     * Attached to all three wheels; the check against dayWheel keeps a stop on the day wheel from
     * rebuilding its own list.
     */
    private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // A new year or month resizes the day list to that month.
            if (wheel != dayWheel) updateDays();
        }
    };

    /**
     * Stored from the constructor; initViews casts it to Activity, so the dialog must be built
     * with an Activity context or a ClassCastException follows.
     */
    private Context context;

    public interface DateSelectListener {
        void onDateSelected(int year, int month, int day);
    }

    /**
     * May be null; onClick then returns at once without reporting or dismissing.
     */
    private DateSelectListener listener;

    private void initViews() {
        findViewById(Ids.h).setOnClickListener(this);

        yearWheel = (WheelView) findViewById(Ids.J);
        monthWheel = (WheelView) findViewById(Ids.C);
        dayWheel = (WheelView) findViewById(Ids.v);
        // Each wheel gets a third of the screen height, e.g. a 1920 px tall screen gives 640 px.
        DisplayMetrics metrics = EditTextUtil.getDisplayMetrics((Activity) context);
        yearWheel.setHeight(metrics.heightPixels / 3);
        monthWheel.setHeight(metrics.heightPixels / 3);
        dayWheel.setHeight(metrics.heightPixels / 3);

        initWheelData();
    }

    private void initWheelData() {
        Calendar c = Calendar.getInstance();

        // 年份从1900年到今年
        int currentYear = c.get(Calendar.YEAR);
        // Index of the current year in the list: entry i is year 1900 + i, so the array has base +
        // 1 entries and ends at this year, e.g. index 5 holds 1905.
        int base = currentYear - 1900;
        String[] yearArr = new String[base + 1];
        for (int i = 0; i < yearArr.length; i++) {
            yearArr[i] = String.valueOf(1900 + i);
        }

        AbstractWheelAdapter yearAdapter = new ArrayWheelAdapter<String>(context, yearArr);
        yearAdapter.setItemResource(Layouts.m);
        yearWheel.setViewAdapter(yearAdapter);

        // Entries show 1 to 12, while the wheel index 0 to 11 lines up with Calendar.MONTH
        // directly.
        String[] monthArr = new String[12];
        for (int i = 0; i < monthArr.length; i++) {
            monthArr[i] = String.valueOf(i + 1);
        }
        AbstractWheelAdapter monthAdapter = new ArrayWheelAdapter<String>(context, monthArr);
        monthAdapter.setItemResource(Layouts.m);
        monthWheel.setViewAdapter(monthAdapter);

        // The day list is sized from the current month here, so it holds 28 to 31 entries;
        // updateDays resizes it when the year or month wheel stops.
        int currentMonthMaxDay = c.getActualMaximum(Calendar.DATE);
        String[] dayArr = new String[currentMonthMaxDay];
        for (int i = 0; i < dayArr.length; i++) {
            dayArr[i] = String.valueOf(i + 1);
        }
        AbstractWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(context, dayArr);
        dayAdapter.setItemResource(Layouts.m);
        dayWheel.setViewAdapter(dayAdapter);

        yearWheel.addScrollingListener(wheelScrollListener);
        monthWheel.addScrollingListener(wheelScrollListener);
        dayWheel.addScrollingListener(wheelScrollListener);

        yearWheel.addChangedListener(wheelChangedListener);
        monthWheel.addChangedListener(wheelChangedListener);
        dayWheel.addChangedListener(wheelChangedListener);

        yearWheel.setCyclic(false);
        // Preselects today: index base is the current year, Calendar.MONTH is already 0-based, and
        // the day of month is shifted down by one to become an index.
        yearWheel.setCurrentItem(base);
        monthWheel.setCyclic(false);
        monthWheel.setCurrentItem(c.get(Calendar.MONTH));
        dayWheel.setCyclic(false);
        dayWheel.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Rebuilds the day wheel for the selected year and month, and keeps the day index if that
     * month still has it.
     */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        // Day 1 keeps the lenient calendar from rolling into the next month: with today's day at
        // 31 and February picked, it would otherwise measure March. Year index 0 with month index
        // 1 gives February 1900, which has 28 days.
        c.set(1900 + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        String[] dayArr = new String[c.getActualMaximum(Calendar.DATE)];
        for (int i = 0; i < dayArr.length; i++) {
            dayArr[i] = String.valueOf(i + 1);
        }
        AbstractWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(context, dayArr);
        dayAdapter.setItemResource(Layouts.m);
        dayWheel.setViewAdapter(dayAdapter);
        // Clamps to the last day, e.g. index 30 (the 31st) under a 30-day month becomes index 29.
        dayWheel.setCurrentItem(Math.min(dayWheel.getCurrentItem(), dayArr.length - 1));
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click is ignored entirely and the dialog stays open.
        if (null == listener) return;

        if (v.getId() == Ids.h) {
            // Converts indexes back to values, e.g. indexes 5, 0 and 9 give 1905, month 1, day 10;
            // the month passed out is 1-based, unlike Calendar.MONTH.
            int year = 1900 + yearWheel.getCurrentItem();
            int month = monthWheel.getCurrentItem() + 1;
            int day = dayWheel.getCurrentItem() + 1;
            listener.onDateSelected(year, month, day);
        }

        // Runs after any click that reaches here; only the Ids.h view is registered with this
        // listener.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // Anchors the dialog to the bottom edge: full width with 20 px side padding, and height
        // wrapping the content.
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.getDecorView().setPadding(20, 0, 20, 0);
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        // The layout must be set before initViews, whose findViewById calls read from it.
        setContentView(Layouts.d);

        initViews();
    }

    protected BirthdayDialog(Context context, DateSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }
}
