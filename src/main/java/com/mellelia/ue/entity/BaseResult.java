/*
 * Common base for every result type here: the int code plus the cid and d_type strings. Each
 * subclass inherits Serializable from it.
 */
package com.mellelia.ue.entity;

import java.io.Serializable;

public class BaseResult implements Serializable {

	private static final long serialVersionUID = 5140062429744902310L;

	public String cid;
	public String d_type;
	public int code; // 返回值 0：成功 -1：失败
}
