/*
 * Stand-in for the Umeng update SDK's answer (the update service can't be had).
 */
package com.umeng.update;

public class UpdateResponse {
}
