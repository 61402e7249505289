/*
 * Plain data bean with one int, the inventory duration.
 */
package com.json;

/**
 * 开始盘存
 *
 */
public class Reader_StartRead {
	private int time;//盘存时间

	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
}
