/*
 * Serializable notice record with a title, subtitle and content, a sender described by the form_
 * fields, an add_time string, an is_read flag, an ask_id link and an int is_privacy flag. Each
 * field has a getter and setter that read or store it directly, with no checks.
 */
package com.dalrolix.jingjing.entity;

import java.io.Serializable;

public class GCMessage implements Serializable{
    private String title;
    private String subtitle;
    /**
     * form_userid, form_headimg and form_nickname together describe the sending user.
     */
    private int form_userid;//用户id
    private String add_time;//写入时间
    /**
     * setIs_read accepts any int; only the two values in the comment have a stated meaning.
     */
    private int is_read;//已读未读.已读0 未读1
    private String form_headimg;
    private String form_nickname;
    /**
     * An int here, while AskResultInfo keeps ask_id as a String, so moving a value between them
     * needs parsing.
     */
    private int ask_id;
    private String content;
    /**
     * An int flag here, unlike ChatMessage, where is_privacy is a boolean.
     */
    private int is_privacy;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIs_privacy() {
        return is_privacy;
    }

    public void setIs_privacy(int is_privacy) {
        this.is_privacy = is_privacy;
    }

    public String getForm_nickname() {
        return form_nickname;
    }

    public void setForm_nickname(String form_nickname) {
        this.form_nickname = form_nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAsk_id() {
        return ask_id;
    }

    public void setAsk_id(int ask_id) {
        this.ask_id = ask_id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getForm_userid() {
        return form_userid;
    }

    public void setForm_userid(int form_userid) {
        this.form_userid = form_userid;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getForm_headimg() {
        return form_headimg;
    }

    public void setForm_headimg(String form_headimg) {
        this.form_headimg = form_headimg;
    }
}
