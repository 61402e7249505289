/*
 * Plain data bean carrying the time string for the reader.
 */
package com.json;

/**
 * 读写器时间同步
 *
 */
public class Reader_SyncTime {
	private String time;//yyyy-MM-dd HH:mm:ss

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
