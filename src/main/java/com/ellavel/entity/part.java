/*
 * A category, holding only its name.
 */
package com.ellavel.entity;

import java.io.Serializable;

/**
 * 栏目：名称。
 */
public class part implements Serializable {
	private static final long serialVersionUID = 1L;
	public String part_name;
}
