/*
 * Picks a help image and text for the requested screen. POSITIONS, IMAGES and TEXTS are parallel
 * arrays, and the index where POSITIONS equals the position selects both. A position not listed
 * leaves the layout's own image and text, and a missing extra means 1.
 */
package com.mellelia.ue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellelia.ue.R;

/**
 * First-use help page for the screen named by extra "position"; a tap anywhere closes it.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	/**
	 * The three arrays must keep the same length and order, or a screen gets another's help.
	 */
	private static final int[] POSITIONS = { 1, 4, 5, 6, 7, 9, 10 };
	private static final int[] IMAGES = { R.drawable.help_1, R.drawable.help_4, R.drawable.help_5,
			R.drawable.help_6, R.drawable.help_7, R.drawable.help_9, R.drawable.help_10 };
	private static final String[] TEXTS = {
			"首页：左右滑动浏览精彩内容，点击卡片查看详情",
			"秀场：左右滑动切换列表，点击相机发布你的美食秀",
			"餐厅：点击标签切换排序，点击位置选择城市",
			"大师菜单：点击分类筛选菜谱，输入关键词搜索",
			"详情：可收藏、点赞、分享，还能调整字体大小",
			"个人中心：查看你的资料、收藏、消息和设置",
			"下拉刷新内容，拖动滑块快速翻页" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		int position = getIntent().getIntExtra("position", 1);
		for (int i = 0; i < POSITIONS.length; i++) {
			// The loop does not stop at a match; positions are unique, so at most one index
			// applies.
			if (POSITIONS[i] == position) {
				((ImageView) findViewById(R.id.help_image)).setImageResource(IMAGES[i]);
				((TextView) findViewById(R.id.help_text)).setText(TEXTS[i] + "\n\n点击任意处关闭");
			}
		}
		// The whole layout listens, so a tap anywhere closes the page.
		findViewById(R.id.help_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
