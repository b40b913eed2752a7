/*
 * Holds the preference key names for the settings screens as public mutable strings on one lazily
 * created instance. The holder class is initialized only on the first getInstance call, and JVM
 * class initialization guarantees that creation happens once even with concurrent callers. Because
 * the fields are writable, init restores the default names of the first sixteen keys. The seven
 * from isGuideShowFlag through newFriendsUnreadNum keep whatever value they currently hold.
 */
package com.priberio.decode.network;

/**
 * 类描述：设置界面使用的key值
 */
public class SettingKeys {

    /**
     * Each value is the key actually stored, and some values differ from their field names, e.g.
     * isBaundTelPhoneflag stores "isBaundTelPhoneFlag"; changing a value leaves data saved under
     * the old key unreachable.
     */
    public String settings_mssage_audio_key = "settings_message_audio";
    public String Recevier_New_Msg_Notion_Checkbox_Boolean = "Recevier_New_Msg_Notion_Checkbox_Boolean";
    public String Sound_Notion_Checkbox_Boolean = "Sound_Notion_Checkbox_Boolean";
    public String Vibration_Notion_Checkbox_Boolean = "Vibration_Notion_Checkbox_Boolean";
    public String Friend_Dyc_Checkbox_Boolean = "Friend_Dyc_Checkbox_Boolean";
    public String not_disturb_model_checkbox_Boolean = "not_disturb_model_checkbox_Boolean";
    public String start_time_hour = "start_time_hour";
    public String start_time_minute = "start_time_minute";
    public String end_time_hour = "end_time_hour";
    public String end_time_minute = "end_time_minute";
    public String need_verify_checkbox_boolean = "need_verify_checkbox_boolean";
    public String private_blacklist_checkbox_boolean = "private_blacklist_checkbox_boolean";
    public String need_account_search_checkbox_boolean = "need_account_search_checkbox_boolean";
    public String need_mail_search_checkbox_boolean = "need_mail_search_checkbox_boolean";
    public String network_of_friend_dyc_updata = "network_of_friend_dyc_updata";
    public String newestFriendsDynamicFlag = "newestFriendsDynamicFlag";
    public String isGuideShowFlag = "isGuideShowFlag";
    public String isBaundTelPhone = "isBaundTelPhone";
    public String isBaundTelPhoneflag = "isBaundTelPhoneFlag";
    public String isTelPhoneListflag = "isTelPhoneListFlag";
    public String cameraAutoFocusTime = "cameraAutoFocusTime";
    public String floatBallPosition = "floatBallPosition";
    public String newFriendsUnreadNum = "newFriendsUnreadNum";

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private SettingKeys() {

    }

    public static SettingKeys getInstance() {
        return SettingsKeysHolder.instance;
    }

    private static class SettingsKeysHolder {
        public static SettingKeys instance = new SettingKeys();
    }

    /**
     * Reassigning the initializer values only matters after a field has been overwritten; the last
     * seven keys are not touched.
     */
    public void init() {
        settings_mssage_audio_key = "settings_message_audio";
        Recevier_New_Msg_Notion_Checkbox_Boolean = "Recevier_New_Msg_Notion_Checkbox_Boolean";
        Sound_Notion_Checkbox_Boolean = "Sound_Notion_Checkbox_Boolean";
        Vibration_Notion_Checkbox_Boolean = "Vibration_Notion_Checkbox_Boolean";
        Friend_Dyc_Checkbox_Boolean = "Friend_Dyc_Checkbox_Boolean";
        not_disturb_model_checkbox_Boolean = "not_disturb_model_checkbox_Boolean";
        start_time_hour = "start_time_hour";
        start_time_minute = "start_time_minute";
        end_time_hour = "end_time_hour";
        end_time_minute = "end_time_minute";
        need_verify_checkbox_boolean = "need_verify_checkbox_boolean";
        private_blacklist_checkbox_boolean = "private_blacklist_checkbox_boolean";
        need_account_search_checkbox_boolean = "need_account_search_checkbox_boolean";
        need_mail_search_checkbox_boolean = "need_mail_search_checkbox_boolean";
        network_of_friend_dyc_updata = "network_of_friend_dyc_updata";
        newestFriendsDynamicFlag = "newestFriendsDynamicFlag";
    }
}
