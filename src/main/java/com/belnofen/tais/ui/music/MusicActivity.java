/*
 * Music screen with a searchable song list, a compact now-playing bar and a PlayMusicFragment
 * shown in a container for full playback. Songs from the presenter fill both the shown list and a
 * full copy, and are handed to MusicPlayService when it is running. Every edit of the search box
 * filters the shown list again from the full copy. Tapping a row opens the player page, and going
 * back from it returns to the list and binds the now-playing bar to the fragment's position.
 * Granting permissions starts MusicPlayService in the foreground, and onDestroy stops it.
 */
package com.belnofen.tais.ui.music;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlSong;
import com.belnofen.tais.service.MusicPlayService;
import com.belnofen.tais.view.ImageTextView;
import com.briravio.guoguo.babylib.adapter.recycler.AdapterViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import app.AppUtils;
import app.ble.BleHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import listener.SafeClickListener;
import loading.LoadingHelper;
import util.EditTextUtil;
import util.MainHandler;
import util.ToastUtil;
import permission.PermissionUtil;
import presenter.MusicPresenter;
import contract.MusicView;

public class MusicActivity extends MVPBaseActivity<MusicPresenter> implements TextWatcher, MusicView {
    /**
     * songs is what the list shows and what the player fragment receives, so it holds only the
     * songs that match the filter. allSongs keeps the full loaded set that filtering starts from.
     */
    private List<MdlSong> songs = new ArrayList<>();
    private List<MdlSong> allSongs = new ArrayList<>();
    private MyRecyclerAdapter<MdlSong> songAdapter;
    private MyRecyclerView<MdlSong> recyclerView;
    private Group songListGroup;
    /**
     * Index into songs of the song shown in the now-playing bar; -1 until bindCurrentSong first
     * accepts an index.
     */
    private int currentIndex = -1;
    private FragmentManager fragmentManager;
    private ConstraintLayout currentPlayLayout;
    private FrameLayout playContainer;
    private ImageView topImage;
    private PlayMusicFragment playMusicFragment;
    private TextView toolbarLeftText;
    private ImageView albumImage;
    private TextView songNameText;
    private ImageTextView playPauseButton;
    private Animation rotateAnimation = null;

