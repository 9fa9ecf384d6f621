/*
 * Mutable profile record for one user shown as an angel: identity strings, angel text and ratings,
 * price and service state, work and education history, view, help and friend counters, and rank.
 * Every field is private and reached through a getter and setter pair that returns or stores it
 * directly, with no validation and no derived values. Unset fields keep Java defaults, 0 for ints
 * and null for strings and lists. Because it is Serializable, serializing an instance also
 * serializes its lists and their HistoryWork and SimpleAngel elements.
 */
package com.dalrolix.jingjing.entity;

import java.io.Serializable;
import java.util.List;

public class AngelItem implements Serializable {
	/**
	 * The only identity field held as an int; uname, nickname and the other identity fields are
	 * strings.
	 */
	private int userid;
	private String uname;
	private String nickname;
	/**
	 * Kept as the raw string the source supplies; nothing in this class parses or checks it as a
	 * date.
	 */
	private String birthday;
	/**
	 * A plain string rather than an enum, so any value the source sends is kept.
	 */
	private String sex;
	private String headimg;
	private int angel_level;//账号的等级
	private String angel_msg;//天使私信
	private String angel_label;//天使标签
	private String angel_intro;//天使介绍
	private String angel_hello;//天使寄语
	/**
	 * Null until set; no rule on the photo strings is enforced here.
	 */
	private List<String> angel_photolist;
	private int angel_star;//天使星级
	private int angel_id;//推荐人的id
	/**
	 * An int flag, like is_service and is_angel; this class gives no meaning to particular values.
	 */
	private int isfriend;
	/**
	 * A whole number with no range check; unit is a separate string and is not applied to it here.
	 */
	private int price;//天使价格
	private int points;
	private String unit;
	/**
	 * Stored as a string, so leading zeros and any non-digit text are kept unchanged.
	 */
	private String qq;
	private int is_service;//是否开启服务
	private String servicename;//服务名
	/**
	 * worklist and edulist share the HistoryWork element type, so only the list an entry sits in
	 * tells work from education.
	 */
	private List<HistoryWork> worklist;//工作经历
	private List<HistoryWork> edulist;//教育经历
	private int views;//今日浏览量
	private List<SimpleAngel> viewuserlist;//用户头像
	private int bangzhucount;//帮助过的用户数量
	private int rank;//排行
	/**
	 * pro and company are free strings, set independently of worklist.
	 */
	private String pro;
	private String company;
	private int friendCount;//朋友个数
	private int is_angel ;
	/**
	 * A string separate from angel_intro and angel_hello, with no length rule here.
	 */
	private String angel_detail;

	/**
	 * setGood accepts any int, including zero and negative values.
	 */
	private int good ;

	/**
	 * The accessors below follow no field order; each one returns or stores its field unchanged.
	 */
	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public List<HistoryWork> getWorklist() {
		return worklist;
	}

	/**
	 * Stores the caller's reference, so later changes to that list show through getWorklist; the
	 * same holds for every list setter here.
	 */
	public void setWorklist(List<HistoryWork> worklist) {
		this.worklist = worklist;
	}

	public List<SimpleAngel> getViewuserlist() {
		return viewuserlist;
	}

	public void setViewuserlist(List<SimpleAngel> viewuserlist) {
		this.viewuserlist = viewuserlist;
	}

	public List<HistoryWork> getEdulist() {
		return edulist;
	}

	public void setEdulist(List<HistoryWork> edulist) {
		this.edulist = edulist;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getServicename() {
		return servicename;
	}

	public void setServicename(String servicename) {
		this.servicename = servicename;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public int getIs_service() {
		return is_service;
	}

	public void setIs_service(int is_service) {
		this.is_service = is_service;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getHeadimg() {
		return headimg;
	}

	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}

	public int getAngel_level() {
		return angel_level;
	}

	public void setAngel_level(int angel_level) {
		this.angel_level = angel_level;
	}

	public String getAngel_msg() {
		return angel_msg;
	}

	public void setAngel_msg(String angel_msg) {
		this.angel_msg = angel_msg;
	}

	public String getAngel_label() {
		return angel_label;
	}

	public void setAngel_label(String angel_label) {
		this.angel_label = angel_label;
	}

	public String getAngel_intro() {
		return angel_intro;
	}

	public void setAngel_intro(String angel_intro) {
		this.angel_intro = angel_intro;
	}

	public List<String> getAngel_photolist() {
		return angel_photolist;
	}

	public void setAngel_photolist(List<String> angel_photolist) {
		this.angel_photolist = angel_photolist;
	}

	public String getAngel_hello() {
		return angel_hello;
	}

	public void setAngel_hello(String angel_hello) {
		this.angel_hello = angel_hello;
	}

	public int getAngel_star() {
		return angel_star;
	}

	public void setAngel_star(int angel_star) {
		this.angel_star = angel_star;
	}

	public int getAngel_id() {
		return angel_id;
	}

	public void setAngel_id(int angel_id) {
		this.angel_id = angel_id;
	}

	public int getIsfriend() {
		return isfriend;
	}

	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getBangzhucount() {
		return bangzhucount;
	}

	public void setBangzhucount(int bangzhucount) {
		this.bangzhucount = bangzhucount;
	}

	public int getFriendCount() {
		return friendCount;
	}

	public void setFriendCount(int friendCount) {
		this.friendCount = friendCount;
	}

	public int getIs_angel() {
		return is_angel;
	}

	public void setIs_angel(int is_angel) {
		this.is_angel = is_angel;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getAngel_detail() {
		return angel_detail;
	}

	public void setAngel_detail(String angel_detail) {
		this.angel_detail = angel_detail;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}
}
