/*
 * Serializable chat entry whose int type picks the kind of message; the text, sound, head and
 * image strings carry its content, and it also holds the sender's userid and two boolean flags.
 */
package com.dalrolix.jingjing.entity;

import java.io.Serializable;

public class ChatMessage implements Serializable {
	private int type;//表情0，文字1，语音2，图片3，系统4,阅后即焚9
	private String value;
	private String sounds;
	private String headurl;
	private String imgurl;
	/**
	 * A boolean here, while GCMessage keeps its is_privacy as an int.
	 */
	private boolean is_ask;
	private int userid;
	private boolean is_privacy;

	/**
	 * Both boolean getters, is_privacy() and is_ask(), take the field name as it stands instead of
	 * a get or is prefix.
	 */
	public boolean is_privacy() {
		return is_privacy;
	}

	public void setIs_privacy(boolean is_privacy) {
		this.is_privacy = is_privacy;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public boolean is_ask() {
		return is_ask;
	}

	public void setIs_ask(boolean is_ask) {
		this.is_ask = is_ask;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getSounds() {
		return sounds;
	}

	public void setSounds(String sounds) {
		this.sounds = sounds;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
