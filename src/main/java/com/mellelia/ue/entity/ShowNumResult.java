/*
 * Response carrying a single shownum count in res.
 */
package com.mellelia.ue.entity;

// 晒图数量
public class ShowNumResult extends BaseResult {

	private static final long serialVersionUID = 98104262670427802L;

	public Res res;

	public class Res {
		public int shownum;
	}
}
