/*
 * Holds one permission name string as a constant, reached as Manifest.permission.MIPUSH_RECEIVE.
 */
package com.dalrolix.jingjing;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "net.melove.demo.chat.permission.MIPUSH_RECEIVE";
    }
}
