/*
 * Public-field holder for info text, a long money amount and the niming flag.
 */
package com.dalrolix.jingjing.entity;

import java.io.Serializable;

public class HelpInfo implements Serializable{
	public String info;
	public long money;
	public boolean niming;
}
