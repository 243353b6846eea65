/*
 * Lets the user enter an account and send it a friend request. The toolbar's right button checks
 * the input here first, then hands it to FriendAddPresenter. The presenter reports back through
 * onFriendAddResult and the loading hooks.
 */
package com.belnofen.tais.ui.friend;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;

import app.UserPreferences;

import listener.SafeClickListener;

import presenter.FriendAddPresenter;

import contract.FriendAddView;

import loading.LoadingHelper;

import util.EditTextUtil;
import util.ToastUtil;

public class FriendAddActivity extends MVPBaseActivity<FriendAddPresenter> implements FriendAddView{

    private EditText accountInput;

    @Override
    protected FriendAddPresenter createPresenter() {
        return new FriendAddPresenter(this);
    }

    @Override
    protected void initView() {
        initToolbar();
        accountInput= (EditText) findView(R.id.etAccount);
    }

    private void initToolbar(){
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
        TextView tvRight=(TextView) findView(R.id.toolbarRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.complete);
        tvRight.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                submitFriendRequest();
            }
        });
    }

    /**
     * 发送添加好友的请求
     */
    private void submitFriendRequest(){
        String account= EditTextUtil.getText(accountInput);
        // An empty or null entry stops here with a toast, so no request is sent.
        if(TextUtils.isEmpty(account)){
            ToastUtil.showToast(R.string.Username_not_empty);
            return;
        }
        // TextUtils.equals is an exact, case-sensitive match, so only the signed-in account's
        // exact spelling is refused as a self-add.
        if(TextUtils.equals(account, UserPreferences.getAccount())){
            ToastUtil.showToast(R.string.not_add_self);
            return;
        }
        EditTextUtil.hideKeyboard(this);
        // Only input that passed both checks reaches the presenter.
        presenter.addFriend(account);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_add;
    }

    @Override
    protected int getTitleResId() {
        return R.string.add_friend;
    }

    @Override
    public void onFriendAddResult(MdlBaseHttpResp<String> result) {
        // A Code of 0 means the request went out; only then does the screen close, so on failure
        // the typed account stays for editing.
        if(result.Code==0){
            ToastUtil.showToast(R.string.friend_apply_sent);
            finish();
        }else if(TextUtils.equals(result.Message,"already is friend")){
            ToastUtil.showToast(R.string.friend_already);
        }else{
            ToastUtil.showToast(R.string.user_inexistence);
        }
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }
}
