/*
 * Base fragment that inflates a subclass layout, sets an optional title, and allows one loadData
 * call plus repeated onVisible calls across three ways of becoming visible: activity creation, the
 * user-visible hint, and show/hide. viewCreated and dataLoaded are the shared state. The first
 * blocks the visible hint until a view exists, and the second stops the hint and unhide paths from
 * loading again. The fragment registers with the event bus in onCreate, unregisters in onDestroy,
 * and forwards permission results to PermissionUtil.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import bus.EventBusHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionCallback;
import permission.PermissionUtil;

import res.Ids;

import util.ToastUtil;

public abstract class BaseFragment extends Fragment implements PermissionCallback {

    private TextView titleView;

    /**
     * Set in onCreateView and cleared in onDestroyView; while it is false, setUserVisibleHint
     * skips onVisible and loadData because no views exist yet.
     */
    protected boolean viewCreated = false;
    protected boolean dataLoaded = false;

    protected View rootView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in rootView for findViewById. attachToRoot is false because the fragment manager
        // adds the returned view itself.
        rootView = layoutInflater.inflate(getLayoutId(), container, false);
        ToastUtil.log("------%s onCreateView-----", getClass().getSimpleName());
        viewCreated = true;
        return rootView;
    }

    /**
     * loadData is called here unconditionally, and dataLoaded is set, so a later visibility or
     * unhide event calls onVisible instead of loading a second time.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initViews(rootView);
        dataLoaded = true;
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Works only after onCreateView has set rootView. The cast is unchecked, so a wrong target
     * type fails where the result is assigned.
     */
    protected <T extends View> T findViewById(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    /**
     * 重写该方法提供fragment的布局id
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * 重写该方法提供标题栏的标题 返回为0 视图不存在 标题栏 里面不进行赋值
     *
     * @return
     */
    protected int getTitleResId() {
        return 0;
    }

    /**
     * 初始化标题
     */
    protected void initTitle() {
        // The title view is optional: a layout without tvTitle, or a getTitleResId of 0, leaves
        // the title as it is.
        if ((titleView = (TextView) findViewById(Ids.tvTitle)) != null) {
            if (getTitleResId() != 0) {
                titleView.setText(getTitleResId());
            }
        }
    }





    /**
     * 初始化控件,在此方法中调用findViewById
     *
     * @param rootView
     */
    protected abstract void initViews(View rootView);

    /**
     * 加载数据
     */
    protected void loadData() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // For example, a hint that arrives before onCreateView does nothing. One that arrives
        // after it calls onVisible, and also loadData if nothing has loaded yet.
        if (isVisibleToUser && viewCreated) {
            onVisible();
            if (!dataLoaded) {
                dataLoaded = true;
                loadData();
            }
        }
        ToastUtil.log("------%s setUserVisibleHint:%s", getClass().getSimpleName(), isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ToastUtil.log("------%s onHiddenChanged:%s", getClass().getSimpleName(), hidden);
        // An unhide before any load runs only loadData and skips onVisible. Later unhides only
        // call onVisible.
        if (!hidden) {
            if (!dataLoaded) {
                dataLoaded = true;
                loadData();
            }else{
                onVisible();
            }
        }
    }

    @Override
    public void onDestroyView() {
        ToastUtil.log("------%s onDestroyView-----", getClass().getSimpleName());
        super.onDestroyView();
        // dataLoaded is not reset here, so a hint or unhide after the view is rebuilt calls
        // onVisible and does not load again.
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.cancel();
        EventBusHelper.unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusHelper.register(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handleFragmentResult(this,requestCode,permissions,grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusMessage(MdlEventBus eventBus) {

    }


    @Override
    public void onPermissionDenied(int ordinal) {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }



    protected abstract void onVisible();


}
