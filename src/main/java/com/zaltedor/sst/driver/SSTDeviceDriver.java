/*
 * Wraps a card-reader device behind methods that return text beginning "SUCCESS:" or "ERROR:".
 * Most reader methods first get a USB handle from openPort, which reuses one that is already open.
 * They then call usbport functions that fill arrays as out-parameters, and turn the status codes
 * and buffers into that text. The handle and the portopen flag are the shared state, and the
 * handle stays open across calls until closePort. readSICard instead closes the USB port and reads
 * through jobext, while readIDCard drives a separate serial port with idlogic, opened and closed
 * within the call. getUSBErrMsg turns failure codes into text, and static helpers convert between
 * hex text and packed bytes and print exceptions.
 */
package com.zaltedor.sst.driver;

import com.taltarel.sdepend.jobext;
import com.taltarel.sdepend.serialport;
import com.taltarel.sdepend.usbport;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class SSTDeviceDriver {

	/**
	 * Index of the serial device readIDCard opens as /dev/ttyS plus this number; its error texts
	 * report it one higher, so the default 5 opens /dev/ttyS5 and reports COM6. It is public and
	 * static, so a change affects every instance.
	 */
	public static Integer IDCardPort = 5;

	/**
	 * True only between a successful openPort and the next closePort; openPort checks it so a
	 * second handle is not initialised.
	 */
	private boolean portopen = false;
	private usbport usbport = new usbport();
	/**
	 * Handle from VC_InitComm that is passed to the device calls; 0 means no handle is held, and
	 * closePort only releases a nonzero one.
	 */
	private long vc_handle = 0;
	// 民族
	final String nation_list[] = { "解码错", "汉", "蒙古", "回", "藏", "维吾尔", "苗",
			"彝", "壮", "布依", "朝鲜", "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克",
			"傣", "黎", "傈僳", "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇",
			"柯尔克孜", "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯",
			"阿昌", "普米", "塔吉克", "怒", "乌孜别克", "俄罗斯", "鄂温克", "德昂", "保安",
			"裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴", "珞巴", "基诺",
			"编码错", "其他", "外国血统" };

	/**
	 * 打开USB口
	 */
	public String openPort() {
		// Repeated calls return early, so callers that test only for "init_error" go on with the
		// existing handle.
		if (this.portopen == true) {
			return "port_opened";
		}
		this.vc_handle = this.usbport.VC_InitComm(100, 0);
		// A zero handle counts as failure and leaves portopen false, so the next call tries to
		// initialise again.
		if (this.vc_handle == 0) {
			return "init_error";
		}
		this.portopen = true;
		return "open_success";
	}

	/**
	 * 关闭USB口
	 */
	public String closePort() {
		// Both fields are reset even when no handle was held, so a second call or a call before
		// any open just returns close_success again.
		if (this.vc_handle != 0) {
			this.usbport.VC_ExitComm(this.vc_handle);
		}
		this.vc_handle = 0;
		this.portopen = false;
		return "close_success";
	}

	/**
	 * 得到VC状态
	 */
	public String getVCStatus() {
		// Only "init_error" counts as failure; "port_opened" and "open_success" both fall through
		// to use vc_handle. Most reader methods below start with the same guard.
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		int iSlot = usbport.SD_SLOT_MAIN;
		short iStatus = this.usbport.VC_Status(this.vc_handle, iSlot);
		// Negative codes are errors, 0 to 2 map to the three card states, and any larger code is
		// reported as unknown.
		if (iStatus < 0) {
			return "ERROR:status_error";
		} else if (iStatus == 0) {
			return "status_nocard";
		} else if (iStatus == 1) {
			return "status_notready";
		} else if (iStatus == 2) {
			return "status_ready";
		} else {
			return "ERROR:unknown_error";
		}
	}

	/**
	 * 得到VC版本
	 */
	public String getVCAppVersion() {
		// 0.初始化
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		byte[] pVersion = new byte[256];
		int AppVersion = this.usbport.VC_AppVersion(vc_handle, pVersion);
		if (AppVersion == 0) {
			// The whole 256-byte buffer is decoded with the platform charset, so zero bytes after
			// the version text come back as NUL characters.
			return "SUCCESS:" + new String(pVersion);
		} else {
			return "ERROR:" + AppVersion;
		}
	}

	/**
	 * 得到版本(唯一标识)
	 */
	public String getVCExtern() {
		// 0.初始化
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		byte[] pData = new byte[256];
		int ret = this.usbport.VC_Extern(this.vc_handle, 0, pData);
		if (ret == 0) {
			// Only the first four bytes are shown. %x prints a byte unsigned and without padding,
			// so 0x05 and 0xFF print as 5 and ff.
			String value = String.format("%x, %x,%x,%x", pData[0], pData[1],
					pData[2], pData[3]);
			return "SUCCESS:" + value;
		} else {
			return "ERROR:" + ret;
		}
	}

	/**
	 * USB蜂鸣
	 */
	public String beep() {
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		int ret = this.usbport.VC_Beep(this.vc_handle, 500);
		if (ret == 0) {
			return "SUCCESS";
		} else {
			// Any nonzero return from the beep is reported as a bare ERROR without its code.
			return "ERROR";
		}
	}

	/**
	 * 获取VC错误消息
	 */
	public String getVCErrorMessage() {
		StringBuffer sb = new StringBuffer();
		long[] Rlen = new long[1];
		byte[] pMsg = new byte[256];
		// Formats two fixed codes without opening the port or using vc_handle. This one goes
		// through VC_FormatErrorMessage and the next through VC_FormatCpuErrorMessage; each is
		// decoded as GBK and ended with '#'. A nonzero return from either stops the call with that
		// code.
		int ret = this.usbport.VC_FormatErrorMessage((short) 0xF510, Rlen, pMsg);
		if (ret == 0) {
			try {
				sb.append("SUCCESS:len=" + Rlen[0] + "  "
						+ new String(pMsg, "GBK") + "#");
			} catch (Exception e) {
				return "ERROR:" + formatException(e);
			}
			// A fresh zeroed buffer keeps bytes of the first message from showing behind a shorter
			// second one.
			pMsg = new byte[256];
			ret = this.usbport.VC_FormatCpuErrorMessage(0x6A82, Rlen, pMsg);
			if (ret == 0) {
				try {
					sb.append(new String(pMsg, "GBK") + "#");
				} catch (Exception e) {
					return "ERROR:" + formatException(e);
				}
				return sb.toString();
			} else {
				return "ERROR:" + ret;
			}
		} else {
			return "ERROR:" + ret;
		}
	}

	/**
	 * Turns a reader error code into GBK text for the ERROR results. The status from
	 * VC_FormatErrorMessage is not used, the buffer is decoded whatever it holds, and a decoding
	 * exception becomes its stack trace text.
	 */
	private String getUSBErrMsg(short err_no) {
		long[] Rlen = new long[1];
		byte[] pMsg = new byte[256];
		this.usbport.VC_FormatErrorMessage(err_no, Rlen, pMsg);
		String v_err_msg = null;
		try {
			v_err_msg = new String(pMsg, "GBK");
		} catch (Exception e) {
			v_err_msg = formatException(e);
		}
		return v_err_msg;
	}

	/**
	 * 获取SLE4442卡内的信息
	 */
	public String getSLE4442Info() {
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		long Rlen[] = new long[1];
		byte[] pMsg = new byte[256];
		byte[] btPwdBuf = new byte[3];
		btPwdBuf[0] = (byte) 0xFF;
		btPwdBuf[1] = (byte) 0xFF;
		btPwdBuf[2] = (byte) 0xFF;
		// The card steps run in a fixed order, and each stops on a nonzero code. The order is:
		// check a 3-byte password of all 0xFF, read 4 bytes from address 0, then read the error
		// counter into Rlen[0].
		short ret = this.usbport.VC_CheckPassword_SLE4442(this.vc_handle, 3,
				btPwdBuf);
		if (ret != 0) {
			return "ERROR:CheckPwd Err" + getUSBErrMsg(ret);
		}
		ret = this.usbport.VC_Read_SLE4442(this.vc_handle, 0, 4, pMsg);
		if (ret != 0) {
			return "ERROR:Read4442 Err" + getUSBErrMsg(ret);
		}
		ret = this.usbport.VC_ErrorCount_SLE4442(this.vc_handle, Rlen);
		if (ret != 0) {
			return "ERROR:ErrCount4442 Err" + getUSBErrMsg(ret);
		}
		// Example: bytes A2 13 10 91 with counter 3 give "SUCCESS:SLE4442First 4 Bytes is :
		// A2131091 , ErrCnt=3"; %02X prints each byte unsigned.
		String value = String.format(
				"First 4 Bytes is : %02X%02X%02X%02X , ErrCnt=%d", pMsg[0],
				pMsg[1], pMsg[2], pMsg[3], Rlen[0]);
		return "SUCCESS:SLE4442" + value;
	}

	/**
	 * 获取SLE4428卡内的信息
	 */
	public String getSLE4428Info() {
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		long Rlen[] = new long[1];
		byte[] pMsg = new byte[256];
		byte[] btPwdBuf = new byte[2];
		btPwdBuf[0] = (byte) 0xFF;
		btPwdBuf[1] = (byte) 0xFF;
		// Same sequence as getSLE4442Info, but with a 2-byte password of 0xFF and the 4428
		// functions.
		short ret = this.usbport.VC_CheckPassword_SLE4428(this.vc_handle, 2,
				btPwdBuf);
		if (ret != 0) {
			return "ERROR:CheckPwd Err" + getUSBErrMsg(ret);
		}
		ret = this.usbport.VC_Read_SLE4428(this.vc_handle, 0, 4, pMsg);
		if (ret != 0) {
			return "ERROR:Read4428 Err" + getUSBErrMsg(ret);
		}
		ret = this.usbport.VC_ErrorCount_SLE4428(this.vc_handle, Rlen);
		if (ret != 0) {
			return "ERROR:ErrCount4428 Err" + getUSBErrMsg(ret);
		}
		String value = String.format(
				"First 4 Bytes is : %02X%02X%02X%02X , ErrCnt=%d", pMsg[0],
				pMsg[1], pMsg[2], pMsg[3], Rlen[0]);
		return "SUCCESS:SLE4428" + value;
	}

	/**
	 * 十六进制ASCII字符串转换为BCD码
	 */
	public static int asc2bcd(byte[] sASC/* Pointer to ASCII encoding string */,
			byte[] sBCD, int iLen) {
		// Packs hex digits two per byte. An even index sets the byte to the digit value, and the
		// next odd index shifts it up a nibble and ORs in the second digit. Example: "1A" gives 1,
		// then (1<<4)|10 = 0x1A. With an odd iLen the last digit stays alone in the low nibble, so
		// "123" gives 0x12, 0x03. sBCD needs (iLen+1)/2 bytes.
		int i = 0;
		for (i = 0; i < iLen; i++) {
			byte nHi = 0;
			// nHi is the offset subtracted from the character to get its value 0 to 15. A non-hex
			// character returns -1 at once, and bytes already written stay as they are.
			if ((sASC[i] >= '0') && (sASC[i] <= '9'))
				nHi = '0';
			else if ((sASC[i] >= 'A') && (sASC[i] <= 'F'))
				nHi = ('A' - 10);
			else if ((sASC[i] >= 'a') && (sASC[i] <= 'f'))
				nHi = ('a' - 10);
			else
				return -1;

			if (i % 2 == 0)
				sBCD[i / 2] = (byte) (sASC[i] - nHi & 0x0F);
			else
				sBCD[i / 2] = (byte) ((sBCD[i / 2] << 4) | (sASC[i] - nHi & 0x0F));
		}
		return 0;
	}

	/**
	 * BCD码转换为十六进制ASCII字符串
	 */
	public static int bcd2asc(byte[] sBCD, byte[] sASC, int iLen) {
		// Writes two uppercase hex characters per input byte, so sASC needs 2*iLen bytes.
		int i = 0;
		for (i = 0; i < iLen; i++) {
			// Masking after the shift drops sign extension: byte 0x9F is -97, shifts to -7 and
			// masks to 9, which gives '9' and then 'F'.
			byte nHi = (byte) (sBCD[i] >> 0x04 & 0x0F);
			if ((nHi >= 0x00) && (nHi < 0x0A))
				nHi = '0';
			else if ((nHi >= 0x0A) && (nHi < 0x10))
				nHi = ('A' - 10);
			else
				return -1;
			sASC[i << 1] = (byte) ((sBCD[i] >> 0x04 & 0x0F) + nHi);
			nHi = (byte) (sBCD[i] & 0x0F);
			if ((nHi >= 0x00) && (nHi < 0x0A))
				nHi = '0';
			else if ((nHi >= 0x0A) && (nHi < 0x10))
				nHi = ('A' - 10);
			else
				return -1;
			sASC[(i << 1) + 1] = (byte) ((sBCD[i] & 0x0F) + nHi);
		}
		return 0;
	}

	/**
	 * 获取CPU的信息
	 */
	public String getCPUInfo() {
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		long[] Rlen = new long[1];
		byte[] pMsg = new byte[256];
		byte[] data = null;
		byte[] apdu01 = { (byte) 0x00, (byte) 0x84, (byte) 0x00, (byte) 0x00,
				(byte) 0x08 };
		// Power-on fills pMsg with the reset reply and Rlen[0] with its length. Each byte becomes
		// two hex characters, hence a buffer of twice that length.
		short ret = usbport.VC_CPU_PowerOn(this.vc_handle, usbport.SD_SLOT_MAIN, Rlen, pMsg);
		if (ret != 0) {
			return "ERROR:PowerOn Err" + getUSBErrMsg(ret);
		}
		data = new byte[(int) Rlen[0] * 2];
		this.bcd2asc(pMsg, data, (int) Rlen[0]);

		StringBuffer sb = new StringBuffer(100);
		sb.append("reset_len=").append(Rlen[0]).append(";");
		sb.append("reset=").append(new String(data)).append(";");

		sb.append("random1=");
		// The same fixed command is sent twice, and each reply's first 11 bytes are shown as 22
		// hex characters. A failure is written into the text rather than ending the call, so the
		// result still begins SUCCESS:.
		ret = usbport.VC_CPU_Protocol(this.vc_handle, usbport.SD_SLOT_MAIN, apdu01.length, apdu01,
				pMsg);
		if (ret != 0) {
			sb.append("error_").append(getUSBErrMsg(ret));
		} else {
			data = new byte[22];
			this.bcd2asc(pMsg, data, 11);
			sb.append(new String(data));
		}

		sb.append(";").append("random2=");
		ret = usbport.VC_CPU_Protocol(this.vc_handle, usbport.SD_SLOT_MAIN, apdu01.length, apdu01,
				pMsg);
		if (ret != 0) {
			sb.append("error_").append(getUSBErrMsg(ret));
		} else {
			data = new byte[22];
			this.bcd2asc(pMsg, data, 11);
			sb.append(new String(data));
		}
		return "SUCCESS:" + sb.toString();
	}

	/**
	 * 获取磁卡的信息
	 */
	public String getMagCardAll() {
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		short[] t1len = new short[1];
		short[] t2len = new short[1];
		short[] t3len = new short[1];
		byte[] t1data = new byte[256];
		byte[] t2data = new byte[256];
		byte[] t3data = new byte[256];
		short ret = usbport.VC_ReadMagCardAll(this.vc_handle, 20, t1data,
				t1len, t2data, t2len, t3data, t3len);
		// A nonzero return ends the call; otherwise each track reports its own outcome through the
		// sign of its length.
		if (ret != 0) {
			return "ERROR:VC_ReadMagCardAll Err" + getUSBErrMsg(ret);
		}
		// 如果读磁数据失败, len为负数，绝对值为错误码
		StringBuffer sb = new StringBuffer(100);
		// Track text is the whole 256-byte buffer decoded with the platform charset, not only
		// t1len bytes, with the length in parentheses, as in "t1=(5)" followed by the text. A
		// negative length goes to getUSBErrMsg as the error code.
		if (t1len[0] >= 0) {
			// 如果有磁道数据则转换成字符串
			sb.append("t1=(").append(t1len[0]).append(")")
					.append(new String(t1data));
		} else {
			sb.append("t1=").append(getUSBErrMsg(t1len[0]));
		}
		// Tracks are separated by CRLF, and none follows the last one.
		sb.append("\r\n");

		if (t2len[0] >= 0) {
			// 如果有磁道数据则转换成字符串
			sb.append("t2=(").append(t2len[0]).append(")")
					.append(new String(t2data));
		} else {
			sb.append("t2=").append(getUSBErrMsg(t2len[0]));
		}
		sb.append("\r\n");

		if (t3len[0] >= 0) {
			// 如果有磁道数据则转换成字符串
			sb.append("t3=(").append(t3len[0]).append(")")
					.append(new String(t3data));
		} else {
			sb.append("t3=").append(getUSBErrMsg(t3len[0]));
		}
		return "SUCCESS:" + sb.toString();
	}

	/**
	 * 获取磁卡的信息2
	 */
	public String getMagCardInfo() {
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		short[] t2len = new short[1];
		short[] t3len = new short[1];
		byte[] t2data = new byte[256];
		byte[] t3data = new byte[256];
		// Reads only tracks 2 and 3, and reports each in the same way as getMagCardAll.
		short ret = usbport.VC_ReadMagCard(this.vc_handle, 20, t2data, t2len,
				t3data, t3len);
		if (ret != 0) {
			return "ERROR:VC_ReadMagCard Err" + getUSBErrMsg(ret);
		}
		// 如果读磁数据失败, len为负数，绝对值为错误码
		StringBuffer sb = new StringBuffer(100);
		if (t2len[0] >= 0) {
			// 如果有磁道数据则转换成字符串
			sb.append("t2=(").append(t2len[0]).append(")")
					.append(new String(t2data));
		} else {
			sb.append("t2=").append(getUSBErrMsg(t2len[0]));
		}
		sb.append("\r\n");

		if (t3len[0] >= 0) {
			// 如果有磁道数据则转换成字符串
			sb.append("t3=(").append(t3len[0]).append(")")
					.append(new String(t3data));
		} else {
			sb.append("t3=").append(getUSBErrMsg(t3len[0]));
		}
		return "SUCCESS:" + sb.toString();
	}

	/**
	 * 获取口令
	 */
	public String getPassword() {
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		long[] Rlen = new long[1];
		byte[] pMsg = new byte[256];
		short ret = usbport.VC_GetPassword(this.vc_handle, 0x14, Rlen, pMsg);
		if (ret != 0) {
			return "ERROR:GetPassword Err" + getUSBErrMsg(ret);
		}
		return "SUCCESS:PWD=" + new String(pMsg);
	}

	/**
	 * 获取电子串号
	 */
	public String getDeviceSerial() {
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		byte[] pMsg = new byte[256];
		short ret = this.usbport.VC_GetDeviceSerial(this.vc_handle, pMsg);
		if (ret != 0) {
			return "ERROR:GetSerial Err" + getUSBErrMsg(ret);
		}
		StringBuffer sb = new StringBuffer(100);
		// pMsg[0] is a length prefix and the serial text follows from pMsg[1], so {3,'A','B','C'}
		// gives "serial_len=3;serial=ABC;". pMsg[0] is a signed byte, so a prefix above 127 is
		// negative and the array allocation throws.
		sb.append("serial_len=").append(pMsg[0]).append(";");
		sb.append("serial=");

		byte[] serial = new byte[pMsg[0]];
		for (int i = 0; i < pMsg[0]; i++) {
			serial[i] = pMsg[i + 1];
		}
		sb.append(new String(serial)).append(";");
		return "SUCCESS:" + sb.toString();
	}

	/**
	 * 获取设置参数
	 */
	public String getDeviceParam() {
		if ("init_error".equalsIgnoreCase(openPort())) {
			return "ERROR:can not open port.";
		}
		byte[] pMsg = new byte[256];
		short ret = this.usbport.VC_GetDeviceParam(this.vc_handle, 0, pMsg);
		if (ret != 0) {
			return "ERROR:GetDeviceParam Err" + getUSBErrMsg(ret);
		}
		return "SUCCESS:" + new String(pMsg);
	}

	/**
	 * 读二代身份证卡
	 */
	public String readSICard() {
		// The USB handle is released first and the card is read through jobext instead. The port
		// stays closed afterwards, so the next USB method opens it again through openPort.
		if (this.portopen == true) {
			closePort();
		}
		byte[] errmsg = new byte[256];
		byte[] dqbh00 = new byte[256];
		byte[] cardno = new byte[256];
		byte[] sfzhao = new byte[256];
		byte[] xming0 = new byte[256];
		byte[] xbie00 = new byte[256];
		byte[] mzu000 = new byte[256];
		byte[] csrq00 = new byte[256];

		jobext job = new jobext();
		boolean ret = job.ReadCard(dqbh00, cardno, sfzhao, xming0, xbie00,
				mzu000, csrq00, errmsg);
		// A false return means failure with GBK text in errmsg. If that decoding throws, the
		// fallback text shows only ret, which is false on this path.
		if (!ret) {
			try {
				return "ERROR:" + new String(errmsg, "GBK");
			} catch (Exception e) {
				return "ERROR:read error :" + ret;
			}
		}
		StringBuffer sb = new StringBuffer();
		// Only the name is decoded as GBK; the other fields use the platform charset.
		sb.append("cardno=").append(new String(cardno)).append(";");
		sb.append("sfzhao=").append(new String(sfzhao)).append(";");
		sb.append("xming0=");

		try {
			sb.append(new String(xming0, "GBK"));
		} catch (Exception e) {
			sb.append(formatException(e));
		}
		sb.append(";");

		sb.append("xbie00=").append(new String(xbie00)).append(";");
		sb.append("mzu000=").append(new String(mzu000)).append(";");
		sb.append("csrq00=").append(new String(csrq00)).append(";");
		return "SUCCESS:" + sb.toString();
	}

	/**
	 * 读取二代身份证信息
	 */
	public String readIDCard() {
		// A serial port object separate from the USB handle and portopen; each exit after a
		// successful open closes it.
		serialport serialport = new serialport();
		serialport.setFlowControl(0);
		serialport.setParity(0);
		serialport.setDataBits(3);
		serialport.setStopBits(0);
		serialport.setBaudRate(19);

		if (!serialport.open("/dev/ttyS" + IDCardPort)) {
			return "ERROR:COM" + (IDCardPort + 1) + "RS232 open fail";
		}

		// Three fixed commands, labelled find, select and read by the error texts, are sent in
		// turn with 2000 passed to idlogic.process. A null reply is reported as a communication
		// failure.
		byte[] res = idlogic.process(serialport,
				"AAAAAA96690003200122", 2000);
		if (res == null) {
			serialport.close();
			return "ERROR:COM" + (IDCardPort + 1)
					+ "find card fail(Communication fail)";
		}

		// Bytes 0 and 1 form a 16-bit length, high byte first, so 0x01 then 0x04 give 260. Bytes 2
		// to 4 must be 00 00 9F here and 00 00 90 after the later two commands.
		int m_len = idlogic.b2u(res[0]) << 8;
		m_len |= idlogic.b2u(res[1]);

		// The find reply needs a length of at least 4, while the select and read replies need more
		// than 4.
		if (m_len < 4) {
			serialport.close();
			return "ERROR:COM" + (IDCardPort + 1)
					+ "find card fail(return message incorrect)";
		} else if ((idlogic.b2u(res[2]) != 0x00)
				|| (idlogic.b2u(res[3]) != 0x00)
				|| (idlogic.b2u(res[4]) != 0x9F)) {
			String value = String.format(
					"find card fail(SW1=%x,SW2=%x,SW3=%x)",
					idlogic.b2u(res[2]), idlogic.b2u(res[3]),
					idlogic.b2u(res[4]));
			serialport.close();
			return "ERROR:COM" + (IDCardPort + 1) + value;
		}

		res = idlogic.process(serialport, "AAAAAA96690003200221", 2000);
		if (res == null) {
			serialport.close();
			return "ERROR:COM" + (IDCardPort + 1)
					+ "select card fail(Communication fail)";
		}

		// 获取返回信息长度
		m_len = idlogic.b2u(res[0]) << 8;
		m_len |= idlogic.b2u(res[1]);
		if (m_len <= 4) {
			serialport.close();
			return "ERROR:COM" + (IDCardPort + 1)
					+ "select card fail(return message incorrect)";
		} else if ((idlogic.b2u(res[2]) != 0x00)
				|| (idlogic.b2u(res[3]) != 0x00)
				|| (idlogic.b2u(res[4]) != 0x90)) {
			String value = String.format(
					"select card fail(SW1=%x,SW2=%x,SW3=%x)",
					idlogic.b2u(res[2]), idlogic.b2u(res[3]),
					idlogic.b2u(res[4]));
			serialport.close();
			return "ERROR:COM" + (IDCardPort + 1) + value;
		}

		res = idlogic.process(serialport, "AAAAAA96690003300132", 2000);
		if (res == null) {
			serialport.close();
			return "ERROR:COM" + (IDCardPort + 1)
					+ "read card fail(Communication fail)";
		}

		m_len = idlogic.b2u(res[0]) << 8;
		m_len |= idlogic.b2u(res[1]);

		if (m_len <= 4) {
			serialport.close();
			return "ERROR:COM" + (IDCardPort + 1)
					+ "read card fail(return message incorrect)";
		} else if ((idlogic.b2u(res[2]) != 0x00)
				|| (idlogic.b2u(res[3]) != 0x00)
				|| (idlogic.b2u(res[4]) != 0x90)) {
			String value = String.format(
					"read card fail(SW1=%x,SW2=%x,SW3=%x)",
					idlogic.b2u(res[2]), idlogic.b2u(res[3]),
					idlogic.b2u(res[4]));
			serialport.close();
			return "ERROR:COM" + (IDCardPort + 1) + value;
		}

		// The port is closed before parsing, so only res is used from here on.
		serialport.close();

		// Sizes are in bytes of UTF-16LE, two per character, so the name holds 15 characters and
		// gender one.
		byte[] xming0_b = new byte[30];
		byte[] xbie00_b = new byte[2];
		byte[] mzu000_b = new byte[4];
		byte[] csrq00_b = new byte[16];
		byte[] dzhi00_b = new byte[70];
		byte[] sfzhao_b = new byte[36];
		byte[] qfjg00_b = new byte[30];

		int m_pos = 0;

		// The fields sit back to back from offset 9: name 9-38, gender 39-40, nation 41-44, birth
		// date 45-60, address 61-130, ID number 131-166, issuing office 167-196. res therefore
		// needs at least 197 bytes, or arraycopy throws.
		System.arraycopy(res, m_pos + 9, xming0_b, 0, xming0_b.length);
		m_pos += xming0_b.length;
		System.arraycopy(res, m_pos + 9, xbie00_b, 0, xbie00_b.length);
		m_pos += xbie00_b.length;
		System.arraycopy(res, m_pos + 9, mzu000_b, 0, mzu000_b.length);
		m_pos += mzu000_b.length;
		System.arraycopy(res, m_pos + 9, csrq00_b, 0, csrq00_b.length);
		m_pos += csrq00_b.length;
		System.arraycopy(res, m_pos + 9, dzhi00_b, 0, dzhi00_b.length);
		m_pos += dzhi00_b.length;
		System.arraycopy(res, m_pos + 9, sfzhao_b, 0, sfzhao_b.length);
		m_pos += sfzhao_b.length;
		System.arraycopy(res, m_pos + 9, qfjg00_b, 0, qfjg00_b.length);
		m_pos += qfjg00_b.length;

		StringBuffer sb = new StringBuffer(200);
		sb.append("姓名:");
		try {
			sb.append(new String(xming0_b, "utf-16LE"));
		} catch (Exception e) {
			sb.append("encode error");
		}

		sb.append(";性别:");
		int a;
		try {
			// The gender character is parsed as a number: 1 appends 男 and any other number 女. A
			// non-digit throws NumberFormatException, which is caught and shown as "encode error".
			a = Integer.parseInt(new String(xbie00_b, "utf-16LE"));
			if (a == 1)
				sb.append("男");
			else
				sb.append("女");
		} catch (Exception e) {
			sb.append("encode error");
		}

		sb.append(";民族:");
		try {
			// Two characters such as "01" parse to 1. Values 1 to 56 index nation_list directly,
			// 97 and 98 map to entries 58 and 59, and any other number maps to entry 0.
			a = Integer.parseInt(new String(mzu000_b, "utf-16LE"));
			if ((a >= 1) && (a <= 56))
				sb.append(this.nation_list[a]);
			else if (a == 97)
				sb.append(this.nation_list[58]);
			else if (a == 98)
				sb.append(this.nation_list[59]);
			else
				sb.append(this.nation_list[0]);
		} catch (Exception e) {
			sb.append("encode error");
		}

		sb.append(";出生日期:");
		try {
			sb.append(new String(csrq00_b, "utf-16LE"));
		} catch (Exception e) {
			sb.append("encode error");
		}

		sb.append(";地址:");
		try {
			sb.append(new String(dzhi00_b, "utf-16LE"));
		} catch (Exception e) {
			sb.append("encode error");
		}

		sb.append(";身份证:");
		try {
			sb.append(new String(sfzhao_b, "utf-16LE"));
		} catch (Exception e) {
			sb.append("encode error");
		}

		sb.append(";签发机关:");
		try {
			sb.append(new String(qfjg00_b, "utf-16LE"));
		} catch (Exception e) {
			sb.append("encode error");
		}

		return "SUCCESS:" + sb.toString();
	}

	/**
	 * Returns a fixed message for null; otherwise it prints the full stack trace into memory and
	 * returns it as text in the platform charset.
	 */
	public static String formatException(Exception e) {
		if (e == null) {
			return "捕获空的Exception";
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(os);
		e.printStackTrace(ps);
		return os.toString();
	}

}
