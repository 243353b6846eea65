/*
 * Draws a scrolling line graph, re-posting invalidate from onDraw so that one sample is added
 * every frameDelay ms. A value v is drawn at contentHeight*(1-v) below the top padding, so 1 is
 * the top and 0 the bottom. On each frame the current value comes from the average of a live
 * integer audio list, an external list set through setOtherYs, replay of a recorded loop, or the
 * last value pushed through onDataChanged or updateValue. The value is then passed to the gear
 * listener and stored, and the newest points are drawn with a dot. In external mode the external
 * list is instead drawn as a static line. A background thread counts elapsed seconds, and
 * startWave can start another thread that replays loop values to the gear listener.
 */
package com.belnofen.tais.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import app.FloatListCodec;
import app.ids.ResourceIds;

import com.belnofen.tais.R;

import util.Dimens;
import util.ToastUtil;

import java.util.ArrayList;

public class ShowWaveFormView extends View implements HandPaintView.OnTouchDataChangedListener {
    /**
     * Called with each frame's value. When it returns false, the frame stores 1 instead, drawn at
     * the top. The startWave thread also calls it and ignores the result.
     */
    public interface GearChangeListener {
        /**
         * 返回true说明是需要保存的
         */
        boolean onGearChanged(float gearValue);
    }

    /**
     * Fired from onDraw when a list that does not repeat has been played to the end, right after
     * clearState.
     */
    public interface CompletionListener {
        void onCompletion();
    }

    private ArrayList<Integer> audioList;
    private Paint wavePaint, dotPaint;
    private Path wavePath;
    private float contentWidth, contentHeight;
    private int paddingLeft, paddingTop;
    private int visibleCount;// 可视数据个数
    private int dataIndex;
    private int repeatMode;// 重复模式
    private ArrayList<Float> recordedValues;// 记录过的yValue帧
    private int startIndex;
    /**
     * visibleCount is derived from this in onMeasure, so a new spacing takes effect only after the
     * next measure.
     */
    public float sampleSpacing = 10;// 每一帧的宽度
    private int frameDelay;// 帧切换延迟时间
    private int dotRadius = 4;
    private int lineWidth = 3;

    /**
     * 数据变化的时候调用
     */
    @Override
    public void onDataChanged(int eventType, float value) {
        // Type 0 starts the redraw chain if it is idle and, while looping, discards the recorded
        // loop. Any other type sets the current value, and type 2 while looping switches onDraw to
        // replaying the loop.
        if (eventType == 0) {
            if (!needsRedraw) {
                needsRedraw = true;
                invalidate();
            }
            if (looping)// 清空已记录的循环数据
                resetLoopState();
        } else {
            if (eventType == 2 && looping)
                playingRecorded = true;
            // Truncates the value to four decimal places and inverts it: 0.25 becomes 0.75, so a
            // larger input is drawn lower on screen.
            currentValue = 1 - (int) (value * 10000.0f) / 10000.0f;
        }
    }

    /**
     * Milliseconds, added one whole second at a time by the timer thread.
     */
    public int getDuration() {
        return elapsedTime;
    }

    /**
     * Returns the live list that onDraw averages on each frame. Callers add samples to it, and
     * calling this also starts the redraw chain.
     */
    public ArrayList<Integer> getProvidedAudioList() {
        if (audioList == null)
            audioList = new ArrayList<>();
        needsRedraw = true;
        invalidate();
        return audioList;
    }

    /**
     * Encodes the values stored by onDraw since the last reset or clearState.
     */
    public String getSavedYs() {
        return FloatListCodec.encode(recordedValues);
    }

    public boolean isLooping() {
        return looping;
    }

    /**
     * At its next frame, onDraw stops scheduling frames and clears needsRedraw.
     */
    public void requestStop() {
        stopped = true;
    }

