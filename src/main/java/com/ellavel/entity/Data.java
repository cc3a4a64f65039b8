/*
 * One loaded page: the rows in list, an optional head item in obj, and text such as a comment
 * total in date.
 */
package com.ellavel.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一页数据：列表、头条和日期（评论总数）。
 */
public class Data implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList list;
	public Object obj;
	public String date;
}
