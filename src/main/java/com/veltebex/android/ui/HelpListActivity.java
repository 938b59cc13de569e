/*
 * Lists help topic titles from string resources. On a tap, it opens the matching HTML page from
 * the app's assets in BrowserActivity.
 */
package com.veltebex.android.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltebex.android.pianotoneslite.R;

import java.util.Arrays;

/**
 *
 * ヘルプ.<br>
 *
 */
public class HelpListActivity extends ListActivity {

	/**
	 * Parallel to htmlPaths: titles[i] is shown in the list and htmlPaths[i] names its page under
	 * basePath.
	 */
	private String[] titles;
	private String[] htmlPaths;

	/** アセット内ベースパス. */
	private String basePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_list);

		Resources res = getResources();
		titles = res.getStringArray(R.array.help_item_titles);
		htmlPaths = res.getStringArray(R.array.help_html_paths);
		basePath = getText(R.string.help_path_base).toString();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles); 
		setListAdapter(adapter);

		ListView listView = getListView();
		listView.setTextFilterEnabled(true);

		// ナビバー左ボタンの処理設定
		NaviBarButton backButton = (NaviBarButton) findViewById(R.id.navibar_left_button);
		backButton.setOnClickListener(new HelpCloseClickListener(this));
	}

	/**
	 *
	 * リストアイテムクリック時の処理.<br>
	 *
	 * @param l リスト
	 * @param v ビュー
	 * @param position クリックされたポジション
	 * @param id
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// クリックされたリストアイテムに合ったファイルを開くようインテントを生成
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("file:///android_asset/" + basePath + htmlPaths[Arrays.asList(titles).indexOf(l.getItemAtPosition(position))]),
				getApplication(),
				BrowserActivity.class);
		startActivity(intent);
	}
}
