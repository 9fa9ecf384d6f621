package com.dalrolix.jingjing.entity;

/**
 * One feedback entry with the operator's reply ("" when there is none), as getfeedback lists it.
 */
public class FeedBackDate {
    private String content;
    private String add_time;
    private String reply_content;
    private String reply_time;
    /** Selected in the list; local, not from the server. */
    private boolean tag;

    public String getContent() {
        return content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getReply_content() {
        return reply_content;
    }

    public String getReply_time() {
        return reply_time;
    }

    public boolean getTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
