/*
 * Drives a tag reader by exchanging JSON commands framed in angle brackets over a SerialTransport.
 * Each request carries a cmd code and a data object. Most methods send one request, wait for one
 * reply and check that the reply's cmd echoes the request. They then return the reply's data
 * status, -5 on a cmd mismatch, or -6 when no framed reply came back. Two volatile flags,
 * isReading and isReceive, are shared with a background Receive thread that delivers streamed tag
 * batches to read listeners. The order of calls is Connect, configuration calls while not reading,
 * Inventry, setReaderStartSendTag, then the stop methods and ShutDown.
 */
package com.lorratec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.json.Reader_Antenna;
import com.json.Reader_Gen2;
import com.json.Reader_Param;
import com.json.Reader_ReadPower;
import com.json.Reader_StartRead;
import com.json.Reader_Status;
import com.json.Reader_SyncTime;
import com.json.Reader_Tag;
import com.json.Reader_baseJson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SerialReader extends SReader {
	private SerialTransportTCP _gpio = null;
	int rate = 115200;
	int readMode = 0;
	/**
	 * Reply wait in milliseconds for setAntenna, setReaderPower, setReaderTime and setGen2Param.
	 * The other commands pass 3000 directly.
	 */
	int timeout = 3000;
	/**
	 * The tag-streaming thread started by setReaderStartSendTag. It sets this field back to null
	 * itself when it ends.
	 */
	Receive thread = null;
	private int module = 0;
	int workStatus=0;
	int type=0;
	boolean isThread=false;
	/**
	 * Written by caller threads and by the Receive thread, hence volatile. It is true while tag
	 * batches are being streamed and acknowledged by Receive.
	 */
	volatile boolean isReceive=false;
	/**
	 * Set after a successful Inventry, or when getReaderWorkStatus sees status -1. Configuration
	 * calls return -4 or throw while it is true.
	 */
	volatile boolean isReading = false;

	/**
	 * Makes repeated Connect calls return early, and lets ShutDown act only after a connect.
	 */
	private boolean connected = false;

	final short preset = (short) 0xFFFF;
	final short polynomial = (short) 0x8408;
	private SerialTransport st = null;
	String uri;

	public SerialReader(String uri,SerialTransport st) {
		this.st = st;
		this.uri = uri;
	}
	
	/**
	 * Always sets port 8090 before opening, then queries the work status so that isReading matches
	 * the device. connected is set before that query, so if the query throws, a later Connect
	 * returns at once.
	 */
	@Override
	public void Connect() throws ReaderException {
		if (connected)
			return;

		st.setPort(8090);
		st.open();
		st.flush();
		connected = true;

		getReaderWorkStatus();
	}
	
	/**
	 * Interrupts the Receive thread, closes the transport and drops both references. Any exception
	 * during teardown is swallowed, so the final message prints in every case.
	 */
	@Override
	public void ShutDown() {
		try {
			if (connected) {
				if (thread != null) {
					System.out.println("11111111!");
					// If Receive is waiting in the transport's Thread.sleep polling, the interrupt
					// makes that sleep throw, which ends its loop through its catch block.
					thread.interrupt();
					thread = null;
					System.out.println("222222222222!");
				}
				connected = false;
				if (st != null) {
					st.shutdown();
					st = null;
				}
				
				this._gpio = null;
			}
		} catch (Exception e) {
		}

		System.out.println("reader shutdown!");
	}

	// CRC-16 with reflected polynomial 0x8408 and initial value 0xFFFF
	private int calcCrc(byte[] data, int count) {
		int crc = 0xFFFF, temp;

		for (int a = 0; a < count; a++) {
			temp = data[a] & 0xFF;
			crc ^= temp;
			if (crc < 0) {
				crc = crc + 65536;
			}

			for (int b = 0; b < 8; b++) {
				if (1 == (crc & 0x01)) {
					crc = (crc >> 1) ^ 0xffff8408;
					if (crc >= 0) {
						continue;
					} else {
						crc = crc + 65536;
					}
				} else {
					crc = crc >> 1;
					if (crc >= 0) {
						continue;
					} else {
						crc = crc + 65536;
					}
				}
			}
		}
		return 0xFFFF & crc;
	}
	
	
	/**
	 * Keeps the text between the first "<" and the first ">" after it, so "xx<{...}>yy" gives
	 * "{...}". Returns null when the received text lacks either bracket in that order. Synchronized
	 * on the reader, so this and the Receive thread never read at the same time.
	 */
	private synchronized String receiveMessage(int timeout) throws ReaderException {
		String recvString = st.receiveBytes(timeout);
		String sRet = null;
		
		if (recvString != null && recvString.contains("<") && recvString.indexOf(">", recvString.indexOf("<")) > 0) {
		
			// A '>' before the first '<' is skipped. For "a>b<c>d", '<' is at 3 and the next '>'
			// is at 5, so sRet becomes "a>b<c", head is "a>b", and the result is "c".
			int endIndex = recvString.indexOf(">", recvString.indexOf("<"));
			sRet = recvString.substring(0,endIndex);
			
			int index = sRet.indexOf("<");
			String head = sRet.substring(0,index);
			
			sRet = sRet.substring(head.length()+1,sRet.length());
		}

		return sRet;
	}
	
	/**
	 * Holds the reader's monitor across the send and the reply read, so another caller, or Receive
	 * in receiveMessage, cannot take this command's reply.
	 */
	private synchronized String sendTimeout(int timeout, String cmd) throws ReaderException {
		sendMessage(cmd);
		
		return receiveMessage(timeout);
	}
	
	/**
	 * Wraps the JSON in the same angle-bracket framing that replies are parsed by.
	 */
	private synchronized void sendMessage(String s) throws ReaderException {
		s = "<" + s + ">";
		st.sendBytes(s);
	}
	
	/**
	 * Sends two antenna bitmasks as command 10002. Returns -4 while reading, -2 for an empty
	 * array, and otherwise the device status, -5 or -6.
	 */
	@Override
	public int setAntenna(int[] antenna) throws ReaderException {
		if(isReading) return -4;
		
		if (antenna.length <= 0)
			return -2;
		
		int params1 = 0,params2 = 0;
		
		// Antenna n sets bit n-1 of params1 for 1 to 8, and bit n-9 of params2 for 9 to 16. Other
		// numbers are ignored and duplicates change nothing. Example: {1, 3, 9} gives params1 0x05
		// and params2 0x01.
		for (int i = 0; i < antenna.length; i++) {
			int ant = antenna[i];
			
			if (1 == ant) {
				params1 |= 0x01;
			} else if (2 == ant) {
				params1 |= 0x02;
			} else if (3 == ant) {
				params1 |= 0x04;
			} else if (4 == ant) {
				params1 |= 0x08;
			} else if (5 == ant) {
				params1 |= 0x10;
			} else if(6 == ant){
				params1 |= 0x20;
			} else if(7 == ant){
				params1 |= 0x40;
			} else if(8 == ant){
				params1 |= 0x80;
			}else if (9 == ant) {
				params2 |= 0x01;
			} else if (10 == ant) {
				params2 |= 0x02;
			} else if (11 == ant) {
				params2 |= 0x04;
			} else if (12 == ant) {
				params2 |= 0x08;
			} else if (13 == ant) {
				params2 |= 0x10;
			} else if(14 == ant){
				params2 |= 0x20;
			} else if(15 == ant){
				params2 |= 0x40;
			} else if(16 == ant){
				params2 |= 0x80;
			}
		}

		String rst = "10002";

		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd(rst);

		Reader_Antenna ra = new Reader_Antenna(params1,params2);
		bj.setData(ra);

		

		String sret = JSON.toJSONString(bj);
		sret = sendTimeout(timeout, sret);

		int status = 0;
		if(sret != null) {
			JSONObject jo = (JSONObject) JSON.parse(sret);
			if (jo.getString("cmd").equals(rst)) {
				JSONObject  data = jo.getJSONObject("data");
				status = data.getInteger("status");
			} else
				status = -5;
		} else
			status = -6;
		
		return status;
	}

	/**
	 * Renders each byte as two uppercase hex digits; the 0xff mask turns negative bytes into 80 to
	 * FF. Example: {0x0A, (byte) 0xFF} gives "0AFF".
	 */
	public String epcString_test(byte[] epc) {
		StringBuilder sb = new StringBuilder(epc.length * 2);
        for(int i=0;i<epc.length;i++){
            sb.append(String.format("%02X",epc[i] & 0xff));
        }

        return new String(sb);
	}
	
	/**
	 * Sends command 10004 with the given time. Only a reply status of 0 sets isReading, which
	 * blocks configuration calls and enables the stop and streaming calls.
	 */
	@Override
	public int Inventry(int time) throws ReaderException {
		if(isReading) return -4;
		
		String rst = "10004";
		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd(rst);

		Reader_StartRead sr = new Reader_StartRead();
		sr.setTime(time);
		bj.setData(sr);
		
		String sret = sendTimeout(3000, JSON.toJSONString(bj));
		
		int status = -1;
		if(sret != null) {
			JSONObject jo = (JSONObject) JSON.parse(sret);
			if (jo.getString("cmd").equals(rst)) {
				JSONObject  data = jo.getJSONObject("data");
				status = data.getInteger("status");
				if(0 == status) {
					isReading = true;
				}
			} else
				status = -5;
		} else
			status = -6;
		return status;
	}

	/**
	 * With streaming active, the reply arrives on the Receive thread, so this sends 10005 and
	 * polls isReading every 100 ms for up to 2000 ms. It returns 0 once Receive clears isReading,
	 * or -6 if it never does. Without streaming it does a normal request and reply, clearing both
	 * flags on status 0.
	 */
	@Override
	public int Inventry_stop() throws ReaderException {
		if(!isReading) return -4;
		
		String rst = "10005";
		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd(rst);

		String ss = JSON.toJSONString(bj);
		int status = -1;

		if (isReceive) {
			// sendMessage waits for the reader's monitor, which Receive holds while it waits
			// inside receiveMessage.
			sendMessage(ss);

			// the receive thread clears isReading when the stop is confirmed
			int stoptime = 0;
			while (true) {
				if (!isReading)
					return 0;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// stoptime advances even when the sleep is interrupted, so the wait ends after 20
				// rounds of 100 ms.
				stoptime += 100;

				if (stoptime >= 2000)
					break;
			}

			if (!isReading)
				status = 0;
			else
				status = -6;
		} else {
			String sret = sendTimeout(3000, ss);

			if (sret != null) {
				JSONObject jo = (JSONObject) JSON.parse(sret);
				if (jo.getString("cmd").equals(rst)) {
					JSONObject data = jo.getJSONObject("data");
					status = data.getInteger("status");
					if (0 == status) {
						isReading = false;
						isReceive = false;
					}
				} else
					status = -5;
			} else
				status = -6;
		}

		return status;
	}

	/**
	 * Throws instead of returning a code while reading. Returns null when no framed reply arrives
	 * or its cmd differs; otherwise returns the parsed data and caches its type in the type field.
	 */
	@Override
	public Reader_Param getReaderParam() throws ReaderException {
		
		if(isReading) {
			throw new SReaderCommException("Reader is reading!");
		}

		String rst = "10001";
		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd(rst);

		Reader_Param rp = null;
		String sret = sendTimeout(3000, JSON.toJSONString(bj));

		if (sret != null) {
			JSONObject jo = (JSONObject) JSON.parse(sret);
			if (jo.getString("cmd").equals(rst)) {
				JSONObject data = jo.getJSONObject("data");
				rp = JSON.parseObject(data.toJSONString(), Reader_Param.class);

				type = rp.getType();
			}
		}
		return rp;
	}

	/**
	 * antennaCount selects how many powers are sent, taken in order from power[0]: 1 sends 4, 2
	 * sends 8, and 3 sends 16. A shorter array or any other count returns -2, and extra entries
	 * are ignored. Example: count 2 with 8 values calls the ant1 to ant8 setters only.
	 */
	@Override
	public int setReaderPower(int antennaCount, int[] power) throws ReaderException {
		if(isReading) return -4;
		
		if (1 == antennaCount) {
			if (power.length < 4)
				return -2;
		} else if (2 == antennaCount) {
			if (power.length < 8)
				return -2;
		} else if (3 == antennaCount) {
			if (power.length < 16)
				return -2;
		} else {
			return -2;
		}

		String rst = "10003";

		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd(rst);

		Reader_ReadPower rp = new Reader_ReadPower();
		int index = 0;
		rp.setAnt1Power(power[index++]);
		rp.setAnt2Power(power[index++]);
		rp.setAnt3Power(power[index++]);
		rp.setAnt4Power(power[index++]);

		// Counts 2 and 3 both set antennas 5 to 8; only count 3 goes on to 9 to 16.
		if (1 != antennaCount) {
			rp.setAnt5Power(power[index++]);
			rp.setAnt6Power(power[index++]);
			rp.setAnt7Power(power[index++]);
			rp.setAnt8Power(power[index++]);
		}

		if (3 == antennaCount) {
			rp.setAnt9Power(power[index++]);
			rp.setAnt10Power(power[index++]);
			rp.setAnt11Power(power[index++]);
			rp.setAnt12Power(power[index++]);
			rp.setAnt13Power(power[index++]);
			rp.setAnt14Power(power[index++]);
			rp.setAnt15Power(power[index++]);
			rp.setAnt16Power(power[index++]);
		}
		bj.setData(rp);

		String ss = JSON.toJSONString(bj);
		String sret = sendTimeout(timeout, ss);

		int status = 0;
		if(sret != null) {
			JSONObject jo = (JSONObject) JSON.parse(sret);
			if (jo.getString("cmd").equals(rst)) {
				JSONObject  data = jo.getJSONObject("data");
				status = data.getInteger("status");
			} else
				status = -5;
		} else
			status = -6;
		
		return status;
	}

	/**
	 * Reads framed messages in a loop, passes each 10008 tag batch to read listeners and
	 * acknowledges it. It ends on a 10005 or 10007 reply with status 0, or on any exception.
	 * Because receiveBytes throws after 5000 ms with no data, a quiet link also ends it, through
	 * the catch that reports to exception listeners.
	 */
	public class Receive extends Thread {
		int status = 0;

		@Override
		public void run() {
			try {
				while (true) {
					String sret = receiveMessage(5000);
					if (sret != null) {
						JSONObject jo = (JSONObject) JSON.parse(sret);

						// A confirmed inventory stop clears both flags, which is what
						// Inventry_stop polls for. A nonzero status keeps the loop running.
						if (jo.getString("cmd").equals("10005")) {
							JSONObject data = jo.getJSONObject("data");
							status = data.getInteger("status");
							if (0 == status) {
								isReading = false;
								isReceive = false;
								return;
							}
						} else if (jo.getString("cmd").equals("10007")) {
							JSONObject data = jo.getJSONObject("data");
							status = data.getInteger("status");
							if (0 == status) {
								isReceive = false;
								return;
							}

						} else if (jo.getString("cmd").equals("10008")) {
							try {
								JSONObject data = jo.getJSONObject("data");
								Reader_Tag rt = JSON.parseObject(data.toJSONString(), Reader_Tag.class);
								List<TagDataSignal> rlist = rt.getEpcs();
								
								// Empty or missing batches are not passed on, but are still
								// acknowledged below.
								if (rlist != null && !rlist.isEmpty()) {
									TagData trd = new TagData();
									trd.setTagList(rlist);
									notifyReadListners(trd);
								}

								// Every batch gets a 10008 reply: status 0 after delivery, or -1
								// if parsing or a listener threw.
								Reader_baseJson bj = new Reader_baseJson();
								bj.setCmd("10008");

								Reader_Status rs = new Reader_Status();
								rs.setStatus(0);

								bj.setData(rs);

								String s = JSON.toJSONString(bj);

								sendMessage(s);

							} catch (Exception ex) {
								System.out.println("***********************111:" + ex.getMessage());
								Reader_baseJson bj = new Reader_baseJson();
								bj.setCmd("10008");

								Reader_Status rs = new Reader_Status();
								rs.setStatus(-1);

								bj.setData(rs);

								String s = JSON.toJSONString(bj);

								sendMessage(s);
							}
						}

					} else {
						// receiveMessage returns null when the text lacks a '<' followed by a '>',
						// so an unframed message is answered with a 10008 status of -1.
						Reader_baseJson bj = new Reader_baseJson();
						bj.setCmd("10008");

						Reader_Status rs = new Reader_Status();
						rs.setStatus(-1);

						bj.setData(rs);

						String s = JSON.toJSONString(bj);

						sendMessage(s);
					}

				}
			} catch (Exception e) {
				System.out.println("***********************:" + e.getMessage());
				notifyReaderExceptionListeners(e);
				
			} finally {
				// Runs however the loop ends, so isReceive and the thread field are reset when the
				// thread stops.
				isReceive = false;
				thread = null;
			}

		}
	}

	/**
	 * Needs a running inventory and no active stream. When the reply's cmd matches, it sets
	 * isReceive and starts Receive, whatever the reply's status value, and returns that status.
	 */
	@Override
	public int setReaderStartSendTag() throws ReaderException {
		if(!isReading) return -4;
		if(isReceive) return -7;
		
		String rst = "10006";
		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd(rst);

		String sret = sendTimeout(3000, JSON.toJSONString(bj));

		int status = 0;

		if (sret != null) {
			JSONObject jo = (JSONObject) JSON.parse(sret);
			if (jo.getString("cmd").equals(rst)) {
				JSONObject data = jo.getJSONObject("data");
				status = data.getInteger("status");
				// Set before start, so the stop methods and Receive see streaming as active as
				// soon as the thread runs.
				isReceive = true;

				thread = new Receive();
				thread.start();
			} else
				status = -5;
		} else
			status = -6;

		return status;
	}

	/**
	 * Needs both flags set. Sends 10007 and polls isReceive every 100 ms, returning 0 once Receive
	 * clears it, or -6 after 2000 ms.
	 */
	@Override
	public int setReaderStopSendTag() throws ReaderException {
		if(!isReading) return -4;
		if(!isReceive) return -7;
		
		String rst = "10007";
		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd(rst);

		String s = JSON.toJSONString(bj);
		int status = -1;

		if (isReceive) {
			sendMessage(s);

			// the receive thread clears isReceive when the stop is confirmed
			int stoptime = 0;
			while (true) {
				if (!isReceive)
					return 0;
				try {
					Thread.sleep(100);
					// stoptime advances only after a full sleep, so an interrupted sleep is
					// retried without counting toward the 2000 ms.
					stoptime += 100;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (stoptime >= 2000)
					break;
			}

			if (!isReceive)
				status = 0;
			else
				status = -6;
		} else {
			String sret = sendTimeout(3000, s);

			if (sret != null) {
				JSONObject jo = (JSONObject) JSON.parse(sret);
				if (jo.getString("cmd").equals(rst)) {
					JSONObject  data = jo.getJSONObject("data");
					status = data.getInteger("status");
					isReceive = false;
				} else
					status = -5;
			} else
				status = -6;
		}

		return status;
	}

	/**
	 * Throws while reading. Returns null on no reply or a cmd mismatch; otherwise returns the
	 * data's serial field.
	 */
	@Override
	public String getSerial() throws ReaderException {
		if(isReading) {
			throw new SReaderCommException("Reader is reading!");
		}
		String rst = "10009";

		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd(rst);

		String sret = sendTimeout(3000, JSON.toJSONString(bj));

		String serial = null;
		if (sret != null) {
			JSONObject jo = (JSONObject) JSON.parse(sret);
			if (jo.getString("cmd").equals(rst)) {
				JSONObject data = jo.getJSONObject("data");
				serial = data.getString("serial");
			}
		}
		return serial;
	}

	/**
	 * Runs even while reading. A device status of -1 sets isReading and any other status clears
	 * it, while the -5 and -6 outcomes leave it unchanged.
	 */
	@Override
	public int getReaderWorkStatus() throws ReaderException {
		
		String rst = "1000A";
		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd(rst);

		int status = -1;
		String sret = sendTimeout(3000, JSON.toJSONString(bj));

		if (sret != null) {
			JSONObject jo = (JSONObject) JSON.parse(sret);
			if (jo.getString("cmd").equals(rst)) {
				JSONObject data = jo.getJSONObject("data");
				status = data.getInteger("status");
				if (-1 == status)
					isReading = true;
				else
					isReading = false;
			} else
				status = -5;
		} else
			status = -6;

		return status;
	}

	/**
	 * Sends the host's current local time, formatted as yyyy-MM-dd HH:mm:ss, as command 1000B.
	 */
	@Override
	public int setReaderTime() throws ReaderException  {
		if(isReading) return -4;
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd("1000B");

		Reader_SyncTime rs = new Reader_SyncTime();
		rs.setTime(sd.format(new Date()));
		bj.setData(rs);

		String ss = JSON.toJSONString(bj);
		String sret = sendTimeout(timeout, ss);
		
		int status = 0;
		if(sret != null) {
			JSONObject jo = (JSONObject) JSON.parse(sret);
			if (jo.getString("cmd").equals("1000B")) {
				JSONObject  data = jo.getJSONObject("data");
				status = data.getInteger("status");
			} else
				status = -5;
		} else
			status = -6;
		
		return status;

	}

	/**
	 * Q and Session are sent as given, without range checks, as command 1000C.
	 */
	@Override
	public int setGen2Param(int Q, int Session) throws ReaderException {
		if(isReading) return -4;
		
		Reader_baseJson bj = new Reader_baseJson();
		bj.setCmd("1000C");

		Reader_Gen2 rp = new Reader_Gen2();

		rp.setQ(Q);
		rp.setSession(Session);

		bj.setData(rp);

		String sret = sendTimeout(timeout, JSON.toJSONString(bj));

		int ret = 0;

		if(sret != null) {
			JSONObject jo = (JSONObject) JSON.parse(sret);
			if (jo.getString("cmd").equals("1000C")) {
				JSONObject  data = jo.getJSONObject("data");
				ret = data.getInteger("status");
			} else
				ret = -5;
		} else {
			ret = -6;
		}

		return ret;
	}

	
}
