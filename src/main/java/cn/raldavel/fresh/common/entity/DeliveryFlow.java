/*
 * Holds one step of a delivery timeline: a title, the time it happened and lines of description
 * text.
 */
package cn.raldavel.fresh.common.entity;

import java.util.Date;
import java.util.List;

/**
 * 配送流程节点
 */
public class DeliveryFlow {

    private String title;   // 标题
    private Date opDate;   // 操作时间
    /**
     * One string per line of text; this is null if never set.
     */
    private List<String> listInfos;   // 说明

    public DeliveryFlow() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getOpDate() {
        return opDate;
    }

    public void setOpDate(Date opDate) {
        this.opDate = opDate;
    }

    public List<String> getListInfos() {
        return listInfos;
    }

    public void setListInfos(List<String> listInfos) {
        this.listInfos = listInfos;
    }
}
