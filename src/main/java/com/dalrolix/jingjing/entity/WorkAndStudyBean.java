/*
 * Holds a public list of ListBean entries, each one work or education record with an owner, a
 * title, description fields and time strings.
 */
package com.dalrolix.jingjing.entity;

import java.io.Serializable;
import java.util.List;

public class WorkAndStudyBean implements Serializable {

	public List<ListBean> list;

	public static class ListBean implements Serializable {
		public int id;
		public int userid;
		public int infotype;  //1 工作经历 ，  2 教育经历
		public String title;
		public String pro;
		public String desc;
		public String education;
		public String start_time;
		public String end_time;
	}
}
