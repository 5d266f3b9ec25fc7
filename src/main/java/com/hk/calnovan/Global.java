/*
 * Process-wide mutable flags read and written through static access; all three start false.
 */
package com.hk.calnovan;

/**
 * 全局状态变量
 */
public class Global {
	public static boolean isLogin = false;
	public static boolean isEditMode = false;
	public static boolean isAllSelect=false;
}
