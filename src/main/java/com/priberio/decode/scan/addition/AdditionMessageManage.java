/*
 * Copies caller-supplied location, user, app, phone and scan parameters into static fields of
 * Constants, where any other code can read them. Only the user name is also kept in this
 * instance's UserInfo. Setter order matters: setAppInfo rewrites the global user name from that
 * UserInfo, and the test flag controls whether setScanInfo may change the camera API.
 */
package com.priberio.decode.scan.addition;

import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.addition.user.UserInfo;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.model.ScanInfo;

public class AdditionMessageManage implements AdditionScatteredMessage, ScanManage {

    private UserInfo mUserInfo;

    public AdditionMessageManage() {
        initManage();
    }

    private void initManage() {
        mUserInfo = new UserInfo();
    }

    @Override
    public void setLocationDetails(double longitude, double latitude, String areaDes) {
        Constants.LocationInfo.latitude = latitude;
        Constants.LocationInfo.longitude = longitude;
        Constants.LocationInfo.address = areaDes;
    }

    @Override
    public void setUserName(String userName) {
        Constants.AppInfo.userName = userName;
        mUserInfo.setUserName(userName);
    }

    @Override
    public void setAppInfo(AppInfo appInfo) {
        Constants.AppInfo.lang = appInfo.getLang();
        Constants.AppInfo.packagename = appInfo.getPackagename();
        Constants.AppInfo.sunkey = appInfo.getSunkey();
        // The global user name is overwritten with the name held in UserInfo, so setUserName
        // should come before setAppInfo. Otherwise an earlier value in Constants is replaced by
        // whatever UserInfo holds.
        Constants.AppInfo.userName = mUserInfo.getUserName();
    }

    @Override
    public void setPhoneInfo(PhoneInfo phoneinfo) {
        Constants.PhoneInfo.brand = phoneinfo.getBrand();
        Constants.PhoneInfo.imei = phoneinfo.getImei();
        Constants.PhoneInfo.model = phoneinfo.getModel();
        Constants.PhoneInfo.ostype = phoneinfo.getOstype();
        Constants.PhoneInfo.osVersion = phoneinfo.getOsVersion();
    }

    @Override
    public void setScanInfo(ScanInfo scanInfo) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric distance and
        // quality strings, so a bad ScanInfo aborts here and leaves the later fields unchanged.
        Constants.ScanInfo.MAX_SIZE = Integer.parseInt(scanInfo.getMaxDistance());
        Constants.ScanInfo.MIN_SIZE = Integer.parseInt(scanInfo.getMinDistance());
        Constants.ScanInfo.PIC_QUALITY = Integer.parseInt(scanInfo.getPicQuality());
        // An empty or null max dot size keeps the previous MAX_DOT_SIZE instead of failing.
        if(null!=scanInfo.getMaxDotSize()&&scanInfo.getMaxDotSize().length()>0)
            Constants.ScanInfo.MAX_DOT_SIZE = Integer.parseInt(scanInfo.getMaxDotSize());
        // While test mode is on, the camera choice is kept. Otherwise a camera type of "2" selects
        // Camera2, and any other value, such as "1" or null, clears it.
        if (!Constants.Test.isTest) {
            CameraConfiguration.isUseCamera2 = "2".equals(scanInfo.getCameraType());
        }
    }

    public void setNetState(boolean isHaveNet) {
        Constants.NetInfo.isHaveNet = isHaveNet;
    }

    public void setTestInfo(boolean isTest) {
        Constants.Test.isTest = isTest;
    }
}
