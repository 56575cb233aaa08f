/*
 * Dish pictures for restaurants: an array of entries, each with restaurant id, picture, name,
 * price, description and an int ord.
 */
package com.mellelia.ue.entity;

public class MapImageResult extends BaseResult {

	private static final long serialVersionUID = -8094099205164113679L;
	
	public Res[] res;

	public class Res {
		public String id;
		public String restaurantid;
		public String pic;
		public String name;
		public String price;
		public String desc;
		public int ord;
	}
}
