/*
 * Response holding an array of activity entries, each with title, address, picture and links,
 * start and end times as longs, and click, praise and state counts.
 */
package com.mellelia.ue.entity;

public class ActivityResult extends BaseResult {
	private static final long serialVersionUID = -2495388978933343504L;

	public Res[] res;

	public class Res {
		public String id;
		public String title;
		public String trends;
		public String address;
		public String pic;
		public long starttime;
		public long endtime;
		public int click;
		public int praise;
		public int state;
		public String baiduurl;
		public String short_content;
		public String hdurl;
	}
}
