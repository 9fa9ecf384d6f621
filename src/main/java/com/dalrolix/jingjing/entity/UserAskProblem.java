package com.dalrolix.jingjing.entity;

/**
 * One of a user's questions as their list shows it.
 */
public class UserAskProblem {
    private int ask_id;
    private String content;
    private int is_end;
    private String add_time;

    public int getAsk_id() {
        return ask_id;
    }

    public String getContent() {
        return content;
    }

    public int getIs_end() {
        return is_end;
    }

    public String getAdd_time() {
        return add_time;
    }
}
