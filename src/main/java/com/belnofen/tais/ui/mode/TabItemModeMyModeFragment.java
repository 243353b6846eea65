/*
 * Shows two lists on one tab: a fixed grid of eight presets and a pull-to-refresh list of the
 * user's hand-painted waves. Tapping a preset selects it and sends its one-based number over BLE,
 * a second tap on it toggles between stop and resend, and hiding the tab clears the selection;
 * selectedPresetIndex is the shared record of which preset is active. Hand-painted waves arrive
 * from presenter.loadMyWaves in onMyWavesLoaded, and their row menu either deletes the local file
 * or opens a rename screen whose result in onActivityResult updates the name and the file. Tapping
 * a wave row opens local playback for it.
 */
package com.belnofen.tais.ui.mode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppUtils;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlPresetWaveItem;
import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.adapter.recycler.AdapterViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseFragment;
import com.briravio.guoguo.babylib.ui.SetContentActivity;
import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import dialog.WaveActionDialog;

import listener.SafeClickListener;
import loading.LoadingHelper;
import util.FileUtils;
import presenter.PatternPresenter;
import contract.PatternView;

import app.ble.BleHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人模式界面
 */
public class TabItemModeMyModeFragment extends MVPBaseFragment<PatternPresenter> implements PatternView {

    private MyRecyclerAdapter<MdlPresetWaveItem> presetAdapter;
    private MyRecyclerView<MdlPresetWaveItem> presetRecyclerView;
    private List<MdlPresetWaveItem> presetItems = new ArrayList<>();
    /**
     * Index into presetItems of the selected preset, or -1 when none is selected.
     */
    private int selectedPresetIndex = -1;

    private MyRecyclerAdapter<MdlWave> handPaintAdapter;
    private MyRecyclerView<MdlWave> handPaintRecyclerView;
    private List<MdlWave> handPaintWaves = new ArrayList<>();

    public static TabItemModeMyModeFragment newInstance() {
        return new TabItemModeMyModeFragment();
    }

