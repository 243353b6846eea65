/*
 * Shows and edits the signed-in user's nickname and sex. On open, the profile is requested by the
 * stored user code, and the reply fills in the nickname and picks a boy or girl icon from the sex.
 * Sex is chosen in a dialog and the nickname is edited in SetContentActivity. Each change is sent
 * to the server, and UserPreferences is updated only after a successful reply. userInfo holds the
 * loaded profile, or a new one made on a sex change before the load, and keeps the chosen sex
 * until the update result arrives.
 */
package com.belnofen.tais.ui.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import presenter.UpdateUserInfoPresenter;

import com.google.gson.JsonElement;
import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlUser;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;
import com.briravio.guoguo.babylib.ui.SetContentActivity;

import contract.UpdateUserInfoView;

import app.UserPreferences;

import java.util.HashMap;
import java.util.Map;

import dialog.SexDialog;

import loading.LoadingHelper;

import util.EditTextUtil;
import util.JsonUtils;
import util.ToastUtil;

public class UpdateUserInfoActivity extends MVPBaseActivity<UpdateUserInfoPresenter> implements UpdateUserInfoView {
    private ImageView headPicView;
    private TextView nicknameView;
    private MdlUser userInfo;

    private void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("userCode", UserPreferences.getUserCode());
        presenter.loadUserInfo(params);
    }

    /**
     * 显示返回键 如果是在XML中添加的toolbar 请加此方法
     **/
    private void showBackButton() {
        findView(R.id.toolbarLeft).setVisibility(View.VISIBLE);
    }

    @Override
    protected UpdateUserInfoPresenter createPresenter() {
        return new UpdateUserInfoPresenter(this);
    }

    @Override
    public void onHeadPicResult(MdlBaseHttpResp resp) {

    }

    @Override
    public void onSexUpdateResult(MdlBaseHttpResp resp) {
        // Uses the userInfo.sex set in clickHeadPic, since the response is not read for it. Sex
        // "0" gives the boy icon and any other value gives the girl icon.
        if (resp.Code == 0) {
            UserPreferences.setUserSex(userInfo.sex);
            ToastUtil.logDebug("--------------user.sex:%s", userInfo.sex);
            headPicView.setImageResource(TextUtils.equals("0", userInfo.sex) ? R.drawable.ic_sex_boy : R.drawable.ic_sex_girl);
        }
    }

    public void clickHeadPic(View view) {
        // The dialog opens on the stored sex, and a choice equal to it sends nothing. userInfo may
        // still be null if the profile has not loaded or the load failed, so one is created in
        // that case.
        new SexDialog(this, UserPreferences.getUserSex(), new SexDialog.SexSelectListener() {
            @Override
            public void onSexConfirmed(String sex) {
                if (!TextUtils.equals(sex, UserPreferences.getUserSex())) {
                    if (userInfo == null) userInfo = new MdlUser(sex);
                    else userInfo.sex = sex;
                    Map<String, String> params = new HashMap<>();
                    params.put("sex", sex);
                    params.put("userCode", UserPreferences.getUserCode());
                    presenter.updateSex(params);
                }
            }
        }).show();
    }

    public void clickNickname(View view) {
        Intent intent = new Intent(this, SetContentActivity.class);
        intent.putExtra("_TITLE", getString(R.string.modify_nickname));
        intent.putExtra("_LABEL", getString(R.string.nickname));
        intent.putExtra("_CONTENT", EditTextUtil.getText(nicknameView));

        // Request code 3 identifies this result in onActivityResult.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onNicknameResult(MdlBaseHttpResp resp) {
        if (resp.Code == 0) {
            // The nickname is taken from the view, which onActivityResult set before sending the
            // update. Preferences change only on success, and then the presenter is told the new
            // name.
            String nickname = EditTextUtil.getText(nicknameView);
            UserPreferences.setNickname(nickname);

            presenter.notifyNickname(nickname);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted as long as data is present. The view is updated before the
        // server replies, so it keeps the new text even if the update fails.
        if (requestCode == 3) {
            if (data != null) {
                // 昵称更新VIEW
                String content = data.getStringExtra("_CONTENT");
                nicknameView.setText(content);

                // 调用更新接口
                Map<String, String> params = new HashMap<>();
                params.put("nickName", content);
                params.put("userCode", UserPreferences.getUserCode());
                presenter.updateNickname(params);
            }
        }
    }

    @Override
    public void onUserInfoLoaded(MdlBaseHttpResp<HashMap<String, JsonElement>> resp) {
        if (resp.Code == 0) {
            // The profile comes under "tUserPO" in Data. The sex check below uses the same "0"
            // rule as onSexUpdateResult.
            userInfo = JsonUtils.fromJson(resp.Data.get("tUserPO"), MdlUser.class);
            nicknameView.setText(userInfo.nickName);
            headPicView.setImageResource(TextUtils.equals("0", userInfo.sex) ? R.drawable.ic_sex_boy : R.drawable.ic_sex_girl);
        }
    }

    @Override
    protected void initView() {
        showBackButton();
        headPicView = findViewById(R.id.ivUserHeadPic);
        nicknameView = findView(R.id.tvNickname);

        loadUserInfo();
    }

    @Override
    public void hideLoading() {
        LoadingHelper.hide(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_user_info;
    }

    @Override
    protected int getTitleResId() {
        return R.string.personal_info;
    }

    @Override
    public void showLoading() {
        LoadingHelper.show(this);
    }
}
