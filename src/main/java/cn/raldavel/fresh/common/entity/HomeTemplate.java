/*
 * Groups a titled section of the home page with the list of TemplateList modules it contains, in
 * list order.
 */
package cn.raldavel.fresh.common.entity;

import java.util.List;

/**
 * 首页模板
 */
public class HomeTemplate {

    private String templateTitle;   // 模板标题
    private List<TemplateList> templateList;   // 模块列表

    public HomeTemplate() {
    }

    public String getTemplateTitle() {
        return templateTitle;
    }

    public void setTemplateTitle(String templateTitle) {
        this.templateTitle = templateTitle;
    }

    public List<TemplateList> getTemplateList() {
        return templateList;
    }

    public void setTemplateList(List<TemplateList> templateList) {
        this.templateList = templateList;
    }
}
