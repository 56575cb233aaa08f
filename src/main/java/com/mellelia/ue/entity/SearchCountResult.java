/*
 * Search hit counts as three ints, shop, menu and article, with no res payload.
 */
package com.mellelia.ue.entity;

public class SearchCountResult extends BaseResult {

	private static final long serialVersionUID = 8941847963476183302L;

	public int shop;
	public int menu;
	public int article;
}