    @Override
    protected PatternPresenter createPresenter() {
        return new PatternPresenter(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_mode_my_mode;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void initViews(View mainView) {

        // Presets come first; initHandPaintList ends by fetching the hand-painted waves.
        initPresetList();
        initHandPaintList();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onHidden() {
        // When the tab is hidden with a selected preset, it is deselected, its row rebound, and the
        // vibration stopped.
        if (selectedPresetIndex != -1) {
            presetItems.get(selectedPresetIndex).isSelected = false;
            presetRecyclerView.refreshItem(selectedPresetIndex);
            BleHelper.stopVibrate();
            selectedPresetIndex = -1;
        }
    }

    @Override
    protected void initListeners() {

    }

    private void initHandPaintList() {

        // The draw label opens the drawing screen for a new pattern.
        findViewById(R.id.tvDrawLabel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                startActivity(new Intent(getContext(), PatternDrawingActivity.class));
            }
        });

        handPaintRecyclerView = (MyRecyclerView) findViewById(R.id.handPaintPatternRecyclerView);
        handPaintRecyclerView.setDataList(handPaintWaves);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        handPaintRecyclerView.setLayoutManager(layoutManager);
        setupHandPaintAdapter();
        handPaintRecyclerView.setAdapter(handPaintAdapter);
        // Load more is off and onLoadMore is empty, since each fetch returns the whole list in one
        // response.
        handPaintRecyclerView.setLoadingMoreEnabled(false);
        handPaintRecyclerView.setPullRefreshEnabled(true);
        handPaintRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshPatterns();
            }

            @Override
            public void onLoadMore() {

            }
        });

        refreshPatterns();
    }

    private void initPresetList() {

        presetRecyclerView = (MyRecyclerView) findViewById(R.id.presetPatternRecyclerView);
        presetRecyclerView.setDataList(presetItems);
        // Four columns, so the eight presets fill two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        presetRecyclerView.setLayoutManager(gridLayoutManager);
        setupPresetAdapter();
        presetRecyclerView.setAdapter(presetAdapter);
        presetRecyclerView.setLoadingMoreEnabled(false);
        presetRecyclerView.setPullRefreshEnabled(false);

        loadPresetItems();
    }

    private void fetchPatterns() {
        presenter.loadMyWaves();
    }

    private void refreshPatterns() {
        // Setting pageState to 1 makes onMyWavesLoaded clear the list before adding the response.
        pageState = 1;
        fetchPatterns();
    }

    @Override
    public void onMyWavesLoaded(MdlBaseHttpResp<List<MdlWave>> response) {
        // onDestroyView sets the view to null, so a response that arrives afterwards is ignored.
        if (handPaintRecyclerView == null) return;
        handPaintRecyclerView.refreshComplete();
        handPaintRecyclerView.loadMoreComplete();

        if (response.Code == 0) {
            if (pageState == 1) {
                handPaintWaves.clear();
            }
            List<MdlWave> list = response.Data;
            // A null or empty list leaves the cleared list empty, and the adapter is still
            // notified so the rows vanish.
            if(list!=null&&!list.isEmpty()){
                handPaintWaves.addAll(list);
            }

            handPaintAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpdateResult(MdlBaseHttpResp response) {
        int code = response.Code;
    }

    @Override
    public void onDeleteResult(MdlBaseHttpResp response) {
        int code = response.Code;
    }

    @Override
    public void onUploadResult(MdlBaseHttpResp response) {
        int code = response.Code;
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.dismiss(this);
    }

    @Override
    public void onEventBusMessage(MdlEventBus bus) {
        super.onEventBusMessage(bus);

        switch (bus.eventType) {

            // This event type reloads the hand-painted list from page 1.
            case 32832:
                refreshPatterns();
                break;
        }
    }

    private void setupHandPaintAdapter() {

        (handPaintAdapter = new MyRecyclerAdapter<MdlWave>(getContext(), R.layout._item_fragment_tab_item_mode_my_mode_hand_paint_pattern, handPaintWaves) {
            @Override
            public void convert(AdapterViewHolder helper, MdlWave item, int pos) {

                helper.setText2(R.id.tvName, item.waveName);
                helper.setText2(R.id.tvTime, AppUtils.formatTimeMillis(item.waveTime));
                // pos is captured at bind time and picks the wave the menu acts on.
                helper.setOnClickListener2(R.id.ivMore, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        showWaveMenu(pos);
                    }
                });
            }
        }).setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder _viewHolder, View _itemView, int _pos) {

                // The click position is one above the list index, so a click reported as 1 opens
                // wave 0; onPresetClicked uses the same offset.
                openPlayback(_pos - 1);
            }
        });
    }

    private void showWaveMenu(final int pos) {

        final MdlWave wave = handPaintWaves.get(pos);
        WaveActionDialog dialog = new WaveActionDialog(getActivity(), new WaveActionDialog.WaveActionListener() {
            @Override
            public void onDelete() {

                // The row is removed only after the file delete succeeds; a missing file or a
                // failed delete leaves the list as it was.
                File file = new File(wave.localWaveFilePath);
                if (file.exists()) {
                    boolean result = file.delete();
                    if (result) {
                        handPaintWaves.remove(pos);
                        handPaintRecyclerView.onItemRemoved(handPaintWaves, pos);
                    }
                }
            }

            @Override
            public void onRename() {

                // The position goes out in _HANDLE_POSITION and comes back in the result, and
                // request code 3 is the one onActivityResult matches.
                Intent intent = new Intent(getContext(), SetContentActivity.class);
                intent.putExtra("_TITLE", getString(R.string.rename));
                intent.putExtra("_LABEL", getString(R.string.name));
                intent.putExtra("_CONTENT", wave.waveName);
                intent.putExtra("_HANDLE_POSITION", pos);
                startActivityForResult(intent, 3);
            }

            @Override
            public void onUpload() {

            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed rename with request code 3 is handled; any other result is passed to
        // the superclass only.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            String newName = data.getStringExtra("_CONTENT");
            // Without the extra, the position falls back to 0 and the first wave is renamed.
            int pos = data.getIntExtra("_HANDLE_POSITION", 0);
            // 修改showList
            handPaintWaves.get(pos).waveName = newName;
            // The displayed name is updated before the file rename, so the list can show the new
            // name even if the file keeps the old one; the row keeps the file's path.
            handPaintRecyclerView.refreshItem(pos);

            // 修改文件
            handPaintWaves.get(pos).localWaveFilePath = FileUtils.renameFile(new File(handPaintWaves.get(pos).localWaveFilePath), newName);
        }
    }

    private void setupPresetAdapter() {

        (presetAdapter = new MyRecyclerAdapter<MdlPresetWaveItem>(getContext(), R.layout._item_fragment_tab_item_mode_my_mode_preset_wave, presetItems) {
            @Override
            public void convert(AdapterViewHolder helper, MdlPresetWaveItem item, int pos) {
                // Selection is set on both the row and its icon so both can show the selected
                // state.
                ConstraintLayout itemView = (ConstraintLayout)helper.getItemView();
                itemView.setSelected(item.isSelected);
                helper.setTextResource(R.id.tvItem, item.stringResId);
                ImageView imageView = helper.getView(R.id.ivItem);
                imageView.setImageResource(item.drawableResId);
                imageView.setSelected(item.isSelected);
            }
        }).setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder _viewHolder, View _itemView, int _pos) {

                onPresetClicked(_pos - 1);
            }
        });
    }

    private void loadPresetItems() {

        // Clearing first keeps repeated calls from duplicating rows; list order sets the preset
        // number sent over BLE, so the first item is preset 1.
        presetItems.clear();
        presetItems.add(new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_1, R.string.preset_wave_1));
        presetItems.add(new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_2, R.string.preset_wave_2));
        presetItems.add(new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_3, R.string.preset_wave_3));
        presetItems.add(new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_4, R.string.preset_wave_4));
        presetItems.add(new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_5, R.string.preset_wave_5));
        presetItems.add(new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_6, R.string.preset_wave_6));
        presetItems.add(new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_7, R.string.preset_wave_7));
        presetItems.add(new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_8, R.string.preset_wave_8));

        presetAdapter.notifyDataSetChanged();
    }

    /**
     * pos is a list index; a new preset is selected and sent, while the current one toggles
     * between sending and stopping.
     */
    private void onPresetClicked(int pos) {

        if (pos == selectedPresetIndex) {

            MdlPresetWaveItem item = presetItems.get(pos);
            item.isSelected = !item.isSelected;
            presetRecyclerView.refreshItem(pos);

            if (item.isSelected) {
                // Presets are numbered from 1 over BLE, so index 0 sends preset 1 and index 7
                // sends preset 8.
                BleHelper.sendPreset(pos+1);
            } else {
                BleHelper.stopVibrate();
            }
        } else {

            // The previous preset is deselected and rebound first, keeping at most one row
            // highlighted.
            if (selectedPresetIndex > -1) {
                presetItems.get(selectedPresetIndex).isSelected = false;
                presetRecyclerView.refreshItem(selectedPresetIndex);
            }

            presetItems.get(pos).isSelected = true;
            presetRecyclerView.refreshItem(pos);

            // A newly chosen preset is sent at once, with no stop sent for the old one in between.
            BleHelper.sendPreset(pos+1);

            selectedPresetIndex = pos;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both lists are destroyed and nulled so late presenter callbacks see null and return.
        if (presetRecyclerView != null) {
            presetRecyclerView.destroy();
            presetRecyclerView = null;
        }
        if (handPaintRecyclerView != null) {
            handPaintRecyclerView.destroy();
            handPaintRecyclerView = null;
        }
    }

    private void openPlayback(int pos) {

        Intent intent = new Intent(getContext(), PlayLocalWaveActivity.class);
        // The list index and the wave's name go to the playback screen; pos comes from the click
        // position minus one.
        intent.putExtra("_HANDLE_POSITION", pos);
        intent.putExtra("_TITLE", handPaintWaves.get(pos).waveName);
        startActivity(intent);
    }
}
