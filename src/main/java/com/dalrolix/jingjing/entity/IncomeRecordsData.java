package com.dalrolix.jingjing.entity;

/**
 * One coin record of the wallet, as getcoinlist lists it.
 */
public class IncomeRecordsData {
    private String desc;
    private String add_time;
    /** "1" for income, anything else for an expense. */
    private String is_income;
    private String coin;
    /** A second line, such as a fee; blank when there is none. */
    private String otherinfo;
    private String ratecoin;

    public String getDesc() {
        return desc;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getIs_income() {
        return is_income;
    }

    public String getCoin() {
        return coin;
    }

    public String getOtherinfo() {
        return otherinfo;
    }

    public String getRatecoin() {
        return ratecoin;
    }
}
