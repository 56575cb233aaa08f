/*
 * User header data as a single Res: avatar, nickname, introduction, approve and several int
 * counts.
 */
package com.mellelia.ue.entity;

public class UserinfoHeaderResult extends BaseResult {

	private static final long serialVersionUID = -4717431870709526650L;
	
	public Res res;
	
	
	// 用户头部
	public class Res {
		public int approve;
		public String headimg;
		public String introduction;
		public String nickname;
		public int show;
		public int atention;
		public int fans;
		public int experience;
		
		/**
		 * Starts at -1, unlike the other int fields, which default to 0, so an unset value stands
		 * apart from 0 and 1.
		 */
		public int isfans = -1;
		
	}
}
