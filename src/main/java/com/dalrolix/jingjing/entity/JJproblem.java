/*
 * A serializable question record that holds the asker, the content, the media lists, the bounty,
 * the counters and several int flags. Most fields are only read here. Five have setters: coin,
 * labellist, goodcount, is_anwei and is_end, so a screen can change these in place on the object
 * it holds.
 */
package com.dalrolix.jingjing.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A question: who asked it (or anonymously), its text, photos, labels and bounty, its counts, and
 * flags for the current user (already cared, already answered) and for the question (ended).
 */
public class JJproblem implements Serializable {
    private int ask_id;
    private int userid;
    /**
     * Stored as an int, not a boolean; the values it takes are not fixed by this class.
     */
    private int is_privacy;
    private String nickname;
    private String headimg;
    private String content;
    private String add_time;
    private int coin;
    /**
     * Declared as List, which is not Serializable itself, so serializing the question succeeds
     * only if the lists actually held here are serializable, as ArrayList is.
     */
    private List<String> labellist;
    private List<String> photolist;
    private int replycount;
    private int goodcount;
    /**
     * Like is_end and is_huida, this flag is an int, so callers compare it with numbers instead of
     * testing it as a boolean.
     */
    private int is_anwei;
    private int is_end;
    private int is_huida;
    private String sound;

    public int getAsk_id() {
        return ask_id;
    }

    public int getUserid() {
        return userid;
    }

    public int getIs_privacy() {
        return is_privacy;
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

    public int getCoin() {
        return coin;
    }

    /**
     * One of the five setters; the remaining fields cannot be changed through this class.
     */
    public void setCoin(int coin) {
        this.coin = coin;
    }

    public List<String> getLabellist() {
        return labellist;
    }

    public void setLabellist(List<String> labellist) {
        this.labellist = labellist;
    }

    public List<String> getPhotolist() {
        return photolist;
    }

    public int getReplycount() {
        return replycount;
    }

    public int getGoodcount() {
        return goodcount;
    }

    public void setGoodcount(int goodcount) {
        this.goodcount = goodcount;
    }

    public int getIs_anwei() {
        return is_anwei;
    }

    public void setIs_anwei(int is_anwei) {
        this.is_anwei = is_anwei;
    }

    public int getIs_end() {
        return is_end;
    }

    public void setIs_end(int is_end) {
        this.is_end = is_end;
    }

    public int getIs_huida() {
        return is_huida;
    }

    public String getSound() {
        return sound;
    }
}
