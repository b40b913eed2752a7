package com.priberio.decode.scan.addition;

import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;

/**
 * 额外信息: 位置, 用户, app 和手机信息, sent with every scan.
 */
public interface AdditionScatteredMessage {
    void setLocationDetails(double longitude, double latitude, String address);

    void setUserName(String userName);

    void setAppInfo(AppInfo appInfo);

    void setPhoneInfo(PhoneInfo phoneInfo);
}
