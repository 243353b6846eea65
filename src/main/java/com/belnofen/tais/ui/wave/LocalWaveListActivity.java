/*
 * Lists the locally stored waves that LocalWavePresenter loads, and either picks one or plays
 * them. In pick mode ("_NEED_WAVE_DATA") a tap returns that wave's data to the caller. Otherwise a
 * tap hides the list and shows PlayLocalWaveFragment in flPlayContainer, and each row's more icon
 * opens delete, rename and upload actions. A single waveList instance backs the adapter, the
 * recycler view and the fragment's playlist, so it is only changed in place. Renaming goes through
 * SetContentActivity with request code 3, and leaving the screen returns the list size.
 */
package com.belnofen.tais.ui.wave;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.adapter.recycler.AdapterViewHolder;
import com.briravio.guoguo.babylib.adapter.recycler.MyRecyclerAdapter;
import com.briravio.guoguo.babylib.adapter.recycler.WrapContentLinearLayoutManager;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.SetContentActivity;
import com.briravio.guoguo.babylib.widgets.MyRecyclerView;

import app.UserPreferences;
import app.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dialog.WaveActionDialog;

import loading.LoadingHelper;

import util.FileUtils;
import util.ToastUtil;

import presenter.LocalWavePresenter;

import contract.LocalWaveView;

import listener.SafeClickListener;

public class LocalWaveListActivity extends MVPBaseActivity<LocalWavePresenter> implements LocalWaveView {
    /**
     * Cleared and refilled in place, never replaced, because the adapter, recyclerView and play
     * fragment all hold this same reference.
     */
    private List<MdlWave> waveList = new ArrayList<>();
    private MyRecyclerAdapter<MdlWave> adapter;
    private MyRecyclerView<MdlWave> recyclerView;

    private PlayLocalWaveFragment playFragment;
    private FragmentManager fragmentManager;
    private FrameLayout playContainer;

    /**
     * Index of the row whose menu was opened last; the delete and rename callbacks read it when
     * they run.
     */
    private int selectedPosition = -1;

    /**
     * Overwritten in initView from the intent extra, which defaults to false.
     */
    private boolean pickMode = true;

