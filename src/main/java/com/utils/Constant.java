package com.utils;

/**
 * Values the React Native modules share: the user id JS hands in, and the user's points.
 */
public class Constant {
	public static String UID;
	public static String TOTALPOINT;
}
