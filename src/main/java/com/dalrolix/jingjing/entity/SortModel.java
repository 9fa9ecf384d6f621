package com.dalrolix.jingjing.entity;

import java.io.Serializable;

/**
 * A follower or followed user from "getfriends", filled by Gson. sortLetters, the section letter of
 * a letter-indexed list, is not sent by the server.
 */
public class SortModel implements Serializable {
	private String fid;
	private String nickname;
	private String headimg;
	private String angel_label;
	private String company;
	private String pro;
	private String sortLetters;

	public String getFid() {
		return fid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadimg() {
		return headimg;
	}

	public String getAngel_label() {
		return angel_label;
	}

	public String getCompany() {
		return company;
	}

	public String getPro() {
		return pro;
	}

	public String getSortLetters() {
		return sortLetters;
	}
}