    private void showOperations(final int position) {
        selectedPosition = position;
        final MdlWave wave = waveList.get(position);
        WaveActionDialog operationsDialog = new WaveActionDialog(this, new WaveActionDialog.WaveActionListener() {
            @Override
            public void onDelete() {
                // The entry is removed only when the file exists and its deletion succeeds;
                // otherwise nothing changes and no message is shown.
                File file = new File(wave.localWaveFilePath);
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        waveList.remove(selectedPosition);
                        recyclerView.onItemRemoved(waveList, selectedPosition);
                    }
                }
            }

            @Override
            public void onRename() {
                // The row index travels in "_HANDLE_POSITION" so onActivityResult knows which
                // entry to rename.
                Intent emailIntent = new Intent(LocalWaveListActivity.this, SetContentActivity.class);
                emailIntent.putExtra("_TITLE", getString(R.string.update_name));
                emailIntent.putExtra("_LABEL", getString(R.string.name));
                emailIntent.putExtra("_CONTENT", wave.waveName);
                emailIntent.putExtra("_HANDLE_POSITION", selectedPosition);
                startActivityForResult(emailIntent, 3);
            }

            @Override
            public void onUpload() {
                // Upload sends the wave's fields as a string map, with waveTime as decimal text.
                Map<String, String> params = new HashMap<>();
                params.put("waveName", wave.waveName);
                params.put("userCode", UserPreferences.getUserCode());
                params.put("waveTime", String.valueOf(wave.waveTime));
                params.put("waveData", wave.waveData);
                presenter.upload(params);
            }
        });
        operationsDialog.show();
    }

    /**
     * Takes a waveList index, not an adapter position.
     */
    private void onItemClick(int position) {
        if (pickMode) {
            Intent callIntent = new Intent();
            callIntent.putExtra("_CONTENT", waveList.get(position).waveData);
            setResult(RESULT_OK, callIntent);
            finish();
        } else {
            switchToPlayer(position);
        }
    }

    /**
     * Works as a toggle. The first call creates and adds the fragment with the playlist. Later, a
     * hidden fragment gets the new position and is shown, and a visible one is hidden.
     */
    private void showPlayFragment(int position) {
        if (null == fragmentManager) {
            fragmentManager = getSupportFragmentManager();
        }
        // The manager is fetched once and cached.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (null == playFragment) {
            playFragment = PlayLocalWaveFragment.newInstance();
            playFragment.setPlaylist(waveList, position);
            ft.add(R.id.flPlayContainer, playFragment);
        } else {
            if (playFragment.isHidden()) {
                playFragment.setPlaylist(waveList, position);
                ft.show(playFragment);
            } else {
                ft.hide(playFragment);
            }
        }
        ft.commit();
    }

    private void initAdapter() {
        // pickMode is read at bind time, so it must be set before rows are drawn; in pick mode the
        // more icon is hidden.
        adapter = new MyRecyclerAdapter<MdlWave>(this, R.layout._item_activity_local_wave_list, waveList) {
            @Override
            public void convert(final AdapterViewHolder holder, final MdlWave wave, final int position) {
                holder.setText2(R.id.tvName, wave.waveName);
                holder.setText2(R.id.tvTime, AppUtils.formatTimeMillis(wave.waveTime));
                holder.setVisible(R.id.ivMore, !pickMode);
                holder.setOnClickListener2(R.id.ivMore, new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        showOperations(position);
                    }
                });
            }
        };
        // Example: tapping adapter position 1 opens waveList index 0.
        adapter.setOnItemClickListener(new MyRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
                // the list's header view takes position 0
                LocalWaveListActivity.this.onItemClick(position - 1);
            }
        });
    }

    private void initLeftToolbar() {
        TextView tvLeft = findViewById2(R.id.toolbarLeft);
        tvLeft.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        presenter.loadWaves();
    }

    private void refreshList() {
        // pageStyle 1 tells onListLoaded to clear the list before adding the new page.
        pageStyle = 1;
        loadData();
    }

    private void switchToPlayer(int position) {
        recyclerView.setVisibility(View.GONE);
        playContainer.setVisibility(View.VISIBLE);
        showPlayFragment(position);
    }

    @Override
    protected LocalWavePresenter createPresenter() {
        return new LocalWavePresenter(this);
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_wave_list;
    }

    @Override
    protected int getTitleResId() {
        return R.string.local_list;
    }

    /**
     * Called by the fragment. With the fragment visible, showPlayFragment(0) hides it, and the 0
     * is not used.
     */
    public void switchToList() {
        recyclerView.setVisibility(View.VISIBLE);
        showPlayFragment(0);
        playContainer.setVisibility(View.GONE);
    }

    @Override
    public void onListLoaded(MdlBaseHttpResp<List<MdlWave>> resp) {
        // Both indicators stop whatever the result. On a non-zero Code the old list stays as it
        // was.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        if (resp.Code == 0) {
            if (pageStyle == 1) {
                waveList.clear();
            }
            List<MdlWave> list = resp.Data;
            // A null or empty Data after a refresh leaves the list empty, and the adapter is still
            // notified.
            if (list != null && !list.isEmpty()) {
                waveList.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteResult(MdlBaseHttpResp resp) {
        if (resp.Code == 0) {

        }
    }

    @Override
    public void onError(MdlBaseHttpResp resp) {
        // Shows the server's message text as a toast.
        ToastUtil.show(resp.Message);
    }

    @Override
    public void onUploadResult(MdlBaseHttpResp resp) {
        if (resp.Code == 0) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 (rename) is handled. The stored path becomes whatever
        // FileUtils.rename returns.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3) {
                String name = data.getStringExtra("_CONTENT");
                int position = data.getIntExtra("_HANDLE_POSITION", 0);
                // The list entry is renamed first and then the file on disk, whose new path the
                // entry keeps.
                waveList.get(position).waveName = name;
                recyclerView.refreshItem(position);
                waveList.get(position).localWaveFilePath = FileUtils.rename(new File(waveList.get(position).localWaveFilePath), name);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The recycler view is destroyed and dropped once, guarded against a repeat call.
        if (null != recyclerView) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }

    @Override
    protected void goBack() {
        // Returns the number of waves in "_CONTENT" with RESULT_OK in both modes.
        Intent callIntent = new Intent();
        callIntent.putExtra("_CONTENT", waveList.size());
        setResult(RESULT_OK, callIntent);
        super.goBack();
    }

    @Override
    protected void initView() {
        initLeftToolbar();
        // Read before initAdapter, since row binding depends on it.
        pickMode = getIntent().getBooleanExtra("_NEED_WAVE_DATA", false);
        recyclerView = findViewById2(R.id.recyclerView);
        recyclerView.setDataList(waveList);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        initAdapter();
        recyclerView.setAdapter(adapter);
        // Only pull-to-refresh is on; it reloads the whole list through refreshList, and load-more
        // does nothing.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }

            @Override
            public void onLoadMore() {
            }
        });

        playContainer = findViewById2(R.id.flPlayContainer);
    }

    @Override
    protected void onFirstResume() {
        // The first resume triggers the initial load.
        refreshList();
    }
}
