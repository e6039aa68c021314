/*
 * Describes one layout module: its height, layout type and border as strings, plus a list of text
 * entries and a list of HomeImage entries. Every field is public, so callers can read or write it
 * directly as well as through the accessors, and nothing keeps the two paths apart.
 */
package cn.raldavel.fresh.common.entity;

import java.util.List;

public class TemplateList{

	/**
	 * 模块高度
	 */
	public String height;
	/**
	 * 文字列表
	 */
	public List<TextList> textList;

	/**
	 * 布局类型
	 */
	public String layoutType;
	/**
	 * 布局边框
	 */
	public String border;

	/**
	 * 图片URL列表
	 */
	public List<HomeImage> homeImageList;

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public List<TextList> getTextList() {
		return textList;
	}

	public void setTextList(List<TextList> textList) {
		this.textList = textList;
	}

	public String getLayoutType() {
		return layoutType;
	}

	public void setLayoutType(String layoutType) {
		this.layoutType = layoutType;
	}

	public String getBorder() {
		return border;
	}

	public void setBorder(String border) {
		this.border = border;
	}

	public List<HomeImage> getHomeImageList() {
		return homeImageList;
	}
	public void setHomeImageList(List<HomeImage> homeImageList) {
		this.homeImageList = homeImageList;
	}

	
}
