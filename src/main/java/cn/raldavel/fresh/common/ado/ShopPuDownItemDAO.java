/*
 * Remembers whether each pull-down option is selected, in an xUtils table. The item name is stored
 * under the column item_name because of its @Column annotation, and the other fields use their own
 * names. Options are grouped by groupno.
 */
package cn.raldavel.fresh.common.ado;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 店铺下拉项选中状态
 */
@Table(name = "shop_pulldown_item")
public class ShopPuDownItemDAO {

    /**
     * The primary key by xUtils convention for a field named id.
     */
    private int id;   // 表id
    /** 下拉项名称 */
    @Column(column = "item_name")
    private String itemName;
    private int groupno;   // 分组号
    /**
     * This is a plain boolean, so an unset value reads as false; its getter is named getStatus
     * rather than isStatus.
     */
    private boolean status;   // 是否选中

    public ShopPuDownItemDAO() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getGroupno() {
        return groupno;
    }

    public void setGroupno(int groupno) {
        this.groupno = groupno;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
