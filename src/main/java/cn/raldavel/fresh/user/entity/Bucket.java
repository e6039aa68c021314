/*
 * A mutable holder for a delivery time slot. Each end is kept both as HH:mm text and as a Date,
 * plus a selected flag.
 */
package cn.raldavel.fresh.user.entity;

import java.util.Date;

/**
 * 配送时间段
 */
public class Bucket {

    private String startTime;   // 开始时间 HH:mm
    private String endTime;   // 结束时间 HH:mm
    /**
     * Nothing here keeps the Date and text forms in step; setting one leaves the other unchanged,
     * so whoever fills a Bucket must set both.
     */
    private Date sTime;   // 开始时间
    private Date eTime;   // 结束时间
    private boolean selectd;   // 是否选中

    public Bucket() {
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public Date getsTime() {
        return sTime;
    }

    public void setsTime(Date sTime) {
        this.sTime = sTime;
    }

    public Date geteTime() {
        return eTime;
    }

    public void seteTime(Date eTime) {
        this.eTime = eTime;
    }

    public boolean isSelectd() {
        return selectd;
    }

    public void setSelectd(boolean selectd) {
        this.selectd = selectd;
    }
}
