/*
 * Holds one detail-page record: its position, a title and per-item name, image and selection
 * arrays.
 */
package com.belnofen.tais.entity;

/**
 * 详情页记录列表
 */
public class VOPatternItem {

	/**
	 * 详情页记录position
	 */
	public int position;

	public String title;
	/**
	 * 列表项名称
	 */
	public String[] names;

	/**
	 * 列表项默认可用图片
	 */
	public int[] pics;

	/**
	 * 列表项的选中状态
	 */
	public boolean[] selected;

}
