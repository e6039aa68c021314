/*
 * Pairs a home page text item with the Homelink followed when it is clicked; both fields are null
 * until set.
 */
package cn.raldavel.fresh.common.entity;

/**
 * 首页文字项
 */
public class TextList {

    private String text;   // 文字
    private Homelink homelink;   // 点击链接

    public TextList() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Homelink getHomelink() {
        return homelink;
    }

    public void setHomelink(Homelink homelink) {
        this.homelink = homelink;
    }
}
