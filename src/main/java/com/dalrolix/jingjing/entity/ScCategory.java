package com.dalrolix.jingjing.entity;

/**
 * One of the user's chosen sub-categories, as the stored classlist holds them.
 */
public class ScCategory {
    private String cid;

    public String getCid() {
        return cid;
    }
}
