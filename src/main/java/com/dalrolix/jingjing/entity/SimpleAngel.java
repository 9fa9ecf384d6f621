package com.dalrolix.jingjing.entity;

import java.io.Serializable;

/**
 * A user in short: id and head image, as in a profile's visitors or a question's angels.
 */
public class SimpleAngel implements Serializable {
    private String userid;
    private String headimg;

    public String getUserid() {
        return userid;
    }

    public String getHeadimg() {
        return headimg;
    }
}
