/*
 * Serializable holder for one push message's nid, pushdate and info strings, with no behavior of
 * its own.
 */
package com.ellavel.push;

import java.io.Serializable;

/**
 * 一条推送消息。
 */
public class pushinfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String nid;
	public String pushdate;
	public String info;
}
