/*
 * A server reply's code and message.
 */
package com.ellavel.entity;

import java.io.Serializable;

/**
 * 服务器的应答。
 */
public class info implements Serializable {
	private static final long serialVersionUID = 1L;
	public String code;
	public String msg;
}
