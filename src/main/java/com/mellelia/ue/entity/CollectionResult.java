/*
 * Per-collection counts held as an array. Res.cid is an int of its own, separate from the String
 * cid inherited from BaseResult.
 */
package com.mellelia.ue.entity;

// 收藏数量
public class CollectionResult extends BaseResult {

	private static final long serialVersionUID = -3134336431278961566L;

	public Res[] res;

	public class Res {
		public int cid; // 收藏id 对应update接口的d_type1 元素节点
		public int num; // 改cid此收藏的数量
	}
}
