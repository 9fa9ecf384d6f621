package com.dalrolix.jingjing.entity;

import java.io.Serializable;

/**
 * A service an angel offers: title, detail, price per unit, and its review state (0 under review,
 * 1 passed, 2 refused with msg).
 */
public class MyServicesData implements Serializable {
    private String title;
    private String detail;
    private String coin;
    private String id;
    private String unit;
    private int status;
    private String msg;
    private String addtime;
    /** Detail folded in the list; local, not from the server. */
    private boolean tag;

    public MyServicesData(String title, String detail, String coin, String id) {
        this.title = title;
        this.detail = detail;
        this.coin = coin;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getCoin() {
        return coin;
    }

    public String getId() {
        return id;
    }

    public String getUnit() {
        return unit;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getAddtime() {
        return addtime;
    }

    public boolean getTag() {
        return tag;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
    }
}
