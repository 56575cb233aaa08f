package com.mellelia.ue.entity;

/**
 * 登录
 * 
 */
public class LoginResult extends BaseResult {

	private static final long serialVersionUID = -9025119577459473279L;

	public Res res;

	public class Res {
		public String uid; // 用户id
		/**
		 * power is a string, so compare it with text such as "3".
		 */
		public String power; // 权限，0：游客， 1：注册用户 2：活跃用户 3：讲师 4：走心
		public String uuid; // 登录凭证
	}
}
