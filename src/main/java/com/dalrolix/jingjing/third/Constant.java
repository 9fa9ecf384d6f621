/*
 * Holds the QQ and WeChat app identifiers and secret as static string constants; QQLogin reads
 * QQ_APP_ID.
 */
package com.dalrolix.jingjing.third;

public class Constant {

	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";//微信公众账号唯一账号标识

	public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";//微信公众账号后台的AppId对应的AppSecret
	
}
