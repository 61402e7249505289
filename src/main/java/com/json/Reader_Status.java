/*
 * Plain data bean carrying the reader's reply status code.
 */
package com.json;

/**
 * 应答状态
 *
 */
public class Reader_Status {
	private int status;

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
