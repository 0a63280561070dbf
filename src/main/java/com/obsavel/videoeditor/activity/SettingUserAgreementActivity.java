/*
 * Shows the user agreement page in a WebView under a toolbar whose up arrow finishes the activity.
 * The page is loaded without the cache, and the back key steps through the WebView history before
 * leaving the screen.
 */
package com.obsavel.videoeditor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obsavel.vcamera.R;

/**
 * 用户协议界面
 */
@SuppressLint("JavascriptInterface")
public class SettingUserAgreementActivity extends BaseActivity {

	private Context context;
	private Toolbar toolbar;
	private WebView webView;
	private Handler uiHandler;
	private ProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_agreement_layout);
		context = this;
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow closes the screen at once, without stepping back through the page
				// history.
				this.finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化视图
	 */
	public void initViews() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(getResources().getText(R.string.setting_user_agreement));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.ic_back_white);
		uiHandler = new Handler();
		// 初始化设置视图
		webView = findViewById(R.id.webview);
		WebSettings webSetting = webView.getSettings();
		// 不使用缓存
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.loadUrl("https://static.example/privacy/Use_Agreement_cn.html");

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page while one exists; only on the first page does it fall
		// through to the default handling, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
