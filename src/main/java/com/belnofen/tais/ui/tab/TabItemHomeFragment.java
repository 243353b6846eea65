/*
 * Shows the home tab, where four tool tiles each open their own screen. The click listener maps
 * the tapped view's id to a numeric code, and openToolActivity maps that code to the activity it
 * starts, so a new tile needs an entry in both places.
 */
package com.belnofen.tais.ui.tab;

import android.content.Intent;
import android.view.View;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.VoiceActivity;
import com.belnofen.tais.ui.music.MusicActivity;
import com.belnofen.tais.ui.wave.HandPaintWaveActivity;
import com.briravio.guoguo.babylib.ui.BaseFragment;

import listener.SafeClickListener;

public class TabItemHomeFragment extends BaseFragment {
    public static TabItemHomeFragment newInstance() {
        return new TabItemHomeFragment();
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void initViews(View rootView) {
        findViewById(R.id.clDraw).setOnClickListener(new ToolClickListener());
        findViewById(R.id.clShake).setOnClickListener(new ToolClickListener());

        findViewById(R.id.clVoice).setOnClickListener(new ToolClickListener());
        findViewById(R.id.clMusic).setOnClickListener(new ToolClickListener());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    protected void onVisible() {

    }

    /**
     * Each tile gets its own instance; dispatch is by the clicked view's id, and an id not listed
     * does nothing.
     */
    private class ToolClickListener extends SafeClickListener {
        @Override
        public void onSafeClick(View v) {
            int id = v.getId();
            if (id == R.id.clDraw) {
                openToolActivity(13057);
            } else if (id == R.id.clShake) {
                openToolActivity(13062);
            } else if (id == R.id.clVoice) {
                openToolActivity(13058);
            } else if (id == R.id.clMusic) {
                openToolActivity(13059);
            }
        }
    }


    /**
     * Each code starts exactly one activity, e.g. 13057 opens HandPaintWaveActivity; a code not in
     * the switch starts nothing.
     */
    private void openToolActivity(int s) {
        switch (s) {
            case 13059:
                startActivity(new Intent(getContext(), MusicActivity.class));
                break;
            case 13057:
                startActivity(new Intent(getContext(), HandPaintWaveActivity.class));
                break;
            case 13062:
                startActivity(new Intent(getContext(), ShakeActivity.class));
                break;
            case 13058:
                startActivity(new Intent(getContext(), VoiceActivity.class));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_home;
    }


}
