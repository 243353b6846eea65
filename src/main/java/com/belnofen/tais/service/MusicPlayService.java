/*
 * Runs music playback as a started, bound foreground service: a MediaPlayer plays songs from a
 * list that callers set, and a loop mode picks which index plays on completion and on previous or
 * next. Playing goes through playIndex, which calls prepareSong to reset and synchronously prepare
 * the player, tells listeners the new index, then calls startPlayback. startPlayback starts a
 * progress timer, a fresh Visualizer for FFT data and the player, then requests audio focus.
 * Progress ticks from the Timer thread pass through a Handler before reaching listeners, while FFT
 * data goes straight from the Visualizer callback. The static instance is set in onCreate and
 * cleared in onDestroy so other code can reach the running service.
 */
package com.belnofen.tais.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlSong;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import util.LocaleWrapper;
import util.ToastUtil;
import bus.EventBusHelper;

public class MusicPlayService extends Service {
    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer = null;
    private List<MdlSong> songs; //播放列表
    /**
     * -1 means no song has been prepared yet; prepareSong is the only place that sets it from a
     * played index.
     */
    private int currentIndex = -1;
    /**
     * Every notify method iterates this list directly, so a listener must not add or remove
     * listeners from inside a callback.
     */
    private List<PlaybackListener> listeners = new ArrayList<PlaybackListener>();
    private Timer progressTimer = null;
    /**
     * Holds 0 (random), 1 (repeat one) or 2 (list loop); the int default is 0, so until
     * setLoopMode is called, completion picks a random song.
     */
    private int loopMode;
    private Visualizer visualizer;
    /**
     * 单例 共同访问此service
     */
    public static MusicPlayService instance;
    private AudioManager audioManager;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    public class LocalBinder extends Binder {
    }

    public interface PlaybackListener {
        void onSongChanged(int currentIndex);

        void onPlayProgress(int progress);

        void onPause2();

