/*
 * A price option with coins, title, unit and times, all kept as text, plus a selection flag, each
 * with a getter and setter.
 */
package com.dalrolix.jingjing.entity;

/**
 * One of an angel's prices for chat time: coins for a unit of times seconds.
 */
public class PriceData {
    /**
     * Every value is a String, so a caller must parse coin and times before doing arithmetic and
     * must handle text that is not a number.
     */
    private String coin;
    private String title;
    private String unit;
    private String times;
    private boolean isSelected;

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    /**
     * The accessors keep the field's name, giving getIsSelected rather than isSelected.
     */
    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
