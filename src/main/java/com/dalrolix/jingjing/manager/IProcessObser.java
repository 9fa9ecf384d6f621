package com.dalrolix.jingjing.manager;

import com.dalrolix.jingjing.entity.SmsInfo;

/**
 * 监听短信来信接口类
 */
public interface IProcessObser {
    /**
     * 发现短信
     * @param smsInfo
     */
    void onProcessSms(SmsInfo smsInfo);
}
