/*
 * Reports whether an SMS's address exactly equals one fixed sender number; a null message or
 * address throws NullPointerException.
 */
package com.dalrolix.jingjing.manager;

import com.dalrolix.jingjing.entity.SmsInfo;

/*
短信过滤类，判断短信是否来自指定号码
 */
public class SmsFilter {

    // 定义短信来信号码
    public static final String PHONE_NUM = "10690000000000";

    /**
     * @param sms
     * @return true:短信来自指定号码
     *         false:短信不是来自指定号码
     */
    public static boolean isFilter(SmsInfo sms) {
        return sms.address.equals(PHONE_NUM);
    }
}
