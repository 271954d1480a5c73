/*
 * Opens the server's article list page in WebActivity by putting title and url into this
 * activity's own Intent before super.onCreate reads them.
 */
package com.melretia.damei.activity;

import android.os.Bundle;

import com.melretia.damei.utils.HttpPath;

/**
 * 文章列表：服务器的文章列表页（tid为空即全部文章），页内链接打开文章
 */
public class ArticleListActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "文章");
		getIntent().putExtra("url", HttpPath.ARTICLE_LISTS + "");
		super.onCreate(savedInstanceState);
	}
}
