/*
 * Paging parameters for reading company rows: a starting row offset and a page size, both long and
 * both 0 until set.
 */
package cn.raldavel.fresh.common.entity.market;

/**
 * @des 该实体类用于获取分页获取数据库厂家数据
 */

public class CompaniesRequest {
    private long beginRow;  //开始行
    private long pageSize; //每页大小

    public long getBeginRow() {
        return beginRow;
    }

    public void setBeginRow(long beginRow) {
        this.beginRow = beginRow;
    }

    public long getPageSize() {
        return pageSize;
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

}
