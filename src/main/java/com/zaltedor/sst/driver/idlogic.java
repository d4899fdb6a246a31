/*
 * Converts between hex text and packed nibble bytes, and runs one request/response exchange on a
 * serialport. process writes the request, then reads single bytes through a small state machine
 * until the header and a big-endian two-byte length arrive, then reads the payload in chunks of up
 * to 100 bytes. It returns the length bytes followed by the payload, or null on a negative read, a
 * broken header, timeout or a nonzero XOR.
 */
package com.zaltedor.sst.driver;

import com.taltarel.sdepend.serialport;

public class idlogic{
	// 无符号
	public static int b2u(byte a) {
		// Undoes sign extension, e.g. (byte)0xAA is -86, and -86 & 0xff gives 170.
		int c = a;
		if (c < 0) {
			c &= 0xff;
		}
		return c;
	}

	// 十六进制字符串-->BCD码，比如"9527"(ASCII) ==> 0x95 0x27(BCD)
	// 只接受0-9、A-F、a-f，遇到其他字符返回-1
	public static int asc2bcd(byte[] sASC, byte[] sBCD, int nLen) {
		byte ucTmp = 0;
		for (int i = 0; i < nLen; i++) {
			if ((sASC[i] >= '0') && (sASC[i] <= '9')) {
				ucTmp = 0x00;
			} else if ((sASC[i] >= 'A') && (sASC[i] <= 'F')) {
				// The low nibble of 'A' (0x41) is 1, plus 9 gives 10; 'f' (0x66) gives 6 + 9 = 15.
				ucTmp = 0x09;
			} else if ((sASC[i] >= 'a') && (sASC[i] <= 'f')) {
				ucTmp = 0x09;
			} else {
				return -1;
			}
			// An odd index shifts the digit stored at the even index into the high nibble, e.g.
			// '9','5' gives 0x09 then 0x95.
			if (i % 2 != 0) {
				sBCD[i / 2] = (byte) (sBCD[i / 2] << 4);
				sBCD[i / 2] = (byte) (sBCD[i / 2] | ((sASC[i] & 0x0f) + ucTmp));
			} else {
				sBCD[i / 2] = (byte) ((sASC[i] & 0x0f) + ucTmp);
			}
		}
		return 0;
	}

	// BCD码-->十六进制字符串，比如 0x95 0x27(BCD) ==> "9527"(ASCII)
	public static int bcd2asc(byte[] sBCD, byte[] sASC, int nLen) {
		byte ucTmp = 0;
		for (int i = 0; i < nLen; i++) {
			ucTmp = (byte) ((sBCD[i] >> 4) & 0x0f);
			if (ucTmp >= 0 && ucTmp < 0x0a) {
				ucTmp = '0';
			} else if (ucTmp >= 0x0a && ucTmp < 0x10) {
				ucTmp = 'A' - 0x0a;
			} else {
				return -1;
			}
			sASC[2 * i] = (byte) (((sBCD[i] >> 4) & 0x0f) + ucTmp);
			ucTmp = (byte) (sBCD[i] & 0x0f);
			if (ucTmp >= 0 && ucTmp < 0x0a) {
				ucTmp = '0';
			} else if (ucTmp >= 0x0a && ucTmp < 0x10) {
				ucTmp = 'A' - 0x0a;
			} else {
				return -1;
			}
			sASC[2 * i + 1] = (byte) ((sBCD[i] & 0x0f) + ucTmp);
		}
		return 0;
	}

	public static byte[] process(serialport serialport, String hexData, long timeout) {
		// Two hex characters fill one byte, e.g. "AA9669" becomes three bytes.
		byte[] indata = new byte[hexData.length() / 2];
		asc2bcd(hexData.getBytes(), indata, hexData.length());
		return process(serialport, indata, timeout);
	}

	// 帧头为 AA 96 69，随后两字节长度，数据后以异或校验
	public static byte[] process(serialport serialport, byte[] Indata, long timeout) {
		int nRet;
		byte[] rdata = new byte[100];
		serialport.writeBlock(Indata, Indata.length);

		// One deadline, counted from after the write, covers both the header scan and the payload
		// reads.
		long tick = System.currentTimeMillis();
		int nFindAA = 0;
		byte lenh = 0x00, lenl = 0x00;
		int nLen = 0, nLen1 = 0;
		while (System.currentTimeMillis() <= tick + timeout) {
			nRet = serialport.readBlock(rdata, 1);
			if (nRet < 0) {
				return null;
			} else if(nRet > 0) {
				nLen1 = b2u(rdata[0]);
				if (nFindAA == 0) {

					if ((nLen1 == 0xAA)) {
						nFindAA = 1;
					}
				} else if (nFindAA == 1) {
					if (nLen1 == 0xAA) {
						continue;
					} else if (nLen1 == 0x96) {
						nFindAA = 2;
					} else {
						return null;
					}
				} else if (nFindAA == 2) {
					if (nLen1 == 0x69) {
						nFindAA = 3;
					} else {
						return null;
					}
				} else if (nFindAA == 3) {
					lenh = rdata[0];
					nLen = nLen1;
					nLen <<= 8;
					nFindAA = 4;
				} else if (nFindAA == 4) {
					lenl = rdata[0];
					nLen |= nLen1;
					byte[] outdata = new byte[nLen + 2];
					outdata[0] = lenh;
					outdata[1] = lenl;
					// A zero length returns just the two length bytes, with no XOR check.
					if (nLen == 0) {
						return outdata;
					}

					int nReadLen = 0;
					while (System.currentTimeMillis() <= tick + timeout) {
						nRet = serialport.readBlock(rdata, 100);
						if (nRet < 0) {
							return null;
						}
						if (nRet > 0) {
							if (nReadLen + nRet > nLen) {
								nRet = nLen - nReadLen;
							}
							for (int i = 0; i < nRet; i++) {
								outdata[i + nReadLen + 2] = rdata[i];
							}
							nReadLen += nRet;
							if (nReadLen >= nLen) {
								byte x = 0;
								// E.g. length 00 02 with payload 41 43 passes, since
								// 0x00^0x02^0x41^0x43 = 0.
								for (int i = 0; i < nLen + 2; i++) {
									x ^= outdata[i];
								}
								if (x != 0) {
									outdata = null;
								}
								return outdata;
							}
						}
					}
					return null;
				}
			}
		}
		return null;
	}
	
}
