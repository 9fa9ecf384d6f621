package com.dalrolix.jingjing.entity;

/**
 * A review of an angel: stars, text, and who wrote it when.
 */
public class MyPingjiaData {
    private float star;
    private String desc;
    private String nickname;
    private String add_time;
    private String headimg;

    public float getStar() {
        return star;
    }

    public String getDesc() {
        return desc;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getHeadimg() {
        return headimg;
    }
}
