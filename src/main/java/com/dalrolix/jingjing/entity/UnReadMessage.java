/*
 * Serializable holder of three unread counters, ask, sys and askcoin, all ints.
 */
package com.dalrolix.jingjing.entity;

import java.io.Serializable;

public class UnReadMessage implements Serializable {
    private int ask;
    private int sys;
    private int askcoin;

    public int getAskcoin() {
        return askcoin;
    }

    public void setAskcoin(int askcoin) {
        this.askcoin = askcoin;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getAsk() {
        return ask;
    }

    public void setAsk(int ask) {
        this.ask = ask;
    }

    /**
     * Joins only sys and ask with a comma: sys 3 and ask 5 give "3,5", and askcoin is left out.
     */
    @Override
    public String toString() {
        return sys + "," + ask ;
    }
}
