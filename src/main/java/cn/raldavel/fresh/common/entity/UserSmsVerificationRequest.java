/*
 * Carries the phone number, client IP, device IMEI and SMS type for a verification code request.
 * It has an empty constructor for bean-style filling and a four-argument one that sets all fields
 * at once.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 获取短信验证码请求
 */
public class UserSmsVerificationRequest {

    private String phone;   // 手机号
    private String ip;   // 客户端ip
    private String imei;   // 设备IMEI
    private String smsType;   // EnumConst.SmsType 的名称

    public UserSmsVerificationRequest() {
    }

    /**
     * All four parameters are Strings, so the compiler cannot catch swapped arguments; keep the
     * order phone, ip, imei, smsType.
     */
    public UserSmsVerificationRequest(String phone, String ip, String imei, String smsType) {
        this.phone = phone;
        this.ip = ip;
        this.imei = imei;
        this.smsType = smsType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Kept as a String; turning it back into an enum with valueOf throws IllegalArgumentException
     * when the name matches no constant.
     */
    public String getSmsType() {
        return smsType;
    }

    public void setSmsType(String smsType) {
        this.smsType = smsType;
    }
}
