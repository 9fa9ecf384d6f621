package com.dalrolix.jingjing.entity;

import java.io.Serializable;

/**
 * A work or study entry of a profile: from when to when, where, as what, and the degree.
 */
public class HistoryWork implements Serializable {
    private String start_time;
    private String end_time;
    private String title;
    private String pro;
    private String education;

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getTitle() {
        return title;
    }

    public String getPro() {
        return pro;
    }

    public String getEducation() {
        return education;
    }
}
