/*
 * Mutable bean for a record that holds its own content next to the askcontent text of the ask it
 * refers to through ask_id, together with the writer's userid, nickname, head image and is_angel
 * flag, plus id, comm_id, sound and add_time. Every field is private, with a plain getter and
 * setter pair, and unlike most sibling entities the class is not Serializable.
 */
package com.dalrolix.jingjing.entity;

public class UserAnswerProb {
	private int id;
	private String content;
	private String askcontent;
	private int ask_id;
	private String nickname;
	/**
	 * Stored as an int, as are is_angel and comm_id, so callers compare numbers rather than
	 * booleans.
	 */
	private int is_adopt;
	private String sound;
	private String headimg;
	private int userid;
	private int is_angel;
	private int comm_id;
	/**
	 * Kept as the raw string given to the setter; no date parsing happens here.
	 */
	private String add_time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAskcontent() {
		return askcontent;
	}

	public void setAskcontent(String askcontent) {
		this.askcontent = askcontent;
	}

	public int getAsk_id() {
		return ask_id;
	}

	public void setAsk_id(int ask_id) {
		this.ask_id = ask_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getIs_adopt() {
		return is_adopt;
	}

	public void setIs_adopt(int is_adopt) {
		this.is_adopt = is_adopt;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getIs_angel() {
		return is_angel;
	}

	public void setIs_angel(int is_angel) {
		this.is_angel = is_angel;
	}

	public int getComm_id() {
		return comm_id;
	}

	public void setComm_id(int comm_id) {
		this.comm_id = comm_id;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}
