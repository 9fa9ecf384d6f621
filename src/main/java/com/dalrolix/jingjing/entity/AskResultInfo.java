/*
 * Serializable result of an ask: the ask's id, a recipient count, label strings and a list of
 * SimpleAngel users, each reached through a plain getter and setter.
 */
package com.dalrolix.jingjing.entity;

import java.io.Serializable;
import java.util.List;

public class AskResultInfo implements Serializable {
    /**
     * A String here, whereas GCMessage and UserAnswerProb hold ask_id as an int.
     */
    private String ask_id;
    /**
     * The count is held as a String, so callers must parse it before doing arithmetic.
     */
    private String tousercount;
    private List<String> labels;
    private List<SimpleAngel> userlist;

    public String getAsk_id() {
        return ask_id;
    }

    public void setAsk_id(String ask_id) {
        this.ask_id = ask_id;
    }

    public String getTousercount() {
        return tousercount;
    }

    public void setTousercount(String tousercount) {
        this.tousercount = tousercount;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public List<SimpleAngel> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<SimpleAngel> userlist) {
        this.userlist = userlist;
    }
}
