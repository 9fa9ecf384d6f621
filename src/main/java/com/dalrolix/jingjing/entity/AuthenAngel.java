/*
 * Serializable holder of a private servers list with no accessors.
 */
package com.dalrolix.jingjing.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AuthenAngel implements Serializable {
    private ArrayList<String> servers;
}
