/*
 * Holds the operation-name strings for the lamp service calls together with one static builder per
 * operation that packs its arguments into a parameter map. Each name constant and its builder
 * share the same name, one pair per operation. Builders store values under fixed literal keys such
 * as strUserName or strDevCode, unchanged and including nulls, which HashMap accepts.
 */
package com.minetix.server.base;

import java.util.HashMap;
import java.util.Map;

public final class NDLampConst {
    public static final String Login = "Login";// 登录
    public static final String GetDeviceList = "GetDeviceList";// 获取设备列表
    public static final String TurnOnLamp = "TurnOnLamp";// 开灯
    public static final String TurnOffLamp = "TurnOffLamp";// 关灯
    public static final String UploadDeviceGPSPos = "UploadDeviceGPSPos";// 上传灯位置
    public static final String GetApkUpgradeInfo = "GetApkUpgradeInfo";// 更新
    public static final String UpdateUserPassword = "UpdateUserPassword";// 修改密码

    public static Map<String, Object> Login(String strUserName, String strPwd) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("strUserName", strUserName);
        map.put("strPwd", strPwd);
        return map;
    }

    public static Map<String, Object> GetDeviceList(String strUserName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("strUserName", strUserName);
        return map;
    }

    /**
     * TurnOnLamp and TurnOffLamp build identical maps; only the operation name used with them
     * differs.
     */
    public static Map<String, Object> TurnOnLamp(String strDevCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("strDevCode", strDevCode);
        return map;
    }

    public static Map<String, Object> TurnOffLamp(String strDevCode) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("strDevCode", strDevCode);
        return map;
    }

    /**
     * Coordinates are passed through as strings; nothing here parses or checks their format.
     */
    public static Map<String, Object> UploadDeviceGPSPos(String strDevCode, String x, String y, String z) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("strDevCode", strDevCode);
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        return map;
    }

    /**
     * Takes no arguments and returns a new empty HashMap on each call.
     */
    public static Map<String, Object> GetApkUpgradeInfo() {
        HashMap<String, Object> map = new HashMap<>();
        return map;
    }

    public static Map<String, Object> UpdateUserPassword(String strUserName, String strOldPwd, String strNewPwd) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("strUserName", strUserName);
        map.put("strOldPwd", strOldPwd);
        map.put("strNewPwd", strNewPwd);
        return map;
    }
}
