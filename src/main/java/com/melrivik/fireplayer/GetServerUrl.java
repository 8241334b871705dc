/*
 * Returns the server base address, held in a static field.
 */
package com.melrivik.fireplayer;

public class GetServerUrl {
	//服务器地址
	static String url = "https://app.server.example/soft";
	
	public static String getUrl(){
		return url;
	}
}
