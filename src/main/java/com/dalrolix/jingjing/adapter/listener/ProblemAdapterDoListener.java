/*
 * Click callbacks for problem rows: grid images with their string list, tags, and per-row answer
 * and question actions.
 */
package com.dalrolix.jingjing.adapter.listener;

import java.util.List;

public interface ProblemAdapterDoListener {

	public void doGridItemClick(int pos,List<String> imgs);

	public void doTagClick();

	public void doChakanClick(int pos); // 查看回答

	public void doHuidaClick(int pos); // 我来回答

	public void doChaContentClick(int pos); // 查看问题
}
