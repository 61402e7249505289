/*
 * Holds one tag read: the EPC text, the antenna number and the read time as text, filled through
 * the setters or the three-argument constructor.
 */
package com.lorratec;

public class TagDataSignal {
	private String epc;
	private int ant;
	private String readTime;

	
	public TagDataSignal() {
		
	}
	
	public TagDataSignal(String epc,int ant, String readTime) {
		this.epc = epc;
		this.ant = ant;
		setReadTime(readTime);
	}
	
	public String getEpc() {
		return epc;
	}
	public void setEpc(String epc) {
		this.epc = epc;
	}
	public int getAnt() {
		return ant;
	}
	public void setAnt(int ant) {
		this.ant = ant;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}
}
