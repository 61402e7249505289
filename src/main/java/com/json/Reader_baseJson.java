/*
 * Envelope bean; data is typed Object, so any payload bean such as Reader_Status fits it.
 */
package com.json;

/**
 * 命令帧：cmd 为命令码，data 为该命令的参数或结果
 *
 */
public class Reader_baseJson {
	private String cmd;
	private Object data;

	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
}
