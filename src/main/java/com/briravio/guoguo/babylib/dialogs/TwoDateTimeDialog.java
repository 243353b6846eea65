/*
 * Lets the user pick a start and an end date-time on two rows of five wheels and returns both as
 * epoch milliseconds. onCreate sizes the window, loads the layout, records minCalendar as the
 * creation time and calls initViews, which finds the wheels and shares one calendar between
 * initStartWheels and initEndWheels. The start side must run first: it sets baseYear and reads the
 * calendar before the end side moves it three years ahead. Both rows use year indexes relative to
 * baseYear, and updateDays keeps each day list matched to its own year and month. Confirming
 * checks the range before calling the listener.
 */
package com.briravio.guoguo.babylib.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.briravio.guoguo.babylib.widgets.wheel.WheelView;

import java.util.Calendar;

import com.briravio.guoguo.babylib.res.Ids;
import com.briravio.guoguo.babylib.res.Layouts;
import com.briravio.guoguo.babylib.res.Strings;

import util.EditTextUtil;
import util.ToastUtil;

import w3.AbstractWheelAdapter;
import w3.ArrayWheelAdapter;

import x3.OnWheelChangedListener;
import x3.OnWheelScrollListener;

public class TwoDateTimeDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    /**
     * Current time read by both init methods; initEndWheels adds three years to it, so the start
     * values must be read first.
     */
    private Calendar calendar;
    /**
     * Creation time of the dialog; confirm rejects any start earlier than this, compared to the
     * minute.
     */
    private Calendar minCalendar;
    /**
     * Current year at init; year index i means baseYear + i on both rows, in updateDays and in
     * onClick.
     */
    private int baseYear;

    private WheelView startYearWheel;
    private WheelView startMonthWheel;
    private WheelView startDayWheel;
    private WheelView startHourWheel;
    private WheelView startMinuteWheel;

    private WheelView endYearWheel;
    private WheelView endMonthWheel;
    private WheelView endDayWheel;
    private WheelView endHourWheel;
    private WheelView endMinuteWheel;

    /**
     * Shared by all ten wheels; every scroll calls setCanScroll(true) on the wheel that moved.
     */
    private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScroll(WheelView wheel, int curY, int oldY) {
            wheel.setCanScroll(true);
        }
    };
    /**
     * Attached to all five start wheels, so stops on the hour and minute wheels also rebuild the
     * start day list; only the day wheel itself is skipped.
     */
    private OnWheelChangedListener startWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // A new year or month resizes the day list to that month.
            if (wheel != startDayWheel) updateDays(startYearWheel, startMonthWheel, startDayWheel);
        }
    };
    /**
     * Mirrors the start listener for the end row and touches only the end wheels, so the two rows
     * never resize each other's day lists.
     */
    private OnWheelChangedListener endWheelChangedListener = new OnWheelChangedListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            if (wheel != endDayWheel) updateDays(endYearWheel, endMonthWheel, endDayWheel);
        }
    };

    public interface DateTimeSelectListener {
        /**
         * Receives start and end in epoch milliseconds plus the dialog; it is called just before
         * the dialog dismisses itself.
         */
        void onDateTimeSelected(long startTime, long endTime, TwoDateTimeDialog dialog);
    }

    /**
     * May be null; onClick then ignores every click, including cancel.
     */
    private DateTimeSelectListener listener;

    private void initEndWheels() {
        // 结束时间默认为三年后
        calendar.add(Calendar.YEAR, 3);

        // Same 100-year range from baseYear as the start row, so index 3 is the year the calendar
        // now holds.
        String[] items = new String[100];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(baseYear + i);
        }
        AbstractWheelAdapter yearAdapter = new ArrayWheelAdapter<String>(context, items);
        yearAdapter.setItemResource(Layouts.m);
        endYearWheel.setViewAdapter(yearAdapter);

        items = new String[12];
        for (int i = 0; i < 12; i++) {
            items[i] = String.valueOf(i + 1);
        }
        AbstractWheelAdapter monthAdapter = new ArrayWheelAdapter<String>(context, items);
        monthAdapter.setItemResource(Layouts.m);
        endMonthWheel.setViewAdapter(monthAdapter);

        // Sized from the same month three years ahead, so it can differ from the start list only
        // in February.
        int currentMonthMaxDay = calendar.getActualMaximum(Calendar.DATE);
        items = new String[currentMonthMaxDay];
        for (int i = 0; i < currentMonthMaxDay; i++) {
            items[i] = String.valueOf(i + 1);
        }
        AbstractWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(context, items);
        dayAdapter.setItemResource(Layouts.m);
        endDayWheel.setViewAdapter(dayAdapter);

        items = new String[24];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i);
        }
        AbstractWheelAdapter hourAdapter = new ArrayWheelAdapter<String>(context, items);
        hourAdapter.setItemResource(Layouts.m);
        endHourWheel.setViewAdapter(hourAdapter);

        items = new String[60];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i);
        }
        AbstractWheelAdapter minuteAdapter = new ArrayWheelAdapter<String>(context, items);
        minuteAdapter.setItemResource(Layouts.m);
        endMinuteWheel.setViewAdapter(minuteAdapter);

        endYearWheel.addScrollingListener(wheelScrollListener);
        endMonthWheel.addScrollingListener(wheelScrollListener);
        endDayWheel.addScrollingListener(wheelScrollListener);
        endHourWheel.addScrollingListener(wheelScrollListener);
        endMinuteWheel.addScrollingListener(wheelScrollListener);

        endYearWheel.addChangedListener(endWheelChangedListener);
        endMonthWheel.addChangedListener(endWheelChangedListener);
        endDayWheel.addChangedListener(endWheelChangedListener);
        endHourWheel.addChangedListener(endWheelChangedListener);
        endMinuteWheel.addChangedListener(endWheelChangedListener);

        endYearWheel.setCyclic(false);
        endMonthWheel.setCyclic(false);
        endDayWheel.setCyclic(false);
        endHourWheel.setCyclic(false);
        endMinuteWheel.setCyclic(false);
        // Index 3 is baseYear + 3; the other fields come from the shifted calendar, with the day
        // of month moved to a 0-based index.
        endYearWheel.setCurrentItem(3);
        endMonthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        endDayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        endHourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        endMinuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    private void initStartWheels() {
        // Must be set before initEndWheels runs: the end year list and every later index
        // conversion depend on it.
        baseYear = calendar.get(Calendar.YEAR);

        String[] items = new String[100];    // 默认100年
        // Entries run from baseYear to baseYear + 99, so no year before the current one can be
        // picked.
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(baseYear + i);
        }
        AbstractWheelAdapter yearAdapter = new ArrayWheelAdapter<String>(context, items);
        yearAdapter.setItemResource(Layouts.m);
        startYearWheel.setViewAdapter(yearAdapter);

        items = new String[12];
        for (int i = 0; i < 12; i++) {
            items[i] = String.valueOf(i + 1);
        }
        AbstractWheelAdapter monthAdapter = new ArrayWheelAdapter<String>(context, items);
        monthAdapter.setItemResource(Layouts.m);
        startMonthWheel.setViewAdapter(monthAdapter);

        // The start day list uses the current month's length, e.g. 30 entries in April.
        int currentMonthMaxDay = calendar.getActualMaximum(Calendar.DATE);
        items = new String[currentMonthMaxDay];
        for (int i = 0; i < currentMonthMaxDay; i++) {
            items[i] = String.valueOf(i + 1);
        }
        AbstractWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(context, items);
        dayAdapter.setItemResource(Layouts.m);
        startDayWheel.setViewAdapter(dayAdapter);

        // Hours 0 to 23 here, and minutes 0 to 59 below, map index to value one to one, matching
        // HOUR_OF_DAY and MINUTE.
        items = new String[24];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i);
        }
        AbstractWheelAdapter hourAdapter = new ArrayWheelAdapter<String>(context, items);
        hourAdapter.setItemResource(Layouts.m);
        startHourWheel.setViewAdapter(hourAdapter);

        items = new String[60];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i);
        }
        AbstractWheelAdapter minuteAdapter = new ArrayWheelAdapter<String>(context, items);
        minuteAdapter.setItemResource(Layouts.m);
        startMinuteWheel.setViewAdapter(minuteAdapter);

        startYearWheel.addScrollingListener(wheelScrollListener);
        startMonthWheel.addScrollingListener(wheelScrollListener);
        startDayWheel.addScrollingListener(wheelScrollListener);
        startHourWheel.addScrollingListener(wheelScrollListener);
        startMinuteWheel.addScrollingListener(wheelScrollListener);

        startYearWheel.addChangedListener(startWheelChangedListener);
        startMonthWheel.addChangedListener(startWheelChangedListener);
        startDayWheel.addChangedListener(startWheelChangedListener);
        startHourWheel.addChangedListener(startWheelChangedListener);
        startMinuteWheel.addChangedListener(startWheelChangedListener);

        startYearWheel.setCyclic(false);
        startMonthWheel.setCyclic(false);
        startDayWheel.setCyclic(false);
        startHourWheel.setCyclic(false);
        startMinuteWheel.setCyclic(false);
        // Index 0 is the current year; the other wheels start at the current month, day, hour and
        // minute.
        startYearWheel.setCurrentItem(0);
        startMonthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
        startDayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        startHourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
        startMinuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
    }

    /**
     * Rebuilds the given day wheel for the year and month on the given wheels, for either row, and
     * keeps the day index while it still fits.
     */
    private void updateDays(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel) {
        Calendar c = Calendar.getInstance();
        // Day 1 keeps the lenient calendar from spilling into the next month when today's day
        // exceeds the picked month's length; year index 1 with month index 1 yields February of
        // baseYear + 1, with 28 or 29 entries.
        c.set(baseYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        String[] items = new String[c.getActualMaximum(Calendar.DATE)];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(i + 1);
        }
        AbstractWheelAdapter dayAdapter = new ArrayWheelAdapter<String>(context, items);
        dayAdapter.setItemResource(Layouts.m);
        dayWheel.setViewAdapter(dayAdapter);
        // Clamps the day, e.g. a chosen 31st (index 30) moved to a 30-day month becomes index 29.
        dayWheel.setCurrentItem(Math.min(dayWheel.getCurrentItem(), items.length - 1));
    }

    private void initViews() {
        findViewById(Ids.i).setOnClickListener(this);
        findViewById(Ids.f).setOnClickListener(this);

        // The cast needs an Activity context; each wheel gets a quarter of the screen height, e.g.
        // 480 px on a 1920 px screen.
        DisplayMetrics dm = EditTextUtil.getDisplayMetrics((Activity) context);
        startYearWheel = (WheelView) findViewById(Ids.I);
        startMonthWheel = (WheelView) findViewById(Ids.H);
        startDayWheel = (WheelView) findViewById(Ids.E);
        startHourWheel = (WheelView) findViewById(Ids.F);
        startMinuteWheel = (WheelView) findViewById(Ids.G);
        startYearWheel.setHeight(dm.heightPixels / 4);
        startMonthWheel.setHeight(dm.heightPixels / 4);
        startDayWheel.setHeight(dm.heightPixels / 4);
        startHourWheel.setHeight(dm.heightPixels / 4);
        startMinuteWheel.setHeight(dm.heightPixels / 4);

        endYearWheel = (WheelView) findViewById(Ids.B);
        endMonthWheel = (WheelView) findViewById(Ids.A);
        endDayWheel = (WheelView) findViewById(Ids.x);
        endHourWheel = (WheelView) findViewById(Ids.y);
        endMinuteWheel = (WheelView) findViewById(Ids.z);
        endYearWheel.setHeight(dm.heightPixels / 4);
        endMonthWheel.setHeight(dm.heightPixels / 4);
        endDayWheel.setHeight(dm.heightPixels / 4);
        endHourWheel.setHeight(dm.heightPixels / 4);
        endMinuteWheel.setHeight(dm.heightPixels / 4);

        // Created here so both init methods read the same instant; initStartWheels must run before
        // initEndWheels.
        calendar = Calendar.getInstance();
        initStartWheels();
        initEndWheels();
    }

    @Override
    public void onClick(View v) {
        // Returns before the id check, so without a listener even cancel leaves the dialog open.
        if (null == listener) return;

        if (Ids.i == v.getId()) {
            // Both calendars start from now and are overwritten field by field. The day lists
            // follow the chosen month, so no day index runs past the month's length.
            Calendar bw = Calendar.getInstance();
            bw.set(Calendar.YEAR, baseYear + startYearWheel.getCurrentItem());
            bw.set(Calendar.MONTH, startMonthWheel.getCurrentItem());
            bw.set(Calendar.DAY_OF_MONTH, startDayWheel.getCurrentItem() + 1);
            bw.set(Calendar.HOUR_OF_DAY, startHourWheel.getCurrentItem());
            bw.set(Calendar.MINUTE, startMinuteWheel.getCurrentItem());
            // Seconds and milliseconds are zeroed so the two times differ only in whole minutes.
            bw.set(Calendar.SECOND, 0);
            bw.set(Calendar.MILLISECOND, 0);

            Calendar ew = Calendar.getInstance();
            ew.set(Calendar.YEAR, baseYear + endYearWheel.getCurrentItem());
            ew.set(Calendar.MONTH, endMonthWheel.getCurrentItem());
            ew.set(Calendar.DAY_OF_MONTH, endDayWheel.getCurrentItem() + 1);
            ew.set(Calendar.HOUR_OF_DAY, endHourWheel.getCurrentItem());
            ew.set(Calendar.MINUTE, endMinuteWheel.getCurrentItem());
            ew.set(Calendar.SECOND, 0);
            ew.set(Calendar.MILLISECOND, 0);

            // Zeroing minCalendar's seconds lets a start in the creation minute pass; it was taken
            // in onCreate and does not advance while the dialog stays open.
            minCalendar.set(Calendar.SECOND, 0);
            minCalendar.set(Calendar.MILLISECOND, 0);
            // 结束时间至少比开始时间晚一分钟
            if (ew.getTimeInMillis() - bw.getTimeInMillis() < 60 * 1000) {
                // Strings.k is formatted with the argument 1.
                String text = getContext().getString(Strings.k, new Object[]{1});
                ToastUtil.showToastMessage(text);
            } else if (bw.getTimeInMillis() < minCalendar.getTimeInMillis()) {
                ToastUtil.showToast(Strings.d);
            } else {
                // The only path that both reports to the listener and dismisses.
                listener.onDateTimeSelected(bw.getTimeInMillis(), ew.getTimeInMillis(), this);
                dismiss();
            }
        } else if (Ids.f == v.getId()) {
            // Cancel dismisses without calling the listener.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        // Full width with 20 px side padding and height wrapping the content; no gravity is set
        // here, unlike the bottom-anchored wheel dialogs.
        w.getDecorView().setPadding(20, 0, 20, 0);
        w.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        setContentView(Layouts.b);
        // Must be set before any confirm click, because onClick reads it.
        minCalendar = Calendar.getInstance();

        initViews();
    }

    protected TwoDateTimeDialog(Context context, DateTimeSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }
}