    private ArrayList<Float> externalValues;
    private int externalCount;
    private boolean needsRedraw;// 用于是否重绘的,默认不重绘(因为没有数据)
    private boolean resetPending;// 重置数据
    private boolean useExternal;
    private boolean looping;// 是否循环播放
    private boolean playingRecorded;
    // Read by the loop thread of startWave; cleared on the main thread.
    private volatile boolean playing;
    private ArrayList<Float> loopValues = new ArrayList<>();// 用于保存循环的数据
    private GearChangeListener gearListener;
    private float maxAmplitude = 70;
    /**
     * The current timer. A timer thread keeps counting only while it is the thread stored here, so
     * clearing or replacing this field ends it at its next wake-up.
     */
    private volatile Thread timerThread;
    private int elapsedTime;// 用于记录时长
    private ArrayList<Integer> tempAudioList = new ArrayList<>();
    private Boolean directionForward;
    private float currentValue;
    private volatile boolean running = true;
    private boolean stopped;
    private int playIndex;
    /**
     * When true, onDraw still picks, reports and stores values but returns before drawing.
     */
    private boolean onlyNeedData;
    private CompletionListener completionListener;

    public ShowWaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    /**
     * Reads useExternal by position in ResourceIds.stringIds. The Dimens lookups are skipped in
     * the layout editor, which leaves the 4 and 3 pixel defaults.
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        recordedValues = new ArrayList<>();
        frameDelay = 100;

        TypedArray arr = context.obtainStyledAttributes(attrs, ResourceIds.stringIds, defStyle, 0);
        useExternal = arr.getBoolean(0, useExternal);
        arr.recycle();

        if (!isInEditMode()) {
            dotRadius = Dimens.getPixelSize(R.dimen.dp_6);
            lineWidth = Dimens.getPixelSize(R.dimen.dp_3);
        }

        int waveColor = getResources().getColor(R.color.theme_color);

        wavePath = new Path();

        dotPaint = new Paint();
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(waveColor);

        wavePaint = new Paint();
        wavePaint.setTextSize(33);
        wavePaint.setStrokeWidth(lineWidth);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setColor(waveColor);
    }

    /**
     * 重置循环数据状态
     */
    private void resetLoopState() {
        playingRecorded = false;
        playIndex = 0;
        loopValues.clear();
    }

    /**
     * Setting playing stops the timer from counting. With looping on, each call starts a thread
     * that cycles through the loop values every frameDelay ms until stopWave, resetWave or a
     * detach clears playing.
     */
    public void startWave() {
        playing = true;
        if (!looping)
            return;
        // A one-element array lets the anonymous thread advance the index. It starts at playIndex
        // but is not written back.
        final int[] writeIndex = {playIndex};
        new Thread() {
            @Override
            public void run() {
                // The size is read once, so values added to the loop later are not played by this
                // thread. The modulo wraps the index: size 3 plays 0, 1, 2, 0, and so on.
                int size = loopValues.size();
                // With no loop values recorded yet there is nothing to play, so the thread ends.
                if (size == 0) return;
                while (playing) {
                    currentValue = loopValues.get((writeIndex[0]++) % size);
                    if (gearListener != null && playing)// 如果需要存值
                        gearListener.onGearChanged(currentValue);
                    SystemClock.sleep(frameDelay);
                }
            }
        }.start();
    }

