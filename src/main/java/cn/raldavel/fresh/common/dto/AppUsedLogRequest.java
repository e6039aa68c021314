/*
 * Carries one usage event from the app: an action type and app type from EnumConst, plus the app
 * version, device and phone details as plain strings. It has only accessors, with no checks or
 * defaults, so any field not set stays null. How the enum fields appear on the wire depends on the
 * serializer that sends the object.
 */
package cn.raldavel.fresh.common.dto;

import cn.raldavel.fresh.common.utils.EnumConst;

/**
 * 应用使用日志
 */
public class AppUsedLogRequest {

    /**
     * This field is typed as the enum, so only defined constants or null can be assigned.
     */
    private EnumConst.ActionType actionType;   // 操作类型
    private EnumConst.AppType appType;   // 应用类型
    private String appVersion;   // 应用版本
    /**
     * The field and its accessors are spelled iemi, so a serializer that works from bean
     * properties emits the key iemi.
     */
    private String iemi;   // 设备IMEI
    private String model;   // 手机型号
    private String osVersion;   // 系统版本
    private String phoneNumber;   // 手机号

    public AppUsedLogRequest() {
    }

    public EnumConst.ActionType getActionType() {
        return actionType;
    }

    public void setActionType(EnumConst.ActionType actionType) {
        this.actionType = actionType;
    }

    public EnumConst.AppType getAppType() {
        return appType;
    }

    public void setAppType(EnumConst.AppType appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getIemi() {
        return iemi;
    }

    public void setIemi(String iemi) {
        this.iemi = iemi;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
