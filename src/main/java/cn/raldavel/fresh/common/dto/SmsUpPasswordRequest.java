/*
 * Carries a password change tied to an SMS record: the user name, the new password and the SMS
 * record number. All three are plain strings, with no validation here. The constructor takes them
 * in the order userName, newPassword, smsRecordNum.
 */
package cn.raldavel.fresh.common.dto;

/**
 * 修改密码实体
 *
 */
public class SmsUpPasswordRequest {
    private String userName;
    private String newPassword;
    private String smsRecordNum;

    public SmsUpPasswordRequest(String userName, String newPassword, String smsRecordNum) {
        this.userName = userName;
        this.newPassword = newPassword;
        this.smsRecordNum = smsRecordNum;
    }

    public SmsUpPasswordRequest() {

    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSmsRecordNum() {
        return smsRecordNum;
    }

    public void setSmsRecordNum(String smsRecordNum) {
        this.smsRecordNum = smsRecordNum;
    }

    @Override
    public String toString() {
        // Prints fields in the order newPassword, userName, smsRecordNum, which differs from the
        // constructor order; a null field prints as null.
        return "SmsUpPasswordRequest [newPassword=" + newPassword + ", userName=" + userName + ", smsRecordNum="
                + smsRecordNum + "]";
    }


}
