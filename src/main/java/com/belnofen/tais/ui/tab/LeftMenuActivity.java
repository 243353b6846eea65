/*
 * Side menu screen opened from TabActivity's left toolbar button. It shows the stored nickname,
 * account and sex, and sends each menu row click either to another screen or to a presenter
 * request. Version checks, cache clearing and account logoff go through LeftMenuPresenter, which
 * reports back through the onXxxResult callbacks; each of these acts only when resp.Code is 0.
 * Logoff takes two steps: the confirmation dialog held in logoffDialog sends the request, and the
 * success callback blanks the stored credentials and logs out. A left swipe on the screen calls
 * goBack.
 */
package com.belnofen.tais.ui.tab;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.belnofen.tais.ui.AgreementActivity;
import com.belnofen.tais.ui.sidebar.AboutUsActivity;
import com.belnofen.tais.ui.sidebar.HelpActivity;
import com.belnofen.tais.ui.sidebar.LangSettingActivity;
import com.belnofen.tais.ui.sidebar.UserExplainTxtActivity;
import com.belnofen.tais.ui.user.UpdateUserInfoActivity;
import com.briravio.guoguo.babylib.dialogs.CommonDialog;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.ui.MVPBaseActivity;

import contract.LeftMenuView;
import app.AppUtils;
import app.TransitionHelper;
import app.UserPreferences;
import base.AppContext;
import loading.LoadingHelper;
import util.EditTextUtil;
import util.ToastUtil;
import presenter.LeftMenuPresenter;

import java.util.HashMap;
import java.util.Map;

public class LeftMenuActivity extends MVPBaseActivity<LeftMenuPresenter> implements LeftMenuView, View.OnClickListener {
	/**
	 * Raw X of the last ACTION_DOWN, compared with the ACTION_UP position in onTouchEvent to
	 * detect a left swipe.
	 */
	private float downX;

	private ImageView sexImage;
	private TextView nicknameView;

	/**
	 * Non-null only while a logoff confirmation exists; dismissLogoffDialog resets it so a later
	 * showLogoffDialog starts fresh.
	 */
	private CommonDialog logoffDialog;

	private void dismissLogoffDialog() {
		if (logoffDialog != null) {
			if (logoffDialog.isShowing()) {
				logoffDialog.dismiss();
			}
			logoffDialog = null;
		}
	}

	private void showLogoffDialog() {
		logoffDialog = new CommonDialog(this, "", getString(R.string.logoff_notice), new CommonDialog.ButtonClickListener() {
			@Override
			public void onPositiveClick() {
				dismissLogoffDialog();
			}

			@Override
			public void onNegativeClick() {
				// The negative button is the one that sends the logoff request, keyed by the
				// stored user code; the dialog stays open until onLogoffResult reports success.
				Map<String, Object> model = new HashMap<>();
				model.put("userCode", UserPreferences.getUserCode());
				presenter.logoff(model);
			}
		});
		logoffDialog.show();
	}

	// 刷新昵称和性别
	private void refreshUserInfo() {
		// Only the stored value "0" picks the boy icon; any other value, including an empty one,
		// shows the girl icon.
		boolean isMale = TextUtils.equals("0", UserPreferences.getUserSex());
		sexImage.setImageResource(isMale ? R.drawable.ic_sex_boy : R.drawable.ic_sex_girl);
		// Nickname and account are joined by a newline into one spannable, with the first part
		// sized font_18 and the second font_14.
		Spannable nicknameAndAccount = EditTextUtil.createSpannable(UserPreferences.getNickname() + "\n", UserPreferences.getAccount(),
				R.dimen.font_18, R.dimen.font_14, R.color.white, R.color.white);
		nicknameView.setText(nicknameAndAccount);
	}

	@Override
	protected LeftMenuPresenter createPresenter() {
		return new LeftMenuPresenter(this);
	}

