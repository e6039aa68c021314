/*
 * Holds the start row and page size shared by the many request classes that extend it.
 */
package cn.raldavel.fresh.common.service.common;

/**
 * 分页请求
 */
public class PageRequest {

    /**
     * Both fields are ints that default to 0 when unset. Nothing here rejects negative values or a
     * zero page size.
     */
    private int beginRow;   // 开始行
    private int pageSize;   // 每页大小

    public PageRequest() {
    }

    public int getBeginRow() {
        return beginRow;
    }

    public void setBeginRow(int beginRow) {
        this.beginRow = beginRow;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