        void onFftData(byte[] fft, int sampleRate);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtil.log("MusicPlayService onCreate");
        MusicPlayService.instance = this;
        // Starting with an empty list lets the size checks in playPrevious and prepareSong work
        // before setSongs is called.
        songs = new ArrayList<>();

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new CompletionListener());
            mediaPlayer.setOnPreparedListener(new PreparedListener());
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Not handled here, so the completion listener goes on as at a song's end.
                    return false;
                }
            });
        }

        if (null == audioManager) {
            audioManager = (AudioManager) getSystemService(android.content.Context.AUDIO_SERVICE);
        }

        // Runs on every creation so the service is promoted to the foreground as soon as it
        // exists.
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        // 停止进度更新
        stopProgressTimer();
        // The timer is stopped before the player is released because each ProgressTask reads
        // mediaPlayer's position.
        releaseMediaPlayer();
        releaseVisualizer();

        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EventBusHelper.post(new MdlEventBus(32784));
        //如果服务因为内存不足而被杀死,则设置为START_STICKY,服务会保持开始状态，等到资源足够时就会重新尝试创建服务
        return Service.START_STICKY;
    }

    private void releaseVisualizer() {
        if (null != visualizer) {
            try {
                // Each step is guarded on its own, so a failure while disabling still lets release
                // run, and the field is cleared either way.
                visualizer.setEnabled(false);
            } catch (IllegalStateException e) {
            }
            try {
                visualizer.release();
            } catch (Exception e) {
            }
            visualizer = null;
        }
    }

    public void setSongs(List<MdlSong> songs) {
        // The list is stored as given and currentIndex is kept, so an index past the end of a
        // shorter list is rejected later by prepareSong.
        this.songs = songs;
    }

    /**
     * 获取随机的播放单曲 index
     */
    private int getRandomIndex() {
        // Math.random is in [0, 1), so with 5 songs a draw of 0.93 gives 4; an empty list gives 0,
        // which prepareSong rejects.
        return (int) (Math.random() * songs.size());
    }


    /**
     * 开始获取播放进度
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        // Each call schedules one more task at a 500 ms period with no initial delay;
        // stopProgressTimer cancels every task on the timer at once.
        progressTimer.schedule(new ProgressTask(), 0, 500);
    }

    /**
     * 停止获取播放进度
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            // A cancelled Timer cannot accept new tasks, so the field is nulled to make
            // startProgressTimer create a new one.
            progressTimer = null;
        }
    }

    /**
     * 节目发生改变, 更新onSongChanged到UI界面
     */
    private void notifySongChanged(int index) {
        if (listeners.size() > 0) {
            for (PlaybackListener listener : listeners) {
                listener.onSongChanged(index);
            }
        }
    }

    /**
     * 更新进度条
     */
    private void notifyProgress(int progress) {
        if (listeners.size() > 0) {
            for (PlaybackListener listener : listeners) {
                listener.onPlayProgress(progress);
            }
        }
    }

    /**
     * 更新音频按键显示状态
     */
    private void notifyPaused() {
        if (listeners.size() > 0) {
            for (PlaybackListener listener : listeners) {
                listener.onPause2();
            }
        }
    }

    /**
     * 更新音频可视化动画
     */
    private void notifyFftData(byte[] fft, int sampleRate) {
        if (listeners.size() > 0) {
            for (PlaybackListener listener : listeners) {
                // The same byte array is handed to each listener in turn.
                listener.onFftData(fft, sampleRate);
            }
        }
    }

    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread; the position is boxed into the message so the Handler can
            // pass it to listeners on its own thread.
            handler.sendMessage(handler.obtainMessage(4, mediaPlayer.getCurrentPosition()));
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                // Matches the message code that ProgressTask sends.
                case 4:
                    int currentPosition = (int) msg.obj;
                    notifyProgress(currentPosition);
                    break;
            }
        }
    };

    /**
     * 音频播放处理
     *
     * @param index 播放单曲的 index
     */
    private void playIndex(int index) {
        // Logs the index from before this call, since prepareSong only updates currentIndex
        // afterwards.
        ToastUtil.log("播放音乐 currentListItemMusicIndex:%d musicLoopMode:%d", currentIndex, loopMode);

        try {
            // When preparation fails, listeners are not told and playback is not started; any
            // exception is only printed.
            if (prepareSong(index)) {
                notifySongChanged(index);
                startPlayback();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            ToastUtil.log("一曲播放完了,musicLoopMode:%d", loopMode);

            // A loop mode other than 0, 1 or 2 plays nothing more after a song ends.
            if (loopMode == 2) {
                //列表循环
                playNext();
            } else if (loopMode == 0) {
                //随机播放
                playIndex(getRandomIndex());
            } else if (loopMode == 1) {
                //单个循环
                playIndex(currentIndex);
            }
        }
    }


    private class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            ToastUtil.log("onPrepared--------------------------------");
        }
    }

    /**
     * 上一曲播放
     */
    public void playPrevious() {
        if (songs.size() == 0) {
            ToastUtil.showToast(R.string.no_music_notice);
            return;
        }
        if (loopMode == 2) {
            //列表循环
            if (currentIndex == 0) {
                // Wraps around: with 4 songs, going back from index 0 lands on 3.
                currentIndex = songs.size() - 1;
            } else {
                currentIndex--;
            }
            playIndex(currentIndex);
        } else if (loopMode == 0) {
            //随机播放
            playIndex(getRandomIndex());
        } else if (loopMode == 1) {
            //单个循环
            playIndex(currentIndex);
        }
    }

    /**
     * 下一曲播放
     */
    public void playNext() {
        // Unlike playPrevious there is no empty-list check; with no songs, currentIndex -1 equals
        // size - 1, becomes 0, and prepareSong returns false.
        if (loopMode == 2) {
            //列表循环
            if (currentIndex == songs.size() - 1) {
                // With 4 songs, moving on from index 3 wraps to 0.
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            playIndex(currentIndex);
        } else if (loopMode == 0) {
            //随机播放
            playIndex(getRandomIndex());
        } else if (loopMode == 1) {
            //单个循环
            playIndex(currentIndex);
        }
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }


    /**
     * 当前播放的是那首歌曲
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 是否播放中
     */
    public boolean isPlaying() {
        // The player is null after releaseMediaPlayer, so this reports not playing rather than
        // throwing.
        if (null == mediaPlayer) {
            return false;
        } else {
            return mediaPlayer.isPlaying();
        }
    }


    /**
     * 暂停播放
     */
    public void pausePlayback() {
        int currentP = mediaPlayer.getCurrentPosition();
        mediaPlayer.pause();
        // Disabling stops FFT callbacks while paused; startPlayback releases this Visualizer and
        // builds a new one.
        if (visualizer != null) {
            boolean t = visualizer.getEnabled();
            if (t) {
                visualizer.setEnabled(false);
            }
        }
        // 停止获取播放进度
        stopProgressTimer();
    }

    public synchronized void startPlayback() {
        // 开始获取播放进度
        startProgressTimer();
        //初始化 Visualizer
        releaseVisualizer();
        // A Visualizer is tied to one audio session, so a fresh one is made on each start after
        // the previous one is released; the session id is read after prepare so it belongs to the
        // current song. A device that cannot make one still plays the song, without FFT data.
        try {
            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            if (visualizer.getEnabled()) {
                visualizer.setEnabled(false);
            }
            // getCaptureSizeRange returns {min, max}, so this asks for the smallest FFT capture
            // size.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    notifyFftData(bytes, samplingRate);
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The player starts only after the Visualizer is attached to its session; the focus result
        // is ignored, so playback goes on even if focus is refused.
        mediaPlayer.start();
        requestAudioFocus();
    }

    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    /**
     * 释放播放器
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 播放单曲
     */
    public boolean prepareSong(int index) {
        try {
            // This log reads songs.get(index) before the checks below, so a negative or
            // out-of-range index throws here and the catch returns false.
            ToastUtil.log(" playMusic->size:%d index:%d songs.get(index):%s", songs.size(), index, songs.get(index));

            if (songs.size() == 0) {
                return false;
            }

            if (index >= songs.size()) {
                return false;
            }

            currentIndex = index;
            // Pausing first also stops the progress timer and the Visualizer before the player is
            // reset.
            if (mediaPlayer.isPlaying()) {
                pausePlayback();
                mediaPlayer.seekTo(0);
            }
            // reset returns the player to the idle state, the only state in which setDataSource is
            // allowed.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, songs.get(index).pathUri);
            // prepare blocks until the source is ready, so startPlayback can start right after a
            // true return.
            mediaPlayer.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setLoopMode(int musicLoopMode) {
        this.loopMode = musicLoopMode;
    }


    private boolean requestAudioFocus() {
        if (null == audioFocusListener) {
            return false;
        }

        // Requests lasting focus on the music stream; true only when granted at once.
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                == audioManager.requestAudioFocus(
                audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN)) {
            return true;
        }
        return false;
    }

    AudioManager.OnAudioFocusChangeListener audioFocusListener = new
            AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    ToastUtil.log("AudioManager.OnAudioFocusChangeListener--focusChange:%d", focusChange);

                    switch (focusChange) {
                        // Regaining focus only logs; playback is not resumed here.
                        case AudioManager.AUDIOFOCUS_GAIN:
                            ToastUtil.log("获得(或者重新获得)音频焦点");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            ToastUtil.log("短暂的失去音频焦点，但是你可以与新的使用者共同使用音频焦点(混音输出)");
                            if (isPlaying()) {
                                pausePlayback();
                                notifyPaused();
                            }
                        // The case above has no break and runs on into this one; isPlaying is then
                        // false, so the pause is not repeated.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            ToastUtil.log("短暂的失去音频焦点并且会很快再次获得，你可以执行暂停操作，不用释放资源");
                            if (isPlaying()) {
                                pausePlayback();
                                notifyPaused();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            ToastUtil.log("长时间的失去焦点,注意结束相关音频播放同时释放资源");
                            if (isPlaying()) {
                                pausePlayback();
                                notifyPaused();
                            }
                            break;
                    }
                }
            };


    protected void showForegroundNotification() {
        Notification notification =
                new NotificationCompat.Builder(this, "2020")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.app_name))
                        .build();

        // Notification channels exist only from Android O; earlier versions use the builder alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("2020", "chan name",   // Set: chan_id(与Builder中的相同)
                    NotificationManager.IMPORTANCE_DEFAULT); // Set: 优先级达到DEFAULT
            channel.setDescription("chan description"); // Set: 描述
            NotificationManager channelManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            channelManager.createNotificationChannel(channel);
        }
        // A drawable resource id serves as the notification id; startForeground needs it to be
        // non-zero.
        startForeground(R.drawable.ic_playlist_big_play, notification);
    }
}
