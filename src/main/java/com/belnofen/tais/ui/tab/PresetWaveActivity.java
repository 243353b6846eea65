/*
 * Grid of eight preset vibration waves. Tapping a cell sends that preset to the device through
 * BleHelper, tapping it again stops the vibration, and tapping another cell moves the selection.
 * waveItems is one list shared by the recycler view and its adapter, and each item's isSelected
 * flag decides whether its cell shows its own icon or the play icon. selectedIndex remembers the
 * last chosen cell so that one item at a time is marked. Leaving the screen stops the vibration.
 */
package com.belnofen.tais.ui.tab;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlPresetWaveItem;
import com.briravio.guoguo.babylib.adapter.recycler.AdapterViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.ui.BaseActivity;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import app.ble.BleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 预设波形
 */
public class PresetWaveActivity extends BaseActivity {

    /**
     * 选中的波形
     */
    private int selectedIndex = -1;

    /**
     * Filled by loadPresetItems; waveList and waveAdapter both read this same list, so it is
     * changed in place rather than replaced.
     */
    private List<MdlPresetWaveItem> waveItems = new ArrayList<>();
    private MyRecyclerView<MdlPresetWaveItem> waveList;
    private MyRecyclerAdapter<MdlPresetWaveItem> waveAdapter;

    private void showToolbarLeft() {
        ((TextView) findViewById2(R.id.toolbarLeft)).setVisibility(View.VISIBLE);
    }

    @Override
    protected int getTitleResId() {
        return R.string.preset_wave;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (waveList != null) {
            waveList.destroy();
            waveList = null;
        }
        // Stops the device even if a preset is still playing when the screen closes.
        BleHelper.stopVibrate();
    }

    @Override
    protected void initView() {
        showToolbarLeft();
        waveList = (MyRecyclerView<MdlPresetWaveItem>) findViewById2(R.id.recyclerView);
        waveList.setDataList(waveItems);
        // Three columns, so the eight presets fill two full rows and two cells of a third.
        GridLayoutManager glm = new GridLayoutManager(this, 3);
        waveList.setLayoutManager(glm);
        // The adapter must exist before loadPresetItems runs, because that method calls
        // notifyDataSetChanged on it.
        initAdapter();
        waveList.setAdapter(waveAdapter);
        waveList.setLoadingMoreEnabled(false);
        waveList.setPullRefreshEnabled(false);
        loadPresetItems();
    }

    /**
     * 选中波形
     *
     * @param idx 要播放震动的波形位置
     */
    private void selectItem(int idx) {
        // A repeat tap on the last chosen cell toggles it; selectedIndex is kept even when the
        // cell is toggled off, so a third tap turns the same preset on again.
        if (idx == selectedIndex) {
            MdlPresetWaveItem item = waveItems.get(idx);
            item.isSelected = !item.isSelected;
            waveList.refreshItem(idx);
            if (item.isSelected) {
                // Presets are numbered from 1 on the device side, so item 0 sends preset 1 and
                // item 7 sends preset 8.
                BleHelper.sendPreset(idx + 1);
            } else {
                BleHelper.stopVibrate();
            }
            return;
        }
        // 取消之前的选中状态
        if (selectedIndex > -1) {
            waveItems.get(selectedIndex).isSelected = false;
            waveList.refreshItem(selectedIndex);
        }
        waveItems.get(idx).isSelected = true;
        waveList.refreshItem(idx);
        BleHelper.sendPreset(idx + 1);
        selectedIndex = idx;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preset_wave;
    }

    private void initAdapter() {
        (waveAdapter = new MyRecyclerAdapter<MdlPresetWaveItem>(this,
                R.layout._item_activity_preset_wave, waveItems) {
            @Override
            public void convert(AdapterViewHolder helper, MdlPresetWaveItem model, int position) {
                helper.setText(R.id.tvItem, model.stringResId);
                if (!model.isSelected) {
                    helper.setImageResource(R.id.ivItem, model.drawableResId);
                } else {
                    helper.setImageResource(R.id.ivItem,
                            R.drawable.ic_preset_wave_play);
                }
            }
        }).setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder itemHolder, View clickView, int position) {
                // The reported position is one past the item index; e.g. a reported 3 selects
                // waveItems index 2 and sends preset 3.
                position = position - 1;
                selectItem(position);
            }
        });
    }

    private void loadPresetItems() {
        MdlPresetWaveItem item;
        waveItems.clear();
        item = new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_1, R.string.preset_wave_1);
        waveItems.add(item);
        item = new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_2, R.string.preset_wave_2);
        waveItems.add(item);
        item = new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_3, R.string.preset_wave_3);
        waveItems.add(item);
        item = new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_4, R.string.preset_wave_4);
        waveItems.add(item);
        item = new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_5, R.string.preset_wave_5);
        waveItems.add(item);
        item = new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_6, R.string.preset_wave_6);
        waveItems.add(item);
        item = new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_7, R.string.preset_wave_7);
        waveItems.add(item);
        item = new MdlPresetWaveItem(R.drawable.dr_my_mode_preset_mode_8, R.string.preset_wave_8);
        waveItems.add(item);
        waveAdapter.notifyDataSetChanged();
    }
}
