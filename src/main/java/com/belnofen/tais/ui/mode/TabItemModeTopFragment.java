/*
 * Shows a paged, pull-to-refresh list of waveforms, each with play, zan and download controls, and
 * sends vibration levels through BleHelper while a waveform plays. loadWaves requests the page
 * held in pageState through the presenter. onWavesLoaded replaces the list on page 1 or appends to
 * it, and stores the total page count in pageStyle, which loadMore checks. Zan and download clicks
 * store the tapped row in playingPosition so their result callbacks know which row to update. Only
 * one row plays at a time, tracked by each wave's isPlay flag, lastPlayPosition and
 * currentItemView, and onGearChanged turns waveform gear changes into vibration levels.
 */
package com.belnofen.tais.ui.mode;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlWave;
import com.belnofen.tais.view.ShowWaveFormView;
import com.briravio.guoguo.babylib.adapter.recycler.AdapterViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.entity.MdlPagination;
import com.briravio.guoguo.babylib.ui.MVPBaseFragment;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import app.AppUtils;
import app.FloatListCodec;
import app.UserPreferences;
import app.ble.BleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.SafeClickListener;
import loading.LoadingHelper;
import util.ToastUtil;

import mode.presenter.TabItemModeTopPresenter;
import mode.view.TabItemModeTopView;

public class TabItemModeTopFragment extends MVPBaseFragment<TabItemModeTopPresenter> implements TabItemModeTopView {

    private MyRecyclerView<MdlWave> recyclerView;
    private MyRecyclerAdapter<MdlWave> adapter;
    private List<MdlWave> waves = new ArrayList<>();
    /**
     * Row whose zan or download request was sent last; -1 until one is sent. onZanResult and
     * onDownloadResult write into this row.
     */
    private int playingPosition = -1;
    /**
     * Row whose play button was toggled last; -1 when none. It is reset on a page-1 reload because
     * the old indexes no longer match the list.
     */
    private int lastPlayPosition = -1;
    /**
     * Item view of the row at lastPlayPosition, kept so that row can be switched back to its idle
     * look when another row starts playing.
     */
    private View currentItemView;
    /**
     * Last vibration level sent. A level is sent only when it differs from this, and pausing
     * resets it to 0 so the next play sends its level again.
     */
    private int lastGear;

    /**
     * Sends waveCode and userCode through the presenter. The index is kept first so onZanResult
     * updates this same row.
     */
    private void zanWave(final int position) {
        playingPosition = position;
        Map<String, Object> map = new HashMap<>();
        map.put("waveCode", waves.get(position).waveCode);
        map.put("userCode", UserPreferences.getUserCode());
        presenter.zan(map);
    }

    /**
     * Sends the same parameters as zanWave. The stored index lets onDownloadResult write the
     * returned downType into this row.
     */
    private void downloadWave(final int position) {
        playingPosition = position;
        Map<String, Object> map = new HashMap<>();
        map.put("waveCode", waves.get(position).waveCode);
        map.put("userCode", UserPreferences.getUserCode());
        presenter.download(map);
    }

    public static TabItemModeTopFragment newInstance() {
        return new TabItemModeTopFragment();
    }

    /**
     * Captures the bound position and item view at bind time, so the click acts on the row and
     * view that were current then.
     */
    private class PlayClickListener extends SafeClickListener {
        private int p;
        private View itemView;

        public PlayClickListener(int p, View v) {
            this.p = p;
            this.itemView = v;
        }