    public void stopWave() {
        resetWave(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the timer thread and a loop played by startWave once the view is gone; drawn
        // again, it starts a new timer.
        running = false;
        timerThread = null;
        playing = false;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A reset from requestReset is applied on the next frame. That frame draws nothing and
        // schedules no further frame. The timer is dropped and the elapsed time is set to zero.
        if (resetPending) {
            recordedValues.clear();
            wavePath.reset();
            startIndex = 0;
            running = false;
            timerThread = null;
            elapsedTime = 0;
            needsRedraw = false;
            stopped = false;
            currentValue = 0;
            resetPending = false;
            return;
        }
        // External mode draws at most visibleCount values from the start of the external list,
        // with no timer, listener or scheduled frame.
        if (useExternal) {
            if (externalValues == null)
                return;
            int count = externalCount > visibleCount ? visibleCount : externalCount;
            for (int i = 0; i < count; i++) {
                Float yPoint = contentHeight - externalValues.get(i) * contentHeight + paddingTop;
                float xPoint = i * sampleSpacing + paddingLeft;
                if (i == 0) {
                    wavePath.reset();
                    wavePath.moveTo(xPoint, yPoint);
                }
                wavePath.lineTo(xPoint, yPoint);
            }
            canvas.drawPath(wavePath, wavePaint);
            return;
        }
        // The timer adds one second for each second spent redrawing while not playing a loop; a
        // timer that a reset or a detach replaced ends.
        if (timerThread == null && externalCount == 0) {
            // running must be set back to true first, because a reset or a detach left it false.
            running = true;
            timerThread = new Thread() {
                @Override
                public void run() {
                    while (running && timerThread == this) {
                        if (!playing && needsRedraw)
                            elapsedTime += 1000;
                        SystemClock.sleep(1000);
                    }
                }
            };
            timerThread.start();
        }
        if (needsRedraw) {
            // Averages a snapshot of the audio list and scales it by maxAmplitude, which only ever
            // grows. Null entries add nothing but still count in the average. For example, with
            // contentHeight 100, a maximum of 5000 gives 50, below 70; an average of 3500 then
            // gives (100 - 3500/70) / 100 = 0.5.
            if (audioList != null)// 如果有录音数据
            {
                if (audioList.size() > 0) {
                    tempAudioList.clear();
                    tempAudioList.addAll(audioList);
                    int count = tempAudioList.size();
                    Float sum = 0.0f;
                    Integer max = 0;
                    Integer item;
                    for (int index = 0; index < count; index++) {
                        item = tempAudioList.get(index);
                        if (item != null) {
                            sum += item;
                            if (item > max)
                                max = item;
                        }
                    }
                    // Before the first measure, contentHeight is 0, and the frame returns without
                    // scheduling the next one.
                    if (contentHeight == 0)
                        return;
                    float temp = max / contentHeight;
                    if (temp > maxAmplitude)// 动态改变最大值
                        maxAmplitude = temp;
                    if (count == 0)
                        return;
                    currentValue = (contentHeight - (sum / count) / maxAmplitude) / contentHeight;
                } else
                    currentValue = 1f;
            } else if (externalValues != null && !externalValues.isEmpty()) {// 如果有外部数据
                // repeatMode 1 cycles through the external list without end. Any other mode plays
                // it once, then clears state and reports completion, and that frame still stores
                // the last value.
                if (repeatMode == 1)
                    currentValue = externalValues.get(dataIndex++ % externalCount);
                else {
                    if (dataIndex < externalCount)
                        currentValue = externalValues.get(dataIndex++);
                    else {// 数据播放完毕
                        clearState();
                        if (completionListener != null)
                            completionListener.onCompletion();
                    }
                }
            } else {
                // Replays the recorded loop after a type 2 event. Otherwise the value last set
                // through onDataChanged stays current.
                if (playingRecorded && !loopValues.isEmpty()) {
                    currentValue = loopValues.get((playIndex++) % loopValues.size());
                }
            }
            // While looping, each frame's value is appended, building the sequence that startWave
            // and replay read later.
            if (looping)
                loopValues.add(currentValue);
            // Without a gear listener nothing is stored, so no new points are drawn.
            if (gearListener != null)// 如果需要存值
                if (gearListener.onGearChanged(currentValue)) {
                    recordedValues.add(currentValue);
                } else
                    recordedValues.add(1f);

            if (onlyNeedData) {
                postInvalidateDelayed(frameDelay);
                return;
            }
            int size = recordedValues.size();
            ToastUtil.d("--------------------------------size:%d", size);
            int paintIndex = 0;
            // Once the stored values fill the width, startIndex advances by one each frame, so the
            // oldest point drops out and the line shifts left by sampleSpacing.
            if (size >= visibleCount) {
                paintIndex = startIndex++;
            }
            for (int i = paintIndex; i < size; i++) {
                int index = i - startIndex;
                // Stops one point short of a full window: with visibleCount 50 and startIndex 0,
                // points up to i = 48 are drawn.
                if (i >= (visibleCount + startIndex - 1))
                    break;
                Float yPoint = contentHeight - recordedValues.get(i) * contentHeight + paddingTop;
                float xPoint = index * sampleSpacing + paddingLeft;
                if (index == 0) {
                    wavePath.reset();
                    wavePath.moveTo(xPoint, yPoint);
                }
                wavePath.lineTo(xPoint, yPoint);
                // The dot marks the point in the middle of the window. While the data fills less
                // than half the width, it marks the newest point instead.
                if (i == startIndex + visibleCount / 2) {
                    canvas.drawCircle(xPoint, yPoint, dotRadius, dotPaint);
                } else if (i < (visibleCount / 2) && i == size - 1) {
                    canvas.drawCircle(xPoint, yPoint, dotRadius, dotPaint);
                }
            }
            canvas.drawPath(wavePath, wavePaint);
        }
        // The next frame is scheduled frameDelay ms ahead. Once stopped, the chain ends, and
        // needsRedraw must be set again to resume it.
        if (!stopped) {
            postInvalidateDelayed(frameDelay);
        } else
            needsRedraw = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        contentWidth = getMeasuredWidth() - paddingLeft - paddingRight;
        contentHeight = getMeasuredHeight() - paddingTop - paddingBottom;
        // Number of samples that fit across the width: 300px of content with spacing 10 gives 30.
        visibleCount = (int) (contentWidth / sampleSpacing);
    }

    /**
     * Recorded data stays in place. This clears stopped and playing, which also ends a startWave
     * thread, and with forceInvalidate it restarts the redraw chain.
     */
    public void resetWave(boolean forceInvalidate) {
        stopped = false;
        playing = false;
        if (forceInvalidate) {
            needsRedraw = true;
            invalidate();
        }
    }

    public void setPlayDirection(boolean forward) {
        // Only a change of direction does anything, so repeated calls with the same value are
        // ignored. Forward leaves external mode and starts redrawing; backward ends the chain at
        // the next frame.
        if (this.directionForward == null || this.directionForward != forward) {
            if (forward) {
                directionForward = true;
                useExternal = false;
                needsRedraw = true;
                stopped = false;
                invalidate();
            } else {
                directionForward = false;
                stopped = true;
            }
        }
    }

    /**
     * The reset is deferred to onDraw and takes effect only when the view draws again.
     */
    public void requestReset() {
        resetPending = true;
    }

    /**
     * Unlike requestReset, this keeps the timer, the elapsed time and the external list. Resetting
     * the direction to null makes the next setPlayDirection call act whatever its value.
     */
    public void clearState() {
        directionForward = null;
        recordedValues.clear();
        dataIndex = 0;
        startIndex = 0;
    }

    /**
     * 设置是否循环播放
     */
    public void setLoop(boolean loop) {
        // Changing the loop mode during replay discards the recorded loop and its replay position.
        if (playingRecorded)
            resetLoopState();
        looping = loop;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnGearChangedListener(GearChangeListener listener) {
        this.gearListener = listener;
    }

    public void setOnlyNeedData(boolean onlyNeedData) {
        this.onlyNeedData = onlyNeedData;
    }

    /**
     * A null or empty list is ignored and the previous list is kept. The list is held by
     * reference, and its count is taken at this call.
     */
    public void setOtherYs(ArrayList<Float> datas) {
        if (datas == null)
            return;
        int size = datas.size();
        if (size == 0)
            return;
        externalValues = datas;
        externalCount = size;
    }

    /**
     * 设置重复模式
     */
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * Levels 0 to 4 map to frame delays of 400, 200, 100, 50 and 0 ms. Any other value keeps the
     * current delay.
     */
    public void setSpeed(int speed) {
        switch (speed) {// 不同等级时的速度
            case 0:
                frameDelay = 400;
                break;
            case 1:
                frameDelay = 200;
                break;
            case 2:
                frameDelay = 100;
                break;
            case 3:
                frameDelay = 50;
                break;
            case 4:
                frameDelay = 0;
                break;
        }
    }

    /**
     * With negative set, 1 - value is passed, so after the inversion in onDataChanged the stored
     * value is value itself, up to the four-decimal truncation.
     */
    public void updateValue(float value, boolean negative) {
        if (!needsRedraw) {
            needsRedraw = true;
            invalidate();
        }
        if (negative) {
            onDataChanged(1, 1 - value);
        } else {
            onDataChanged(1, value);
        }
    }

    /**
     * Switches onDraw to drawing the external list as a static line. setPlayDirection(true)
     * switches back.
     */
    public void useExternalValues() {
        useExternal = true;
        invalidate();
    }
}