	@Override
	public void onAppVersionResult(MdlBaseHttpResp<Integer> resp) {
		if (resp.Code == 0) {
			// 判断版本号
			PackageManager pm = AppContext.instance.getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(AppContext.instance.getPackageName(), 0);
				// Compares the installed versionCode with the server's resp.Data; e.g. installed
				// 12 against server 13 opens the store page for this package, while 13 against 13
				// only shows the no-update toast.
				if (packageInfo.versionCode < resp.Data) {
					ToastUtil.show(R.string.need_update);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(EditTextUtil.format("https://a.app.qq.com/o/simple.jsp?pkgname=%s", getPackageName())));
					startActivity(intent);
				} else {
					ToastUtil.show(R.string.no_need_update);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLogoffResult(MdlBaseHttpResp resp) {
		if (resp.Code == 0) {
			// Stored user code, account and password are blanked before AppUtils.logout runs.
			UserPreferences.setUserCode("");
			UserPreferences.setAccount("");
			UserPreferences.setPassword("");
			dismissLogoffDialog();
			AppUtils.logout(this);
		}
	}

	@Override
	public void onClearCacheResult(MdlBaseHttpResp resp) {
		if (resp.Code == 0) {
			ToastUtil.show(R.string.clear_ok);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that this transition replaces the default exit animation.
		TransitionHelper.overrideTransition(this, 8);
	}

	@Override
	public void onVersionResult(MdlBaseHttpResp<Integer> resp) {
		if (resp.Code == 0) {
			// 判断版本号

			PackageManager pm = AppContext.instance.getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(AppContext.instance.getPackageName(), 0);
				if (packageInfo.versionCode < resp.Data) {
					ToastUtil.show(R.string.need_update);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(EditTextUtil.format("https://a.app.qq.com/o/simple.jsp?pkgname=%s", getPackageName())));
					startActivity(intent);
				} else {
					ToastUtil.show(R.string.no_need_update);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_left_menu;
	}

	@Override
	protected void initView() {
		sexImage = (ImageView) findViewById2(R.id.ivUserSex);
		nicknameView = (TextView) findViewById2(R.id.tvNicknameAndAccount);
		// The nickname text and the sex icon both lead to the profile editor in onClick.
		nicknameView.setOnClickListener(this);
		findViewById2(R.id.tvAgreement).setOnClickListener(this);
		findViewById2(R.id.ivUserSex).setOnClickListener(this);
		findViewById2(R.id.tvClearCache).setOnClickListener(this);
		findViewById2(R.id.tvLogout).setOnClickListener(this);
		TextView updateView = (TextView) findViewById2(R.id.tvUpdate);
		updateView.setOnClickListener(this);
		updateView.setVisibility(TextUtils.equals("china", "china") ? View.VISIBLE : View.GONE);
		findViewById2(R.id.tvUserExplain).setOnClickListener(this);
		findViewById2(R.id.tvHelp).setOnClickListener(this);
		findViewById2(R.id.tvLang).setOnClickListener(this);
		findViewById2(R.id.tvLogoff).setOnClickListener(this);
		TextView tvAbout = (TextView) findViewById2(R.id.tvAbout);
		tvAbout.setOnClickListener(this);
		tvAbout.setVisibility(TextUtils.equals("china", "china") ? View.VISIBLE : View.GONE);
		((TextView) findViewById2(R.id.tvVersion)).setText(EditTextUtil.getVersionName());
		// Filled from UserPreferences once here, after sexImage and nicknameView have been bound.
		refreshUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvLang:
				startActivity(new Intent(this, LangSettingActivity.class));
				break;
			case R.id.tvHelp:
				startActivity(new Intent(this, HelpActivity.class));
				break;
			case R.id.tvAbout:
				startActivity(new Intent(this, AboutUsActivity.class));
				break;
			case R.id.tvAgreement:
				startActivity(new Intent(this, AgreementActivity.class));
				break;
			case R.id.ivUserSex:
			case R.id.tvNicknameAndAccount:
				startActivity(new Intent(this, UpdateUserInfoActivity.class));
				break;
			case R.id.tvUserExplain:
				startActivity(new Intent(this, UserExplainTxtActivity.class));
				break;
			case R.id.tvUpdate:
				if (TextUtils.equals("china", "china")) {
					presenter.checkVersion();
				} else if (TextUtils.equals("china", "foreign")) {
					presenter.checkForeignVersion();
				}
				break;
			case R.id.tvClearCache:
				presenter.clearCache();
				break;
			// Logout calls AppUtils.logout at once, while logoff first asks for confirmation and
			// blanks the stored credentials only after the server accepts.
			case R.id.tvLogout:
				AppUtils.logout(this);
				break;
			case R.id.tvLogoff:
				showLogoffDialog();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing when its activity is destroyed leaks its window, so it is closed
		// here.
		dismissLogoffDialog();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {// 监听手势，用于滑动返回
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:// 手指按下
				downX = event.getRawX();
				break;
			case MotionEvent.ACTION_UP:// 手指离开屏幕
				float upX = event.getRawX();
				// A negative difference means the finger moved left; e.g. down at 300 and up at
				// 280 gives -20, which is past the 15 px limit and goes back.
				float dts = upX - downX;
				if (dts < -15) {// 左滑
					super.goBack();
				}
				break;
			default:
				break;
		}
		// Every touch is consumed, so the swipe check receives both the down and the up events.
		return true;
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
