/*
 * Base for the app's screens: it forces the locale when the context is attached and can swap in
 * translated resources. onCreate sets the theme and an insets listener, and each resume and pause
 * reports page start and end to Baidu StatService. Subclasses get small view helpers that look a
 * view up by id and skip ids that are not found, plus empty onClick and result hooks to override.
 * onPause and onResume choose the page name by instanceof, so a screen that needs a named page
 * must be added to both chains.
 */
package com.mivotro.reader.settings;

import insets.InsetsHelper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dallator.ResultCallback;
import app.dallator.TranslatedResources;
import app.camera.AppSettings;

import com.baidu.mobstat.StatService;
import com.google.android.gms.internal.measurement.BundledHelpers;
import com.mivotro.reader.CameraActivity;
import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackApplication;
import com.mivotro.reader.editmode.ReaderActivity;
import com.mivotro.reader.editmode.VirtualScreenActivity;
import com.reecedunn.espeak.eSpeakActivity;

import insets.InsetsListener;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, ResultCallback {

    public static final int DEFAULT_MODE=MODE_PRIVATE;

	/**
	 * 设置自定义语言关闭时返回默认资源
	 */

	private TranslatedResources mResources;

	/**
	 * Builds the locale from the current default language alone, so a default of zh_CN becomes zh
	 * with no country. That locale is also made the JVM default before the base context is
	 * replaced.
	 */
	@Override
	public void attachBaseContext(Context newBase) {
		//获取当前app的语言
		String languageToLoad = Locale.getDefault().getLanguage();
		Log.w("TAG", "attachBaseContext: " + languageToLoad);
		TalkBackApplication.getSupportedLocales();

		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = newBase.getResources().getConfiguration();
		config.setLocale(locale);
		// createConfigurationContext returns a new context whose resources follow config, and
		// passing it to super makes it this activity's base context.
		super.attachBaseContext(newBase.createConfigurationContext(config));
	}

	/**
	 * When the custom-language setting is off, plain resources are returned on every call. When it
	 * is on, one TranslatedResources built from the original resources, assets, metrics and
	 * configuration is created on first use and then reused, even after the setting is toggled off
	 * and on again.
	 */
	@Override
	public Resources getResources() {
	    if (!AppSettings.getCustomLangEnabled()) {
			return super.getResources();
		}
		if (mResources == null) {
			Resources orig = super.getResources();
			mResources = new TranslatedResources(orig, getAssets(), orig.getDisplayMetrics(), orig.getConfiguration());
		}
		return mResources;
	}
	/**
	 * Skips the translated wrapper, for callers that need the untranslated resources while the
	 * custom language is on.
	 */
	public Resources getSuperResources() {
		return super.getResources();
	}
	/**
	 * Only an EditText yields its text. Any other view type, or an id that is not found, gives an
	 * empty string.
	 */
	public String getViewText(int viewId) {
		View view = findViewById(viewId);
		if (view instanceof EditText) {
			return ((EditText)view).getText().toString();
		}
		return "";
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.w("TAG", "onConfigurationChanged: " + newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so that the window is built with it.
		setTheme(R.style.Theme_App);
        super.onCreate(savedInstanceState);

		BundledHelpers.o(getWindow(), false);
		// Apply window insets to the content view
		View rootView = findViewById(android.R.id.content);
		// The listener goes on the content frame, which is the parent of whatever layout the
		// subclass sets afterwards.
		InsetsHelper.setInsetsListener(rootView, new InsetsListener(11));
	}

	/**
	 * Does nothing by default. setViewClick routes clicks here, so subclasses override this and
	 * branch on the view id.
	 */
	public void onClick(View v) {
	}

	/**
	 * Checks run in order: the first matching class ends its named page and returns, and a screen
	 * that matches none falls back to StatService.onPause. The classes and names must stay the
	 * same as in onResume so that each page start gets its matching end.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (this instanceof AboutActivity) {
			StatService.onPageEnd(this, "关于我们");
			return;
		}
		if (this instanceof CameraActivity) {
			StatService.onPageEnd(this, "ai相机");
			return;
		}
		if (this instanceof CountDownActivity) {
			StatService.onPageEnd(this, "倒计时设置");
			return;
		}
		if (this instanceof CountDownRecordActivity) {
			StatService.onPageEnd(this, "计时记录");
			return;
		}
		if (this instanceof CountDownRecordInfoActivity) {
			StatService.onPageEnd(this, "计时详情");
			return;
		}
		if (this instanceof LabelEdit) {
			StatService.onPageEnd(this, "标签管理");
			return;
		}
		if (this instanceof LangDownloadActivity) {
			StatService.onPageEnd(this, "下载更多语言包");
			return;
		}
		if (this instanceof LangEdit) {
			StatService.onPageEnd(this, "语音设置");
			return;
		}
		if (this instanceof MainMenuActivity) {
			StatService.onPageEnd(this, "菜单设置");
			return;
		}
		if (this instanceof NoticeBlackListActivity) {
			StatService.onPageEnd(this, "通知黑名单");
			return;
		}
		if (this instanceof NoticeWhiteListActivity) {
			StatService.onPageEnd(this, "通知白名单");
			return;
		}
		if (this instanceof ReaderActivity) {
			StatService.onPageEnd(this, "阅读模式");
			return;
		}
		if (this instanceof SoundDownloadActivity) {
			StatService.onPageEnd(this, "音效下载");
			return;
		}
		if (this instanceof SoundEditActivity) {
			StatService.onPageEnd(this, "音效编辑");
			return;
		}
		if (this instanceof SoundManagerActivity) {
			StatService.onPageEnd(this, "音效管理");
			return;
		}
		if (this instanceof UserChangeEmailActivity) {
			StatService.onPageEnd(this, "更改邮箱");
			return;
		}
		if (this instanceof UserChangePasswordActivity) {
			StatService.onPageEnd(this, "更改密码");
			return;
		}
		if (this instanceof UserLoginActivity) {
			StatService.onPageEnd(this, "用户登录");
			return;
		}
		if (this instanceof UserMainActivity) {
			StatService.onPageEnd(this, "用户中心");
			return;
		}
		if (this instanceof UserRegisterActivity) {
			StatService.onPageEnd(this, "用户注册");
			return;
		}
		if (this instanceof UserResetPasswordActivity) {
			StatService.onPageEnd(this, "忘记密码");
			return;
		}
		if (this instanceof VirtualScreenActivity) {
			StatService.onPageEnd(this, "编辑模式");
			return;
		}
		if (this instanceof VoicerActivity) {
			StatService.onPageEnd(this, "语音设置");
			return;
		}
		if (this instanceof WebLoginActivity) {
			StatService.onPageEnd(this, "通行证登录");
			return;
		}
		if (this instanceof eSpeakActivity) {
			StatService.onPageEnd(this, "eSpeak设置");
			return;
		}
		StatService.onPause(this);
	}

	/**
	 * Mirrors onPause: the same classes, in the same order, start their named page, and any other
	 * screen uses StatService.onResume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (this instanceof AboutActivity) {
			StatService.onPageStart(this, "关于我们");
			return;
		}
		if (this instanceof CameraActivity) {
			StatService.onPageStart(this, "ai相机");
			return;
		}
		if (this instanceof CountDownActivity) {
			StatService.onPageStart(this, "倒计时设置");
			return;
		}
		if (this instanceof CountDownRecordActivity) {
			StatService.onPageStart(this, "计时记录");
			return;
		}
		if (this instanceof CountDownRecordInfoActivity) {
			StatService.onPageStart(this, "计时详情");
			return;
		}
		if (this instanceof LabelEdit) {
			StatService.onPageStart(this, "标签管理");
			return;
		}
		if (this instanceof LangDownloadActivity) {
			StatService.onPageStart(this, "下载更多语言包");
			return;
		}
		if (this instanceof LangEdit) {
			StatService.onPageStart(this, "语音设置");
			return;
		}
		if (this instanceof MainMenuActivity) {
			StatService.onPageStart(this, "菜单设置");
			return;
		}
		if (this instanceof NoticeBlackListActivity) {
			StatService.onPageStart(this, "通知黑名单");
			return;
		}
		if (this instanceof NoticeWhiteListActivity) {
			StatService.onPageStart(this, "通知白名单");
			return;
		}
		if (this instanceof ReaderActivity) {
			StatService.onPageStart(this, "阅读模式");
			return;
		}
		if (this instanceof SoundDownloadActivity) {
			StatService.onPageStart(this, "音效下载");
			return;
		}
		if (this instanceof SoundEditActivity) {
			StatService.onPageStart(this, "音效编辑");
			return;
		}
		if (this instanceof SoundManagerActivity) {
			StatService.onPageStart(this, "音效管理");
			return;
		}
		if (this instanceof UserChangeEmailActivity) {
			StatService.onPageStart(this, "更改邮箱");
			return;
		}
		if (this instanceof UserChangePasswordActivity) {
			StatService.onPageStart(this, "更改密码");
			return;
		}
		if (this instanceof UserLoginActivity) {
			StatService.onPageStart(this, "用户登录");
			return;
		}
		if (this instanceof UserMainActivity) {
			StatService.onPageStart(this, "用户中心");
			return;
		}
		if (this instanceof UserRegisterActivity) {
			StatService.onPageStart(this, "用户注册");
			return;
		}
		if (this instanceof UserResetPasswordActivity) {
			StatService.onPageStart(this, "忘记密码");
			return;
		}
		if (this instanceof VirtualScreenActivity) {
			StatService.onPageStart(this, "编辑模式");
			return;
		}
		if (this instanceof VoicerActivity) {
			StatService.onPageStart(this, "语音设置");
			return;
		}
		if (this instanceof WebLoginActivity) {
			StatService.onPageStart(this, "通行证登录");
			return;
		}
		if (this instanceof eSpeakActivity) {
			StatService.onPageStart(this, "eSpeak设置");
			return;
		}
		StatService.onResume(this);
	}

	/**
	 * Makes a click on this view land in onClick. An id that is not found is ignored.
	 */
	public void setViewClick(int viewId) {
		View view = findViewById(viewId);
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	/**
	 * GONE also frees the view's layout space. An id that is not found is ignored.
	 */
	public void setViewGone(int viewId) {
		View view = findViewById(viewId);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * EditText is tested first because it is itself a TextView. For an input field the text
	 * becomes the hint, so what the user typed is left alone, and any other TextView gets its text
	 * replaced. Non-text views and ids that are not found are ignored.
	 */
	public void setViewText(int viewId, CharSequence text) {
		View view = findViewById(viewId);
		if (view instanceof EditText) {
			((EditText) view).setHint(text);
			return;
		}
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}

	public void setViewVisible(int viewId) {
		View view = findViewById(viewId);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both overloads show a short toast, and the int form takes a string resource id.
	 */
	public void tipText(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void tipText(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public BaseActivity getActivity() {
		return this;
	}

	/**
	 * Empty ResultCallback hook. A screen that passes itself as the callback of a request
	 * overrides this to receive the reply string.
	 */
	@Override
	public void result(String result) {
	}
}
