package com.dalrolix.jingjing.entity;

/**
 * One message of a question's chat room as the server lists it: text, voice or image.
 */
public class RAWChatMessage {
    private int id;
    private int userid;
    private String headimg;
    private String content;
    private String sound;
    private String imgUrl;

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getContent() {
        return content;
    }

    public String getSound() {
        return sound;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
