/*
 * Base address that each request's path is appended to.
 */
package com.sollero.yonghefarm;

public class Constants {
	/** 服务器地址，以 / 结尾：默认指向本机的服务器替身（stubs/server） */
	public static String APIURL = "http://localhost:8090/";
}
