/*
 * Plain holder for a Gen2 q value and an inventory session, with no validation; both stay 0 after
 * the empty constructor.
 */
package com.json;

/**
 * 读写器Gen2协议配置
 *
 */
public class Reader_Gen2 {
	
	private int q;//动态q
	private int session;//盘存会话
	
	public Reader_Gen2(){
		
	}
	public Reader_Gen2(int q,int session){
		this.q =q;
		this.session = session;
	}
	public int getQ() {
		return q;
	}
	public void setQ(int q) {
		this.q = q;
	}
	public int getSession() {
		return session;
	}
	public void setSession(int session) {
		this.session = session;
	}
}
