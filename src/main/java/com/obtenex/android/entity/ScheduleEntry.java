/*
 * Serializable record of one schedule entry: start and end text, id, title, info.
 */
package com.obtenex.android.entity;

import java.io.Serializable;

public class ScheduleEntry implements Serializable {
	public String start_t;
	public String end_t;
	public String id;
	public String title;
	public String info;
	private static final long serialVersionUID = 7567567567L;
}
