/*
 * Plain holder of an SMS id, address, date and body, each starting empty.
 */
package com.dalrolix.jingjing.entity;

public class SmsInfo {
    public String _id = "";
    public String address = "";
    public String date = "";
    public String body = "";
}
