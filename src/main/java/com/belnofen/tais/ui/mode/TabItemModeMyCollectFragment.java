/*
 * Shows the user's collected waveforms in a pull-to-refresh, load-more list fetched page by page
 * through the presenter, and drives BLE vibration from the waveform being played. refreshWaves and
 * loadNextPage set pageState and call loadPage; the presenter answers in onCollectedWavesLoaded,
 * which clears the list on page 1, stores the page count in pageStyle and appends the rows. A
 * row's play button goes through WavePlayClickListener, which stops the previously handled row
 * before starting another and records the active row in lastHandleIndex and lastHandleItemView.
 * The waveform view's gear callbacks reach onGearChanged, which reads that same index to send a
 * vibration level or stop.
 */
package com.belnofen.tais.ui.mode;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.AppUtils;
import app.FloatListCodec;
import app.UserPreferences;
import app.ble.BleHelper;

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

import listener.SafeClickListener;
import loading.LoadingHelper;
import util.ToastUtil;
import presenter.CollectPresenter;
import contract.CollectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabItemModeMyCollectFragment extends MVPBaseFragment<CollectPresenter> implements CollectView {

    private MyRecyclerView<MdlWave> waveRecyclerView;

    private MyRecyclerAdapter<MdlWave> waveAdapter;

    /**
     * The one list shared by the recycler view and the adapter, so changing it and then calling
     * notifyDataSetChanged is enough to update the screen.
     */
    private List<MdlWave> waves = new ArrayList<>();

    public static TabItemModeMyCollectFragment newInstance() {
        return new TabItemModeMyCollectFragment();
    }

    @Override
    protected CollectPresenter createPresenter() {
        return new CollectPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_mode_my_collect;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void initViews(View mainView) {

        waveRecyclerView = (MyRecyclerView) findViewById(R.id.recyclerView);
        // The same list is passed to the adapter in setupWaveAdapter; the two must stay the same
        // instance or the refresh state and the rows drift apart.
        waveRecyclerView.setDataList(waves);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        waveRecyclerView.setLayoutManager(layoutManager);
        setupWaveAdapter();
        waveRecyclerView.setAdapter(waveAdapter);
        // 监听listview滑动到了底部
        waveRecyclerView.setLoadingMoreEnabled(true);
        waveRecyclerView.setPullRefreshEnabled(true);
        // Pull-to-refresh restarts at page 1, and scrolling to the end asks for the next page,
        // which stops at the page count from the last response.
        waveRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshWaves();
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initListeners() {

        // The first page is requested here, once the views and the loading listener exist;
        // loadData does nothing.
        refreshWaves();
    }

    private void refreshWaves() {

        // Page 1 tells onCollectedWavesLoaded to replace the list instead of appending to it.
        pageState = 1;
        loadPage();
    }

    /**
     * Called for every gear change reported by any row's waveform view, and always returns true.
     */
    private boolean onGearChanged(float gear) {

        ToastUtil.debug("lastHandleIndex:%d", lastHandleIndex);


        // When the last handled row is paused, any gear change stops vibration instead of sending
        // a level; with no handled row (-1) the level is still sent.
        if (lastHandleIndex > -1 && !waves.get(lastHandleIndex).isPlay) {

            ToastUtil.debug("lastHandleIndex isPlay:%s", waves.get(lastHandleIndex).isPlay);
            BleHelper.stopVibrate();
            return true;
        }

        // The gear is scaled by 20 and truncated, so 0.37 gives 7.4, then 7; a level goes out only
        // when it differs from lastGearValue, so repeated callbacks within one step send nothing.
        int cmdValue = (int)(gear * 20);
        if (cmdValue != lastGearValue) {
            lastGearValue = cmdValue;
            BleHelper.sendVibrate(cmdValue);
        }

        return true;
    }

    private void loadPage() {

        Map<String, Object> params = new HashMap<>();
        // pageState is the page being requested, starting at 1.
        params.put("_pageNo", pageState);
        params.put("userCode", UserPreferences.getUserCode());
        presenter.loadCollectedWaves(params);
    }

    @Override
    public void showLoading() {

        LoadingHelper.show(this);
    }

    @Override
    public void hideLoading() {

        LoadingHelper.dismiss(this);
    }

    private void setupWaveAdapter() {

        waveAdapter = new MyRecyclerAdapter<MdlWave>(getContext(), R.layout._item_fragment_tab_item_mode_my_collect, waves) {
            @Override
            public void convert(AdapterViewHolder helper, MdlWave item, int pos) {

                ShowWaveFormView waveFormView = helper.getView(R.id.waveFormView);
                // waveData is decoded into the float values the view draws.
                waveFormView.setOtherYs(FloatListCodec.decode(item.waveData));

                // The listener is set again on every bind so a recycled view always reports to
                // this fragment.
                waveFormView.setOnGearChangedListener(new ShowWaveFormView.GearChangeListener() {
                    @Override
                    public boolean onGearChanged(float gear) {
                        return TabItemModeMyCollectFragment.this.onGearChanged(gear);
                    }
                });

                helper.setText2(R.id.tvUsername, item.nickName);
                helper.setText2(R.id.tvName, item.waveName);
                helper.setText2(R.id.tvTime, AppUtils.formatTimeMillis(item.waveTime));
                helper.setText2(R.id.tvZanQty, String.valueOf(item.waveZan));
                // Only the string "1" selects the filled icon; any other value, null included,
                // shows the normal one. downType follows the same rule.
                helper.setImageResource2(R.id.ivZan, TextUtils.equals("1", item.zanType) ? R.drawable.ic_collection_selected : R.drawable.ic_collection_normal);
                helper.setImageResource2(R.id.ivDownload, TextUtils.equals("1", item.downType) ? R.drawable.ic_download_yes : R.drawable.ic_download_no);
                helper.setText2(R.id.tvDownloadQty, String.valueOf(item.waveCo));

                helper.setImageResource2(R.id.ivPlay, item.isPlay ? R.drawable.ic_wave_pause : R.drawable.ic_wave_play);
                waveFormView.setPlayDirection(item.isPlay);
                // A paused row has its waveform state cleared on every bind, as on pause in
                // WavePlayClickListener, so a reused view starts from a reset waveform.
                if (!item.isPlay) {
                    waveFormView.clearState();
                    waveFormView.useExternalValues();
                }

                // The listener keeps the bind position and the row view, and later updates that
                // view directly instead of rebinding the row.
                helper.setOnClickListener2(R.id.ivPlay, new WavePlayClickListener(pos, helper.getItemView()));

                helper.setOnClickListener2(R.id.ivDownload, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        requestDownload(pos);
                    }
                });

                helper.setOnClickListener2(R.id.ivZan, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        requestZan(pos);
                    }
                });

                helper.setOnClickListener2(R.id.tvZanQty, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        requestZan(pos);
                    }
                });

                // A tap on the row body only makes sure the BLE service is running; it does not
                // play anything.
                helper.getItemView().setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {

                        BleHelper.ensureBleService(TabItemModeMyCollectFragment.this.getContext());
                    }
                });
            }
        };
    }

    private void loadNextPage() {

        // Once the last page is loaded, e.g. pageState 3 with pageStyle 3, no request is sent, and
        // both indicators are finished so the footer spinner stops.
        if (pageState >= pageStyle) {
            ToastUtil.show(R.string.load_complete);
            waveRecyclerView.loadMoreComplete();
            waveRecyclerView.refreshComplete();
            return;
        }
        pageState++;
        loadPage();
    }

    private void requestZan(int pos) {

        Map<String, Object> params = new HashMap<>();
        // pos is the position captured when the row was bound, so it indexes waves as it was then.
        params.put("waveCode", waves.get(pos).waveCode);
        params.put("userCode", UserPreferences.getUserCode());
        presenter.zanWave(params);
    }

    private void requestDownload(int pos) {

        Map<String, Object> params = new HashMap<>();
        params.put("waveCode", waves.get(pos).waveCode);
        params.put("userCode", UserPreferences.getUserCode());
        presenter.downloadWave(params);
    }

    @Override
    public void onCollectedWavesLoaded(MdlBaseHttpResp<MdlPagination<MdlWave>> response) {
        // onDestroyView sets the view to null, so a response that arrives after the view is gone
        // is dropped.
        if (waveRecyclerView == null) return;
        // Both indicators are stopped whatever the result, so a failed request does not leave a
        // spinner running.
        waveRecyclerView.refreshComplete();
        waveRecyclerView.loadMoreComplete();

        if (response.Code == 0) {
            MdlPagination<MdlWave> pagination = response.Data;
            if (pageState == 1) {
                waves.clear();
                // Saved play indices point into the cleared list, so the handled row is forgotten
                // on a page 1 result.
                lastHandleIndex = -1;
            }
            // Taken from every successful response; loadNextPage compares pageState with it.
            pageStyle = pagination.getTotalPager();
            if (pagination.Total > 0) {
                List<MdlWave> list = pagination.List;
                waves.addAll(list);
            }

            waveAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWaveOperated(MdlBaseHttpResp response) {

    }

    /**
     * -1 means no row has been handled; lastHandleItemView is the row view of that index, reused
     * to reset it when another row starts. lastGearValue is the last level sent, 0 after a pause.
     */
    private int lastHandleIndex = -1;
    private View lastHandleItemView;
    private int lastGearValue;
    /**
     * Plays or pauses one row; clicking the handled row toggles it, and clicking another row first
     * resets the previous one.
     */
    private class WavePlayClickListener extends SafeClickListener {

        private int pos;
        private View itemView;

        public WavePlayClickListener(int pos, View itemView) {

            this.pos = pos;
            this.itemView = itemView;
        }

        @Override
        public void onSafeClick(View v) {

            // The list may have shrunk since this row was bound (after a refresh), so the rows are
            // rebound instead of reading a missing index.
            if (pos >= waves.size()) {
                waveAdapter.notifyDataSetChanged();
                return;
            }
            MdlWave wave = waves.get(pos);

            if (lastHandleIndex == pos) {

                wave.isPlay = !wave.isPlay;
                ShowWaveFormView waveFormView = itemView.findViewById(R.id.waveFormView);

                waveFormView.setPlayDirection(wave.isPlay);
                ImageView ivPlay = itemView.findViewById(R.id.ivPlay);
                ivPlay.setImageResource(wave.isPlay ? R.drawable.ic_wave_pause : R.drawable.ic_wave_play);

                // Pausing resets the waveform, stops vibration and zeroes lastGearValue so that
                // the next nonzero level is sent again.
                if (!wave.isPlay) {
                    waveFormView.clearState();
                    waveFormView.useExternalValues();
                    BleHelper.stopVibrate();
                    lastGearValue = 0;
                }
            } else {

                // The previous row is reset through its saved view, both its model flag and its
                // play icon.
                if (lastHandleIndex > -1) {
                    MdlWave lastWave = waves.get(lastHandleIndex);
                    lastWave.isPlay = false;
                    ShowWaveFormView lastWaveFormView = lastHandleItemView.findViewById(R.id.waveFormView);
                    lastWaveFormView.setPlayDirection(false);
                    lastWaveFormView.clearState();
                    lastWaveFormView.useExternalValues();

                    ImageView ivLastPlay = lastHandleItemView.findViewById(R.id.ivPlay);
                    ivLastPlay.setImageResource(R.drawable.ic_wave_play);

                }

                ShowWaveFormView waveFormView = itemView.findViewById(R.id.waveFormView);
                waveFormView.setPlayDirection(true);
                // isPlay is flipped, not set, so a row whose flag was already true ends up paused
                // while its waveform direction was set to true.
                wave.isPlay = !wave.isPlay;
                ImageView ivPlay = itemView.findViewById(R.id.ivPlay);
                ivPlay.setImageResource(wave.isPlay ? R.drawable.ic_wave_pause : R.drawable.ic_wave_play);
                // The clicked row becomes the one onGearChanged checks.
                lastHandleIndex = pos;
                lastHandleItemView = itemView;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the field makes onCollectedWavesLoaded skip any late response.
        if (waveRecyclerView != null) {
            waveRecyclerView.destroy();
            waveRecyclerView = null;
        }
    }
}
