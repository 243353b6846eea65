/*
 * Hosts three sub-tabs under a radio-group navigation bar and swaps their child fragments in one
 * container. Each sub-tab fragment is created the first time its button is chosen and cached in a
 * SparseArray keyed by button id. After that it is only hidden and shown, so the same instance and
 * its state are kept across switches. initViews wires the listener and opens the top tab first.
 */
package com.belnofen.tais.ui.tab;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.mode.TabItemModeMyCollectFragment;
import com.belnofen.tais.ui.mode.TabItemModeMyModeFragment;
import com.belnofen.tais.ui.mode.TabItemModeTopFragment;
import com.briravio.guoguo.babylib.ui.BaseFragment;

public class TabItemModeFragment extends BaseFragment {
    public static TabItemModeFragment newInstance() {
        return new TabItemModeFragment();
    }

    /**
     * Created on first use in showTab; maps each radio button id to its child fragment.
     */
    private SparseArray<Fragment> tabFragments;
    /**
     * 0 means no tab has been shown yet, so the first showTab call has no previous fragment to
     * hide.
     */
    private int currentTabId = 0;

    private FragmentManager childFragmentManager;

    private void showTab(@IdRes int id) {
        if (childFragmentManager == null) {
            childFragmentManager = getChildFragmentManager();
        }

        FragmentTransaction transaction = childFragmentManager.beginTransaction();

        if (tabFragments == null) {
            tabFragments = new SparseArray<>();
        }

        Fragment fragment;

        // Hides the previous tab in the same transaction that shows the new one, so only one
        // fragment is visible after commit.
        if (currentTabId != 0) {
            Fragment fragment2 = tabFragments.get(currentTabId);//获取上次的fragment
            if (!fragment2.isHidden()) {
                transaction.hide(fragment2);
            }
        }


        fragment = tabFragments.get(id);

        // Only the three known button ids create a fragment; the new fragment is cached before
        // being added.
        if (fragment == null) {
            switch (id) {
                case R.id.rbTop:
                    fragment = TabItemModeTopFragment.newInstance();
                    break;
                case R.id.rbMode:
                    fragment = TabItemModeMyModeFragment.newInstance();
                    break;
                case R.id.rbCollect:
                    fragment = TabItemModeMyCollectFragment.newInstance();
                    break;
            }


            tabFragments.put(id, fragment);
        }


        currentTabId = id;
        // A fragment's first appearance adds it to flContainer, and later appearances only show
        // it. E.g. top, then mode, then top adds top, then adds mode while hiding top, then shows
        // top while hiding mode.
        if (!fragment.isAdded()) {
            transaction.add(R.id.flContainer, fragment);
        } else {
            transaction.show(fragment);
        }

        transaction.commit();
    }

    private void initTabs() {
    }


    @Override
    protected void initViews(View rootView) {
        initTabs();
        ((RadioGroup) findViewById(R.id.rgTopNav)).setOnCheckedChangeListener(new TabCheckedListener());

        showTab(R.id.rbTop);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected void onVisible() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_item_mode;
    }

    /**
     * Passes the checked button id straight to showTab, which also uses it as the cache key.
     */
    private class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            showTab(checkedId);

        }
    }
}
