/*
 * Mutable bag of reader settings with no constructor logic or checks: a type marker, an antenna
 * connection status, Gen2 q and session values, a low-to-high antenna range, and sixteen
 * per-antenna power values. Every field is an int that stays 0 until its setter is called, so a
 * caller cannot tell an unset power from one set to 0. Setters store values as given, and nothing
 * here ties the range or the type to how many power fields are filled.
 */
package com.json;

/**
 * 读写器参数
 *
 */
public class Reader_Param {
	/**
	 * Channel-count marker only; nothing in this class links its value to which of the sixteen
	 * power fields are used.
	 */
	private int type;//标示几路
	private int status;//天线接入状态
	
	/**
	 * Same pair of values that Reader_Gen2 holds, kept here as plain ints so one object can carry
	 * them alongside the powers.
	 */
	private int q;//用于配置Gen2参数时
	private int session;//用于配置Gen2参数时
	
	//天线路数范围及第1至8路天线功率
	private int antL;//天线最低位为第几路
	private int antH;//天线最高位为第几路
	private int ant1Power;
	private int ant2Power;
	private int ant3Power;
	private int ant4Power;
	private int ant5Power;
	private int ant6Power;
	private int ant7Power;
	private int ant8Power;
	
	//如果开启的路数是16，使用下面的天线
	private int ant9Power;
	private int ant10Power;
	private int ant11Power;
	private int ant12Power;
	private int ant13Power;
	private int ant14Power;
	private int ant15Power;
	private int ant16Power;
	
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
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
	public int getAnt1Power() {
		return ant1Power;
	}
	public void setAnt1Power(int ant1Power) {
		this.ant1Power = ant1Power;
	}
	public int getAnt2Power() {
		return ant2Power;
	}
	public void setAnt2Power(int ant2Power) {
		this.ant2Power = ant2Power;
	}
	public int getAnt3Power() {
		return ant3Power;
	}
	public void setAnt3Power(int ant3Power) {
		this.ant3Power = ant3Power;
	}
	public int getAnt4Power() {
		return ant4Power;
	}
	public void setAnt4Power(int ant4Power) {
		this.ant4Power = ant4Power;
	}
	public int getAnt5Power() {
		return ant5Power;
	}
	public void setAnt5Power(int ant5Power) {
		this.ant5Power = ant5Power;
	}
	public int getAnt6Power() {
		return ant6Power;
	}
	public void setAnt6Power(int ant6Power) {
		this.ant6Power = ant6Power;
	}
	public int getAnt7Power() {
		return ant7Power;
	}
	public void setAnt7Power(int ant7Power) {
		this.ant7Power = ant7Power;
	}
	public int getAnt8Power() {
		return ant8Power;
	}
	public void setAnt8Power(int ant8Power) {
		this.ant8Power = ant8Power;
	}
	public int getAnt9Power() {
		return ant9Power;
	}
	public void setAnt9Power(int ant9Power) {
		this.ant9Power = ant9Power;
	}
	public int getAnt10Power() {
		return ant10Power;
	}
	public void setAnt10Power(int ant10Power) {
		this.ant10Power = ant10Power;
	}
	/**
	 * The ant11Power accessors are not here; they sit further down, after the status accessors.
	 */
	public int getAnt12Power() {
		return ant12Power;
	}
	public void setAnt12Power(int ant12Power) {
		this.ant12Power = ant12Power;
	}
	public int getAnt13Power() {
		return ant13Power;
	}
	public void setAnt13Power(int ant13Power) {
		this.ant13Power = ant13Power;
	}
	public int getAnt14Power() {
		return ant14Power;
	}
	public void setAnt14Power(int ant14Power) {
		this.ant14Power = ant14Power;
	}
	public int getAnt15Power() {
		return ant15Power;
	}
	public void setAnt15Power(int ant15Power) {
		this.ant15Power = ant15Power;
	}
	public int getAnt16Power() {
		return ant16Power;
	}
	public void setAnt16Power(int ant16Power) {
		this.ant16Power = ant16Power;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getAnt11Power() {
		return ant11Power;
	}
	public void setAnt11Power(int ant11Power) {
		this.ant11Power = ant11Power;
	}
	/**
	 * q and session accept any int; no range for either is enforced in this class.
	 */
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
