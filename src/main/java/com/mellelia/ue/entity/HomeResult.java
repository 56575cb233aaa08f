/*
 * Home feed page: an array of entries, each holding its content and picture, its column, and the
 * typeid and cid codes that the existing comments map to targets.
 */
package com.mellelia.ue.entity;

import java.io.Serializable;

public class HomeResult extends BaseResult {

	private static final long serialVersionUID = 7524199221217178415L;

	public int numberperpage; // 每页的数量 该功能暂时由客户端决定显示多少条
	public Res[] res;

	/**
	 * Unlike most Res classes here, this one implements Serializable itself and has its own
	 * serialVersionUID.
	 */
	public class Res implements Serializable {

		private static final long serialVersionUID = -592487401291899432L;
		
		public long releasedate;
		public String id;
		public String pic;
		public String hdurl;
		public String title;
		public String kname;
		public int cid; // 判断此内容是主厨菜谱还是问道内容。如果为1：主厨 2：问道
		public int has_video;
		public String short_content;
		public String keywords;
		public int wiki_count;
		public int typeid; // 跳转类型：
		/*
		 * 1：网页 2：图文明细-news类型
		 *3：主推荐：美食列表
		 *4：主推荐：活动
		 *5：图文明细-视频类型
		 *6：图文明细-食单类型
		 */
		
		public String authorname;
	}
}
