/*
 * Gson model for one page of results: the page number, the page size, the total count and the
 * items.
 */
package com.briravio.guoguo.babylib.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分页实体基类
 * @param <T>
 */
public class MdlPagination<T> {
	/**
	 * 当前是第几页
	 */
	@SerializedName("pageNo")
	public int Page;
	/**
	 * 每页大小,一页有多少条数据
	 */
	@SerializedName("perPage")
	public int PageSize;
	/**
	 * 总共有多少条数据
	 */
	@SerializedName("totalCount")
	public int Total;
	/**
	 * 泛型主体数据
	 */
	@SerializedName("data")
	public List<T> List;

	/**
	 * Rounds Total/PageSize up: Total 25 and PageSize 10 give 2 remainder 5, so 3 pages. A
	 * PageSize of zero makes the modulo throw ArithmeticException.
	 */
	public int getTotalPager() {
		int rmd = this.Total % this.PageSize;
		int rlt = this.Total / this.PageSize;
		if (rmd != 0)
			return rlt + 1;
		else
			return rlt;
	}
	@Override
	public String toString() {
		return "MdlPagination [Page=" + Page + ", PageSize=" + PageSize
				+ ", Total=" + Total + ", List=" + List + "]";
	}



}
