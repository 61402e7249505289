/*
 * Plain holder for a low and a high antenna channel number; the two-argument constructor takes the
 * low value first.
 */
package com.json;

/**
 * 读写器天线设置
 *
 */
public class Reader_Antenna {
	
	private int antH;//高位路数
	private int antL;//低位路数
	
	public Reader_Antenna(){
		
	}
	public Reader_Antenna(int antL,int antH){
		this.antH =antH;
		this.antL = antL;
	}
	public int getAntL() {
		return antL;
	}
	public void setAntL(int antL) {
		this.antL = antL;
	}
	public int getAntH() {
		return antH;
	}
	public void setAntH(int antH) {
		this.antH = antH;
	}
}
