/*
 * Response carrying a single ad in res, not an array, with its picture, url, name and update time.
 */
package com.mellelia.ue.entity;

public class AdResult extends BaseResult {

	private static final long serialVersionUID = -5898161568334127310L;

	public Res res;

	public class Res {
		public String id;
		public String pic;
		public String url;
		public String name;
		public String update_time;
	}
}
