/*
 * Shows a page in a WebView, taken from the data URI of the launching intent, with a navigation
 * bar, an in-page search bar, a zoom toggle and an options menu. onCreate binds the views and
 * hands this activity to listener objects, which read and write its package-visible fields such as
 * scalingEnabled, toast and searchHighlighted. The zoom choice is read from the "stores"
 * preferences in onCreate and written back in onDestroy, which also tears down the WebView. When
 * the intent has no data URI, only an error dialog is shown, and its OK button finishes the
 * activity.
 */
package com.veltebex.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltebex.android.util.webkit.WebViewCleaner;
import com.veltebex.android.layout.SearchInputFilter;
import com.veltebex.android.pianotoneslite.R;

public class BrowserActivity extends Activity {
	
	//===========================================================================
	// ダイアログ・メニュー・キーなどのリソースID
	//===========================================================================
	/** プロパティーのダイアログID. */
	private final int DIALOG_PROPERTY = 1;
	/** ログのダイアログID. */
	private final int DIALOG_LOG = 9;
	/** 検索のメニューID. */
	private final int MENU_SEARCH = 5;
	/** プロパティーのメニューID. */
	private final int MENU_PROPERTY = 6;
	/** ログのメニューID. */
	private final int MENU_LOG = 9;
	/** 終了メニューID. */
	private final int MENU_EXIT = 99;
	
	//===========================================================================
	// スケーリング
	//===========================================================================
	/** スケーリング設定の保存キー. */
	private final String scalingKey = "setting_key_browser_scaling_switch";
	/** プロパティーメニュー無効状態. */
	boolean propertyDisabled = false;
	/** スケーリング状態. */
	boolean scalingEnabled = true;

	//===========================================================================
	// 検索
	//===========================================================================
	/** 検索状態. */
	boolean searchHighlighted = false;
	/** ハイライトを消すための検索文字列. */
	final String searchMarker = "%%%%%%%%%%%%%%%%%%%%$$$$$$$$$$$$$$";
	
	/**
	 * Shared Toast for zoom messages. ScalingToggleListener creates it on the first toggle and
	 * afterwards cancels and re-texts this one instance, so rapid toggles replace the message
	 * instead of stacking new toasts.
	 */
	Toast toast = null;
	
	/** ログ. */
	StringBuffer logBuffer = new StringBuffer();

	//===========================================================================
	// プログレスバー
	//===========================================================================
	ProgressBar progressBar;

	//===========================================================================
	// プログレス用テキスト
	//===========================================================================
	TextView progressText;

	//===========================================================================
	// コントロール
	//===========================================================================
	WebView webView;
	
	/**
	 * These four are assigned only when the intent carries a data URI.
	 */
	NaviBarImageButton backButton;
	NaviBarImageButton forwardButton;
	NaviBarImageButton reloadButton;
	NaviBarImageButton stopButton;

	//===========================================================================
	// 戻るメソッド
	//===========================================================================
	/**
	 * 戻るメソッド.
	 * ボタンでの戻るかキーでの戻るにこのメソッドを使用する.
	 */
	final void goBackOrFinish() {
		// When the WebView has an earlier history entry, it moves back one page. On the first page
		// there is none, so the back button or key closes the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		}
		else {
			finish();
		}
	}// goBackOrFinish()

	//===========================================================================
	// ダイアログ表示メソッド
	//===========================================================================
	/**
	 * ダイアログを表示する.
	 * @param id ダイアログのID
	 */
	private void showBrowserDialog(int id) {
		
		// The dialogs are rebuilt from current state on each call. An id other than the two
		// handled shows nothing.
		switch (id) {
		case DIALOG_PROPERTY:
			View propertyView = LayoutInflater.from(this).inflate(R.layout.browser_property_dialog, null);

			// The current item comes from a copy of the history list. It can be null, and then
			// both title and path show a dash.
			WebBackForwardList backForwardsList = webView.copyBackForwardList();
			WebHistoryItem item = backForwardsList.getCurrentItem();

			TextView titleTv = (TextView) propertyView.findViewById(R.id.prop_title_detail_textview);
			TextView pathTv = (TextView) propertyView.findViewById(R.id.prop_path_detail_textview);

			if (null != item) {
				String title = item.getTitle();
				// A null or zero-length title is shown as a dash rather than left blank.
				if (null == title || 0 == title.length()) {
					titleTv.setText("-");
				}
				else {
					titleTv.setText(title);
				}

				String path = item.getUrl();
				if (null == path || 0 == path.length()) {
					pathTv.setText("-");
				}
				else {
					// Percent escapes are decoded for display, so a path containing "%20" shows a
					// space there.
					pathTv.setText(Uri.decode(path));
				}
			}
			else {
				titleTv.setText("-");
				pathTv.setText("-");
			}

			// PropertyDialogOkListener has an empty onClick, so OK only dismisses the dialog. The
			// back key does the same because the dialog is cancelable.
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.menu_property)
			.setView(propertyView)
			.setCancelable(true)
			.setPositiveButton(R.string.dialog_ok, new PropertyDialogOkListener(this))
			.create();
			dialog.show();
			break;

		case DIALOG_LOG:
			View logView = LayoutInflater.from(this).inflate(R.layout.log_dialog, null);

			EditText logText = (EditText) logView.findViewById(R.id.log_edittext);

			AlertDialog logDialog = new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.browser_log)
			.setView(logView)
			.setCancelable(true)
			.setPositiveButton(R.string.dialog_ok, new LogDialogOkListener(this))
			.setNeutralButton(R.string.clear_button, new ClearLogClickListener(this, logText))
			.create();

