/*
 * Detail response for one content item. res is a single object rather than an array, holding its
 * title, text, picture and video flag, its author and column, and its type and cid codes.
 */
package com.mellelia.ue.entity;

public class DetailHomeResult extends BaseResult {

	private static final long serialVersionUID = -6031818092138894780L;

	public Res res;

	public class Res {
		public String id;
		public long releasedate;
		public String pic;
		public String hdurl;
		public String short_content;
		public int typeid; // 类型
		public String kname; // 栏目名称
		public String authorname; // 作者
		public int cid;
		public String title;
		public int wiki_count;
		public int has_video; // 是否有视频
		public String keywords; // 标签
	}
}
