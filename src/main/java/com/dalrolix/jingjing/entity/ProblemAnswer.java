/*
 * An answer record, read-only except for its adoption flag and a screen-side selection flag.
 */
package com.dalrolix.jingjing.entity;

/**
 * An answer to a question; is_select marks it picked for adoption on this screen.
 */
public class ProblemAnswer {
    private int id;
    private int userid;
    private String nickname;
    private String headimg;
    private String content;
    private String add_time;
    /**
     * An int flag with a setter, so a screen can mark an answer adopted in place.
     */
    private int is_adopt;
    /**
     * transient, so Java serialization and, by default, Gson skip it; it always starts false and
     * never comes from the server.
     */
    private transient boolean is_select;

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getContent() {
        return content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public int getIs_adopt() {
        return is_adopt;
    }

    public void setIs_adopt(int is_adopt) {
        this.is_adopt = is_adopt;
    }

    /**
     * The getter is named after the field, is_select, not in bean style.
     */
    public boolean is_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }
}