			// The text is a snapshot of logBuffer taken when the dialog opens. Entries appended
			// later are not shown until the dialog is opened again.
			logText.setText(logBuffer.toString());
			logText.requestFocus();

			logDialog.show();
			break;

		default:
			break;
		}
		
	}// showBrowserDialog()

	//===========================================================================
	// アクティビティ開始（生成時）メソッド
	//===========================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.browser_view);
		
		LinearLayout searchBar = (LinearLayout) findViewById(R.id.search_layout);
		// The search bar starts hidden. The search toggle button and the search menu item show and
		// hide it.
		searchBar.setVisibility(View.GONE);

		progressBar = (ProgressBar) findViewById(R.id.browser_progressbar);
		// Progress starts from zero before the first page load.
		progressBar.setProgress(0);

		progressText = (TextView) findViewById(R.id.browser_progress_text);

		// プロパティ初期化
		Intent intent = getIntent();

		Uri uri = intent.getData();
		// Without a data URI, none of the WebView or button fields are set, and only the error
		// dialog below is shown.
		if (uri != null) {
			webView = (WebView) findViewById(R.id.webview);

			// This is the same private "stores" file that onDestroy writes. On first run the key
			// is absent, so zoom defaults to enabled.
			SharedPreferences pref = getApplicationContext().getSharedPreferences("stores", MODE_PRIVATE);
			scalingEnabled = pref.getBoolean(scalingKey, true);

			// 戻るボタン
			backButton = (NaviBarImageButton) findViewById(R.id.back_button);
			backButton.setOnClickListener(new BackClickListener(this));

			// 進むボタン
			forwardButton = (NaviBarImageButton) findViewById(R.id.forward_button);
			// Forward and reload start disabled while the WebView has not loaded anything.
			forwardButton.setEnabled(false);
			forwardButton.setOnClickListener(new ForwardClickListener(this));

			reloadButton = (NaviBarImageButton) findViewById(R.id.reload_button);
			reloadButton.setEnabled(false);
			reloadButton.setOnClickListener(new ReloadClickListener(this));

			// 停止ボタン
			stopButton = (NaviBarImageButton) findViewById(R.id.stop_button);
			stopButton.setOnClickListener(new StopClickListener(this));
			// 検索ボタン（トグルボタン）
			EditText searchText = (EditText) findViewById(R.id.search_text);
			NaviBarImageToggleButton searchButton = (NaviBarImageToggleButton) findViewById(R.id.search_button);
			searchButton.setOnClickListener(new FindToggleClickListener(this, searchButton, searchBar, searchText));

			// 検索文字列の入力フィルター
			InputFilter[] inputFilter = new InputFilter[] { new SearchInputFilter() };
			// setFilters replaces any filters the EditText already had with this single one.
			searchText.setFilters(inputFilter);

			// 「次」、「前」ボタン
			NaviBarImageButton nextButton = (NaviBarImageButton) findViewById(R.id.search_next_button);
			nextButton.setOnClickListener(new FindForwardClickListener(this, searchText));
			NaviBarImageButton prevButton = (NaviBarImageButton) findViewById(R.id.search_prev_button);
			prevButton.setOnClickListener(new FindBackwardClickListener(this, searchText));

			// Next and previous start disabled. SearchTextWatcher, added below, is given both
			// buttons along with the text field.
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);

			searchText.setOnEditorActionListener(new FindEditorActionListener(this, searchText));

			searchText.addTextChangedListener(new SearchTextWatcher(this, searchText, nextButton, prevButton));

			// クライアントをセットする.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				webView.setWebChromeClient(new ConsoleMessageChromeClient(this));
			}
			else {
				webView.setWebChromeClient(new ConsoleLogChromeClient(this));
			}
			webView.setWebViewClient(new BrowserWebViewClient(this));

			final WebSettings settings = webView.getSettings();
			
			// キャッシュを使用しない
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			
			// javascriptを有効にする
			settings.setJavaScriptEnabled(true);
			settings.setLightTouchEnabled(true);

			// Built-in zoom controls follow the saved scaling choice. ScalingToggleListener later
			// changes this same WebSettings object.
			settings.setBuiltInZoomControls(scalingEnabled);
			settings.getLoadsImagesAutomatically();
			// viewのワイド化
			settings.setUseWideViewPort(true);

			settings.setSavePassword(false);
			settings.setSaveFormData(false);

			// スケーリングボタンの処理（トグルボタン）
			final NaviBarImageToggleButton scalingButton = (NaviBarImageToggleButton) findViewById(R.id.scaling_button);
			// The toggle starts in the saved state, so its checked flag matches the zoom setting.
			// ScalingToggleListener reads that flag after each toggle.
			scalingButton.setChecked(scalingEnabled);
			scalingButton.setOnClickListener(new ScalingToggleListener(this, scalingButton, settings));

			webView.setClickable(true);
			webView.setFocusable(true);

			String target = uri.toString();
			// ローカルファイルの場合、urlスキームで判別
			if (URLUtil.isFileUrl(target)) {
				// コンテントとして処理する
				target = "content://com.veltebex.android.pianotoneslite.fileprovider"
					+ Uri.encode(uri.getPath(), "/");
			}

			webView.loadUrl(target);
		}
		else {
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.error_dialog_title)
			.setMessage(R.string.file_path_not_appointed_error)
			.setPositiveButton(R.string.dialog_ok, new FinishClickListener(this))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.create();
			// The dialog is not cancelable, so back cannot dismiss it. Only OK, which finishes the
			// activity, closes it.
			dialog.setCancelable(false);
			dialog.show();
		}

	}

	//===========================================================================
	// オプションメニュー
	//===========================================================================
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items are added with order values 1 to 4, which sets their position in the menu.
		MenuItem menuSearch = menu.add(Menu.NONE, MENU_SEARCH, 1, R.string.menu_search);
		menuSearch.setIcon(R.drawable.ic_menu_search);

		MenuItem menuProperty = menu.add(Menu.NONE, MENU_PROPERTY, 2, R.string.menu_property);
		menuProperty.setIcon(android.R.drawable.ic_menu_info_details);
		
		// ECLAIR_MR1 is API level 7. On older levels the log item is not added, so MENU_LOG can
		// never be selected.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			MenuItem menuLog = menu.add(Menu.NONE, MENU_LOG, 3, R.string.browser_log);
			menuLog.setIcon(R.drawable.ic_menu_log);
		}
		
		MenuItem menuExit = menu.add(Menu.NONE, MENU_EXIT, 4, R.string.menu_exit);
		menuExit.setIcon(R.drawable.ic_menu_exit);

		return true;
	}

	//===========================================================================
	// アクティビティ終了（消滅時）メソッド
	//===========================================================================
	@Override
	protected void onDestroy() {
		// The scaling choice is saved on every destroy, including the no-URI case, where it still
		// holds its default of true.
		super.onDestroy();

		SharedPreferences pref = getApplicationContext().getSharedPreferences("stores", MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(scalingKey, scalingEnabled);
		// commit writes the change synchronously, before the WebView teardown below.
		edit.commit();

		// webView stays null when onCreate took the no-URI branch.
		if (webView != null) {
			webView.stopLoading();
			// The clients are detached before destroy, so no further page callbacks reach this
			// finishing activity.
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);

			WebViewCleaner.clean(webView);

			webView.destroy();
			webView = null;

			System.gc();
		}

	}
	
	//===========================================================================
	// 戻るボタンの処理
	//===========================================================================
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		// Back is consumed here and always returns true, so the default Activity back handling
		// never runs. Other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			goBackOrFinish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	//===========================================================================
	// メニュー選択時の処理
	//===========================================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		
		switch (item.getItemId()) {
		case MENU_SEARCH:
			LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);
			EditText searchEditText = (EditText) findViewById(R.id.search_text);
			NaviBarImageToggleButton searchButton = (NaviBarImageToggleButton) findViewById(R.id.search_button);
			// Toggles the search bar and keeps the search toggle button's checked state in step
			// with its visibility.
			if (searchLayout.getVisibility() == View.GONE) {
				searchLayout.setVisibility(View.VISIBLE);
				searchButton.setChecked(true);
				searchEditText.requestFocus();
			}
			else {
				searchLayout.setVisibility(View.GONE);
				searchButton.setChecked(false);

				// 検索クリアーのためにこの文字列を検索
				webView.findAll(searchMarker);
				// This is reset together with the findAll above, so the flag records that no
				// search highlight remains.
				searchHighlighted = false;
			}
			ret = true;
			break;
		case MENU_PROPERTY:
			showBrowserDialog(DIALOG_PROPERTY);
			ret = true;
			break;
			
		case MENU_LOG:
			showBrowserDialog(DIALOG_LOG);
			ret = true;
			break;
			
		case MENU_EXIT:
			finish();
			ret = true;
			break;
		default:

			// Unknown ids go to the superclass, which returns false when it does not handle them.
			ret = super.onOptionsItemSelected(item);
			break;
		}
		
		return ret;
	}

	//===========================================================================
	// オプションメニューを開く前に処理
	//===========================================================================
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// プロパティー
		menu.findItem(MENU_PROPERTY).setEnabled(!propertyDisabled);
		
		// The property item's enabled state is recomputed from propertyDisabled each time the menu
		// opens. A change to that flag takes effect on the next open.
		return super.onPrepareOptionsMenu(menu);
	}

}