        @Override
        public void onSafeClick(View v) {
            // A refresh can shrink the list after this listener was bound; rebinding avoids
            // reading past the end with a stale position.
            if (p >= waves.size()) {
                adapter.notifyDataSetChanged();
                return;
            }
            final MdlWave wave = waves.get(p);
            // Tapping the row already tracked toggles it. Pausing clears the waveform, stops
            // vibration and zeroes lastGear.
            if (lastPlayPosition == p) {
                // 改变当前条目的状态
                wave.isPlay = !wave.isPlay;
                ShowWaveFormView waveFormView = itemView.findViewById(R.id.waveFormView);
                waveFormView.setPlayDirection(wave.isPlay);
                ImageView ivPlay = itemView.findViewById(R.id.ivPlay);
                ivPlay.setImageResource(wave.isPlay ? R.drawable.ic_wave_pause : R.drawable.ic_wave_play);
                if (!wave.isPlay) {
                    waveFormView.clearState();
                    waveFormView.useExternalValues();
                    BleHelper.stopVibrate();
                    lastGear = 0;
                }
            } else {
                // 需要停止之前的条目，并且开始现在的条目
                if (lastPlayPosition > -1) {
                    // 有条目在播放
                    MdlWave lastPlayingWave = waves.get(lastPlayPosition);
                    lastPlayingWave.isPlay = false;
                    ShowWaveFormView waveFormView = currentItemView.findViewById(R.id.waveFormView);
                    waveFormView.setPlayDirection(false);
                    waveFormView.clearState();
                    waveFormView.useExternalValues();
                    ImageView ivPlay = currentItemView.findViewById(R.id.ivPlay);
                    ivPlay.setImageResource(R.drawable.ic_wave_play);
                }
                ShowWaveFormView waveFormView = itemView.findViewById(R.id.waveFormView);
                waveFormView.setPlayDirection(true);
                // The flag is toggled, not set to true, so the icon chosen on the next line
                // follows it.
                wave.isPlay = !wave.isPlay;
                ImageView ivPlay = itemView.findViewById(R.id.ivPlay);
                ivPlay.setImageResource(wave.isPlay ? R.drawable.ic_wave_pause : R.drawable.ic_wave_play);
                lastPlayPosition = p;
                currentItemView = itemView;
            }
        }
    }
    private void initAdapter() {
        adapter = new MyRecyclerAdapter<MdlWave>(getContext(), R.layout._item_fragment_tab_item_mode_top, waves) {

            @Override
            public void convert(final AdapterViewHolder holder2, final MdlWave wave, final int position) {
                ShowWaveFormView waveFormView = (ShowWaveFormView) holder2.getView(R.id.waveFormView);
                // waveData is decoded into the y values the waveform view draws.
                waveFormView.setOtherYs(FloatListCodec.decode(wave.waveData));
                // Every row sends gear changes to the fragment's own onGearChanged, so vibration
                // follows whichever view reports a change.
                waveFormView.setOnGearChangedListener(new ShowWaveFormView.GearChangeListener() {
                    @Override
                    public boolean onGearChanged(float p) {
                        return TabItemModeTopFragment.this.onGearChanged(p);
                    }
                });
                holder2.setText2(R.id.tvUsername, wave.nickName);
                holder2.setText2(R.id.tvName, wave.waveName);
                holder2.setText2(R.id.tvTime, AppUtils.formatTimeMillis(wave.waveTime));
                holder2.setText2(R.id.tvZanQty, String.valueOf(wave.waveZan));
                holder2.setImageResource2(R.id.ivZan, TextUtils.equals("1", wave.zanType) ? R.drawable.ic_collection_selected : R.drawable.ic_collection_normal);
                holder2.setImageResource2(R.id.ivDownload, TextUtils.equals("1", wave.downType) ? R.drawable.ic_download_yes : R.drawable.ic_download_no);
                holder2.setText2(R.id.tvDownloadQty, String.valueOf(wave.waveCo));
                holder2.setImageResource2(R.id.ivPlay, wave.isPlay ? R.drawable.ic_wave_pause : R.drawable.ic_wave_play);

                // Recycled item views can carry another row's playing state, so each bind applies
                // this row's isPlay and clears the waveform when it is not playing.
                waveFormView.setPlayDirection(wave.isPlay);
                if (!wave.isPlay) {
                    waveFormView.clearState();
                    waveFormView.useExternalValues();
                }


                // A new listener is attached on every bind so position and item view match the row
                // now shown in this holder.
                holder2.setOnClickListener2(R.id.ivPlay, new PlayClickListener(position, holder2.getItemView()));
                // 下载点击
                holder2.setOnClickListener2(R.id.ivDownload, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        downloadWave(position);
                    }
                });
                // 点赞点击
                holder2.setOnClickListener2(R.id.ivZan, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        zanWave(position);
                    }
                });
                // 点赞数量点击
                holder2.setOnClickListener2(R.id.tvZanQty, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        zanWave(position);
                    }
                });
                // Tapping the row body only calls BleHelper.ensureBleService with the fragment's
                // context.
                holder2.getItemView().setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        BleHelper.ensureBleService(getContext());
                    }
                });
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_mode_top;
    }

    @Override
    protected void initViews(View v) {
        recyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setDataList(waves);
        // 设置布局管理器
        LinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        initAdapter();
        recyclerView.setAdapter(adapter);
        // Both paging directions are on, and the listener below maps them to refresh and loadMore.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    private void loadWaves() {
        Map<String, Object> map = new HashMap<>();
        // pageState is sent as the page number. refresh sets it to 1 and loadMore increments it.
        map.put("_pageNo", pageState);
        map.put("userCode", UserPreferences.getUserCode());
        presenter.loadWaves(map);
    }

    /**
     * Stops at the last known page. With pageStyle 3: pageState 3 shows the load-complete toast
     * and ends the spinners, while pageState 2 becomes 3 and loads.
     */
    private void loadMore() {
        if (pageState >= pageStyle) {
            ToastUtil.showToastRes(R.string.load_complete);
            recyclerView.loadMoreComplete();
            recyclerView.refreshComplete();
        } else {
            pageState++;
            loadWaves();
        }
    }

    private void refresh() {
        pageState = 1;
        loadWaves();
    }

    @Override
    protected TabItemModeTopPresenter createPresenter() {
        return new TabItemModeTopPresenter(this);
    }

    @Override
    public void onWavesLoaded(MdlBaseHttpResp<HashMap<String, MdlPagination<MdlWave>>> response) {
        // The response can arrive after onDestroyView has nulled recyclerView. Returning here
        // skips both the view and the list update.
        if (recyclerView == null) return;
        // Both spinners are stopped before the Code check, so they also end when the request
        // fails.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (response.Code == 0) {
            ToastUtil.debug("-------resultPage:%s", response.Data.get("resultPage"));
            MdlPagination<MdlWave> page = response.Data.get("resultPage");
            // Page 1 replaces the list. Any other page appends to it.
            if (pageState == 1) {
                // 刷新
                waves.clear();
                lastPlayPosition = -1;
            }
            // Total page count for loadMore, updated on every successful response.
            pageStyle = page.getTotalPager();
            if (page.Total > 0) {// 有数据
                List<MdlWave> data = page.List;
                waves.addAll(data);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadResult(MdlBaseHttpResp<HashMap<String, JsonElement>> response) {
        if (response.Code == 0) {
            // The new downType comes from the "tDownloadPO3" object of the response and is written
            // to the row stored by downloadWave.
            JsonElement element = response.Data.get("tDownloadPO3");
            String t = element.getAsJsonObject().get("downType").getAsString();
            if (playingPosition > -1) {
                waves.get(playingPosition).downType = t;
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.showToast(response.Message);
        }
    }

    @Override
    public void onZanResult(MdlBaseHttpResp<HashMap<String, JsonElement>> response) {
        if (response.Code == 0) {
            JsonElement element = response.Data.get("tZanPO2");
            String t = element.getAsJsonObject().get("zanType").getAsString();

            // The same response also carries the wave's updated zan count under "tWavePO"; both
            // values go to the row stored by zanWave.
            element = response.Data.get("tWavePO");
            int c = element.getAsJsonObject().get("waveZan").getAsInt();
            if (playingPosition > -1) {
                waves.get(playingPosition).zanType = t;
                waves.get(playingPosition).waveZan = c;
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.showToast(response.Message);
        }
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initListeners() {
        // The first page is requested when listeners are set up, through refresh, so pageState
        // starts at 1.
        refresh();
    }

    @Override
    protected int getTitleResId() {
        return 0;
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
    public void onDestroyView() {
        super.onDestroyView();
        // The list widget is destroyed and dropped with the view, and onWavesLoaded checks for
        // this null.
        if (null != recyclerView) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }
    /**
     * Returns true in every branch. If the last toggled row is paused, it stops vibration instead
     * of sending a level. Otherwise p is scaled by 20 and truncated: 0.37 gives 7, and a later
     * 0.38 also gives 7, so nothing is sent.
     */
    private boolean onGearChanged(float p) {
        ToastUtil.debug("lastHandleIndex:%d", lastPlayPosition);
        if (lastPlayPosition > -1) {
            if (!waves.get(lastPlayPosition).isPlay) {
                ToastUtil.debug("lastHandleIndex isPlay:%s", waves.get(lastPlayPosition).isPlay);
                BleHelper.stopVibrate();
                return true;
            }
        }
        int gear = (int) (p * 20.0F);
        if (gear != lastGear) {
            lastGear = gear;
            BleHelper.sendVibrate(gear);
        }
        return true;
    }
}
