/*
 * Holds up to sixteen antenna power values filled from an int array. The constructor maps a type
 * code to a minimum array length (1 to 4, 2 to 8, 3 to 16), rejects other codes or short arrays
 * with SReaderCommException, then copies elements by index into ant1Power onward. Fields beyond
 * the chosen count stay 0, and the setters allow later changes without any checks.
 */
package com.json;

import com.lorratec.SReaderCommException;

/**
 * 天线功率定义
 *
 */
public class Reader_ReadPower {
	private int ant1Power;
	private int ant2Power;
	private int ant3Power;
	private int ant4Power;
	private int ant5Power;
	private int ant6Power;
	private int ant7Power;
	private int ant8Power;
	
	private int ant9Power;
	private int ant10Power;
	private int ant11Power;
	private int ant12Power;
	private int ant13Power;
	private int ant14Power;
	private int ant15Power;
	private int ant16Power;
	
	/**
	 * Leaves all sixteen powers at 0 for filling through setters.
	 */
	public Reader_ReadPower(){
		
	}
	
	/**
	 * A bad type throws before antPowerList is touched, while a valid type with a null array fails
	 * at the length check with a NullPointerException.
	 */
	public Reader_ReadPower(int type,int[] antPowerList)throws SReaderCommException{
		// Lengths are minimums: type 2 with a 10-element array passes, copies indices 0 to 7, and
		// ignores the last two elements.
		if(1 == type){
			if (antPowerList.length < 4) {
				throw new SReaderCommException("antPowerList length error!");
			}	
		}else if(2 == type){
			if (antPowerList.length < 8) {
				throw new SReaderCommException("antPowerList length error!");
			}
		}else if(3 == type){
			if (antPowerList.length < 16) {
				throw new SReaderCommException("antPowerList length error!");
			}
		}else{
			throw new SReaderCommException("type error!");
		}
		
		// Indices 0 to 3 are read for every accepted type; the length checks above guarantee they
		// exist.
		this.ant1Power = antPowerList[0];
		this.ant2Power = antPowerList[1];
		this.ant3Power = antPowerList[2];
		this.ant4Power = antPowerList[3];
		
		//如果不是四路，可以继续接着赋值
		if(1 != type){
			this.ant5Power = antPowerList[4];
			this.ant6Power = antPowerList[5];
			this.ant7Power = antPowerList[6];
			this.ant8Power = antPowerList[7];
		}
		
		// Only type 3 fills ant9Power to ant16Power; type 1 with {10,20,30,40} yields powers 10,
		// 20, 30, 40 and zeros for antennas 5 to 16.
		if(3 == type){
			this.ant9Power = antPowerList[8];
			this.ant10Power = antPowerList[9];
			this.ant11Power = antPowerList[10];
			this.ant12Power = antPowerList[11];
			this.ant13Power = antPowerList[12];
			this.ant14Power = antPowerList[13];
			this.ant15Power = antPowerList[14];
			this.ant16Power = antPowerList[15];
		}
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

	/**
	 * Accessors for antenna 11 follow antenna 16 here, out of numeric order.
	 */
	public int getAnt11Power() {
		return ant11Power;
	}

	public void setAnt11Power(int ant11Power) {
		this.ant11Power = ant11Power;
	}
	
}
