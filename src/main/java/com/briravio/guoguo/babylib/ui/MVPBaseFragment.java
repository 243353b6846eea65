/*
 * Base fragment for presenter-backed screens. onCreate creates the presenter and registers with
 * the event bus, and onCreateView inflates the subclass layout into rootView. onActivityCreated
 * then runs initTitle, initViews, initListeners and loadData in that order, so views exist before
 * listeners attach and before data arrives. Unlike BaseFragment, there is no once-only guard:
 * loadData runs on activity creation and again on every unhide, and hiding calls onHidden. The
 * event bus registration is undone in onDestroy.
 */
package com.briravio.guoguo.babylib.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.briravio.guoguo.babylib.utils.eventbus.MdlEventBus;

import bus.EventBusHelper;

import mvp.BaseModule;
import mvp.BasePresenter;
import mvp.BaseView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionCallback;
import permission.PermissionUtil;

import res.Ids;

import util.ToastUtil;

public abstract  class MVPBaseFragment <MVP_P extends BasePresenter<? extends BaseView,? extends BaseModule>> extends Fragment implements PermissionCallback {
    protected View rootView = null;
    protected int pageState = 1;
    protected int pageStyle;
    protected MVP_P presenter;
    private TextView titleView;


    private void initPresenter() {
        presenter = createPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view; findViewById
        // reads rootView, so it works only after this call.
        rootView = layoutInflater.inflate(getLayoutId(), container, false);
        ToastUtil.log("------%s onCreateView-----", getClass().getSimpleName());
        return rootView;
    }

    protected abstract MVP_P createPresenter();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle();
        initViews(rootView);
        // initListeners runs after initViews so subclasses can attach listeners to the views that
        // initViews looked up.
        initListeners();
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
        EventBusHelper.register(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.handleFragmentResult(this,requestCode,permissions,grantResults);
    }

    protected <T extends View> T findViewById(int viewId) {
        return (T) rootView.findViewById(viewId);
    }

    /**
     * 初始化控件,在此方法中调用findViewById
     *
     * @param rootView
     */
    protected abstract void initViews(View rootView);

    /**
     * 监听
     */
    protected void initListeners() {

    }
    /**
     * 重写该方法提供fragment的布局id
     *
     * @return
     */
    @LayoutRes
    protected abstract int getLayoutId();
    protected abstract void loadData();
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // For example, show, hide, show calls loadData twice (once from onActivityCreated, once
        // here) and onHidden once, so loadData has to cope with being repeated.
        if (!hidden) {
            loadData();
        }else{
            onHidden();
        }
    }

    protected void onHidden() {
    }


    /**
     * 重写该方法提供标题栏的标题 返回为0 视图不存在 标题栏 里面不进行赋值
     *
     * @return
     */
    protected abstract int getTitleResId();
    /**
     * 初始化标题
     */
    protected void initTitle() {
        // A missing tvTitle or a title id of 0 leaves the title untouched; subclasses must
        // implement getTitleResId and may return 0.
        if ((titleView = (TextView) findViewById(Ids.tvTitle)) != null) {
            if (getTitleResId() != 0) {
                titleView.setText(getTitleResId());
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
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

}