    /**
     * The result comes back through onPermissionGranted, which starts the playback service.
     */
    private void requestPermissions() {
        PermissionUtil.request(this, 103, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    private void onSongClick(int index) {
        showPlayerPage(index);
    }

    /**
     * The first call creates the fragment with the song list and index and adds it. Later calls
     * alternate: a hidden fragment gets fresh arguments and is shown, and a visible one is hidden.
     * showPlayerPage and showSongListPage both rely on this alternation.
     */
    private void showPlayFragment(final int playIndex) {
        ToastUtil.debug("当前playIndex:%d", playIndex);
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (playMusicFragment == null) {
            playMusicFragment = PlayMusicFragment.newInstance();
            Bundle bundle = new Bundle();
            // A copy is passed, so later filtering of songs does not change the list the fragment
            // holds.
            bundle.putParcelableArrayList("_CONTENT", new ArrayList<>(songs));
            bundle.putInt("_HANDLE_POSITION", playIndex);
            playMusicFragment.setArguments(bundle);
            ft.add(R.id.flPlayContainer, playMusicFragment);
        } else {
            if (playMusicFragment.isHidden()) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("_CONTENT", new ArrayList<>(songs));
                bundle.putInt("_HANDLE_POSITION", playIndex);
                playMusicFragment.setArguments(bundle);
                ft.show(playMusicFragment);
            } else {
                ft.hide(playMusicFragment);
            }
        }
        ft.commit();
    }

    private void initAdapter() {
        songAdapter = new MyRecyclerAdapter<MdlSong>(this, R.layout._item_activity_music_list, songs) {

            @Override
            public void convert(AdapterViewHolder holder, MdlSong wave, int position) {
                // The newline ends the name line so the singer sits below it in the same
                // spannable. A missing field shows a placeholder instead.
                String name = wave.name == null ? "loading..." : wave.name + "\n";
                String singer = wave.singer == null ? "loading..." : wave.singer;
                Spannable spannable = EditTextUtil.buildSpannable(name, singer, R.color.white);
                holder.setText2(R.id.tvContent, spannable);
            }
        };
        songAdapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder a, View v, int p) {
                // The reported position is lowered by one before it is used as an index into
                // songs.
                onSongClick(p - 1);
            }
        });
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Every edit filters again from allSongs, so deleting characters widens the result. The match
     * is a case-sensitive contains: "Lo" keeps "Love" but drops "Halo".
     */
    @Override
    public void afterTextChanged(Editable s) {
        String name = s.toString();
        // An empty query restores the full list.
        if (TextUtils.isEmpty(name)) {
            songs.clear();
            songs.addAll(allSongs);
            songAdapter.notifyDataSetChanged();
            return;
        }
        // 每次都从完整列表重新过滤
        songs.clear();
        songs.addAll(allSongs);
        Iterator<MdlSong> iterator = songs.iterator();
        while (iterator.hasNext()) {
            MdlSong model = iterator.next();
            // Songs without a name never match a non-empty query.
            if (model.name == null || !model.name.contains(name)) {
                iterator.remove();
            }
        }
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSongsLoaded(MdlBaseHttpResp<List<MdlSong>> resp) {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (resp.Code == 0) {
            // refresh sets pageStyle to 1 before loading, so a refresh replaces the shown list.
            if (pageStyle == 1) {
                songs.clear();
            }
            List<MdlSong> data = resp.Data;
            if (data != null && !data.isEmpty()) {
                songs.addAll(data);
                // MusicPlayService.instance is static and may still be null if the service has not
                // started; in that case the service does not get the new songs.
                if (MusicPlayService.instance != null) {
                    MusicPlayService.instance.setSongs(data);
                }
                // allSongs is replaced only when the response holds songs, so an empty response
                // keeps the previous full list for filtering.
                allSongs.clear();
                allSongs.addAll(data);
            }
            songAdapter.notifyDataSetChanged();
        }
    }

    private void initToolbar() {
        toolbarLeftText = (TextView) findViewById2(R.id.toolbarLeft);
        toolbarLeftText.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_muisc;
    }

    @Override
    protected MusicPresenter createPresenter() {
        return new MusicPresenter(this);
    }

    @Override
    protected int getTitleResId() {
        return R.string.music;
    }

    @Override
    protected void onFirstResume() {
        super.onFirstResume();
        // Permissions are requested once, on the first resume, and the service starts only after
        // they are granted.
        requestPermissions();
    }

    private void loadSongs() {
        presenter.loadSongs();
    }

    private void refresh() {
        pageStyle = 1;
        loadSongs();
    }

    @Override
    protected void initView() {
        initToolbar();
        EditText mediaNameText = (EditText) findViewById2(R.id.etMusicName);
        mediaNameText.addTextChangedListener(this);
        recyclerView = (MyRecyclerView) findViewById2(R.id.recyclerView);
        recyclerView.setDataList(songs);
        // 设置布局管理器
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        initAdapter();
        recyclerView.setAdapter(songAdapter);
        // Load-more is off, so the whole list comes from one request and only pull-to-refresh
        // reloads it.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {

            }
        });

        playContainer = (FrameLayout) findViewById2(R.id.flPlayContainer);
        topImage = (ImageView) findViewById2(R.id.ivTop);
        songListGroup = (Group) findViewById2(R.id.musicListViewIdGroup);
        currentPlayLayout = (ConstraintLayout) findViewById2(R.id.clCurrentPlayMusic);

        // The rotation is loaded once and given a linear interpolator, so the album image turns at
        // a steady speed.
        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.an_music_pic_rorate);
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);
        }
    }

    @Override
    public void registerBus() {
        LoadingHelper.register(this);
    }

    @Override
    public void unregisterBus() {
        LoadingHelper.unregister(this);
    }

    @Override
    public void onPermissionGranted(int type) {
        super.onPermissionGranted(type);
        // The service starts in the foreground through ContextCompat, which picks the right start
        // call for the running API level.
        startPlayService();
    }

    private void startPlayService() {
        Intent its = new Intent(this, MusicPlayService.class);
        ContextCompat.startForegroundService(this, its);
    }

    /**
     * A checked button means paused. The album rotation is cleared, and the button is set from the
     * fragment's current playing state.
     */
    public void syncPlayButton() {
        // Called when playback was paused from outside (focus loss); checked state means paused.
        if (playPauseButton != null && albumImage != null) {
            albumImage.clearAnimation();
            playPauseButton.setChecked(!playMusicFragment.isPlaying());
        }
    }

    private void bindCurrentSong(final int index) {
        // An out-of-range index leaves the bar unchanged and keeps the previous currentIndex.
        if (index >= 0 && index < songs.size()) {
            // Views and listeners are looked up once; the arrow reopens the player at the song
            // bound last.
            if (albumImage == null) {
                albumImage = (ImageView) findViewById2(R.id.ivAlbum);
                songNameText = (TextView) findViewById2(R.id.tvMusicNameAndSinger);
                View arrowUp = findViewById2(R.id.ivArrowUp);
                arrowUp.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        showPlayerPage(currentIndex);
                    }
                });
                playPauseButton = (ImageTextView) findViewById2(R.id.itvPlayPauseCurrentMusic);
                // The rotation is switched from the playing state before playOrPauseMusic2 toggles
                // it: playing now means it is about to pause, so the animation stops.
                playPauseButton.setOnCheckedListener(new ImageTextView.CheckedListener() {
                    @Override
                    public void onCheckedChanged2(ImageTextView v, boolean checked) {
                        if (playMusicFragment.isPlaying()) {
                            albumImage.clearAnimation();
                        } else {
                            albumImage.startAnimation(rotateAnimation);
                        }
                        playMusicFragment.playOrPauseMusic2();
                    }
                });
            }
            playPauseButton.setEnabled(false);
            playPauseButton.setChecked(!playMusicFragment.isPlaying());
            playPauseButton.setEnabled(true);
            // Album art is loaded only when the song changes. The load is posted to the main
            // handler, and if no art is found the previous image stays.
            if (index != currentIndex) {
                MainHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap artBitmap = AppUtils.loadAlbumArt(songs.get(index).albumId);
                        if (artBitmap != null) {
                            Bitmap albumBitmap = AppUtils.roundBitmap(artBitmap);
                            albumImage.setImageBitmap(albumBitmap);
                        }
                    }
                });

            }
            MdlSong song = songs.get(index);
            Spannable spannable = EditTextUtil.buildSpannable(song.name + "\n", song.singer,
                    R.color.white);
            songNameText.setText(spannable);
            // currentIndex is updated after binding, so the arrow-up button reopens the player at
            // this song.
            currentIndex = index;
            // The rotation restarts only if playback is active when the bar is bound.
            if (playMusicFragment.isPlaying()) {
                albumImage.startAnimation(rotateAnimation);
            }
        }
    }

    /**
     * Hides the list, now-playing bar and top image, and turns the toolbar's left text by -90
     * degrees. Its showPlayFragment call is the one that shows the fragment.
     */
    private void showPlayerPage(int position) {
        songListGroup.setVisibility(View.GONE);
        currentPlayLayout.setVisibility(View.GONE);
        playContainer.setVisibility(View.VISIBLE);
        topImage.setVisibility(View.GONE);
        toolbarLeftText.setRotation(-90);
        showPlayFragment(position);
        if (albumImage != null) {
            albumImage.clearAnimation();
        }
    }

    /**
     * Restores the list layout. showPlayFragment here hides the visible player, and
     * bindCurrentSong then points the bar at the given position.
     */
    public void showSongListPage(int position) {
        songListGroup.setVisibility(View.VISIBLE);
        currentPlayLayout.setVisibility(View.VISIBLE);
        showPlayFragment(position);
        playContainer.setVisibility(View.GONE);
        topImage.setVisibility(View.VISIBLE);
        toolbarLeftText.setRotation(0);
        bindCurrentSong(position);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list widget is destroyed and dropped. The playback service is then stopped if its
        // static instance is set.
        if (null != recyclerView) {
            recyclerView.destroy();
            recyclerView = null;
        }
        if (MusicPlayService.instance != null) {
            MusicPlayService.instance.stopSelf();
        }
    }

    @Override
    public void onEventBusMessage(MdlEventBus event) {
        super.onEventBusMessage(event);
        // Event type 32784 triggers a full reload through refresh.
        if (event.eventType == 32784) {
            refresh();
        }
    }

    @Override
    protected void onBackAction() {
        // While the player is visible, back returns to the list at the fragment's current
        // position. Otherwise the activity returns the number of shown songs under "_CONTENT",
        // stops vibration and lets the base class finish the back action.
        if (playMusicFragment != null && !playMusicFragment.isHidden()) {
            showSongListPage(playMusicFragment.getPosition());
        } else {
            Intent intent = new Intent();
            intent.putExtra("_CONTENT", songs.size());
            setResult(Activity.RESULT_OK, intent);
            BleHelper.stopVibrate();
            super.onBackAction();
        }
    }
}
