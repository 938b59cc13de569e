/*
 * Routes a click on the browser's back button to BrowserActivity.goBackOrFinish. The back key uses
 * the same method, so both step back through WebView history or close the activity.
 */
package com.veltebex.android.ui;

import android.view.View;

/**
 *
 * 戻るボタンクリックリスナー.<br>
 *
 * 戻るボタンがクリックされた場合、goBackOrFinishメソッドを実行する。<br>
 *
 */
final class BackClickListener implements View.OnClickListener {
	
	final BrowserActivity activity;

	/**
	 * コンストラクタ.
	 *
	 * @param activity
	 */
	BackClickListener(BrowserActivity activity) {
		super();
		this.activity = activity;
	}// BackClickListener()

	/**
	 *
	 * {@inheritDoc}<br>
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View argV) {
		// 前のページに戻る、または終了する
		activity.goBackOrFinish();
	}
}
