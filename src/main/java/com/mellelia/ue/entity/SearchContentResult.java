/*
 * Search results: an array of hits plus an int total. The hit fields cover several kinds of
 * result, with restaurant_ and topmenu_ prefixed fields beside plain ones.
 */
package com.mellelia.ue.entity;

public class SearchContentResult extends BaseResult {

	private static final long serialVersionUID = 5774779268369668481L;

	public Res[] res;
	public int total;

	public class Res {
		public String sid;
		public String fid;
		public String id;
		public String pic;
		public String title;
		public int has_video;
		public String short_content;
		public String content;
		public int colnum;
		public String tjc;
		public String name;
		public String restaurant_name;
		public String restaurant_lat;
		public String restaurant_lon;
		public int restaurant_star;
		public int star;
		public String restaurant_avgprice;
		public String topmenu_name;
		public String topmenu_authorname;
		public String topmenu_materal;
		public String topmenu_maketime;
		public String avgprice;
		public String materal;
		
		/**
		 * A per-hit flag outside the response fields; it starts false and changes only through
		 * setDelete.
		 */
		public boolean delete = false;

		public boolean isDelete() {
			return delete;
		}
		public void setDelete(boolean delete) {
			this.delete = delete;
		}
		
	}
}
