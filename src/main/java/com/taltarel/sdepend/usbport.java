/*
 * Exposes a native card-reader library to Java through JNI. The class loads the sdepend library
 * once when it is initialised, declares slot-number constants, and declares instance methods whose
 * bodies all live in that library. No Java logic sits between caller and native code, so argument
 * checking, buffer sizing and the meaning of return codes are left entirely to the native side.
 * Arrays passed in are Java references the native code can read or write, which lets a method
 * return data beyond its single return value.
 */
package com.taltarel.sdepend;

public class usbport {
	static {
        // Runs once at class initialisation. If the library can't be found, this throws
        // UnsatisfiedLinkError, the class fails to initialise, and none of the native methods
        // below can be called.
        System.loadLibrary("sdepend"); 
    }
    
	// Card slot identifiers

	public final static int SD_SLOT_MAIN = 1;
	/**
	 * The main and adjacent slots use the small values 1 and 2, which keeps them well apart from
	 * the SAM range below.
	 */
	public final static int SD_SLOT_ADJ = 2;

	/**
	 * The six SAM ids run from 0x11 to 0x16, so SAMn equals 0x10 + n. For example, SAM3 is 0x13,
	 * which is 19.
	 */
	public final static int SD_SLOT_SAM1 = 0x11;
	public final static int SD_SLOT_SAM2 = 0x12;
	public final static int SD_SLOT_SAM3 = 0x13;
	public final static int SD_SLOT_SAM4 = 0x14;
	public final static int SD_SLOT_SAM5 = 0x15;
	public final static int SD_SLOT_SAM6 = 0x16;

	
	/**
	 * Returns an int, while the other device methods take a long hDev. An int passes to those
	 * parameters by implicit widening, so 5 becomes 5L.
	 */
	public native int VC_InitComm (int port, int iBaud);
	public native void VC_ExitComm (long hDev);
	public native int GetVersion_VCIC32 ();
	public native short VC_ErrorCount_SLE4428 (long hDev, long [] pdwErrorCount);
	public native short VC_ErrorCount_SLE4442  (long hDev, long [] pdwErrorCount);
	public native short VC_Read_AT24C  (long hDev, int iType, long dwAddr, long dwReadLen, byte[] pbyData);
	public native short VC_ReadMemory  (long hDev, long dwAddr, long dwReadLen, byte[] pbyData);
	public native short VC_WriteMemory  (long hDev, long dwAddr, long dwWriteLen, byte[] pbyData);
	public native short VC_WriteProtectionBit_SLE4428  (long hDev, long dwAddr, long dwWriteLen, byte[] pbyData);
	public native short VC_WriteWithProtection_SLE4428   (long hDev,  long dwAddr, long dwWriteLen, byte[] pbyData);
	public native short VC_Extern (long hDev, int iCmd, byte[] pbyData);
	public native short VC_GetDeviceParam (long hDev, int iParamId, byte[] pbyValue);
	public native short VC_GetDeviceSerial  (long hDev, byte[]  pbySerialNo);
	public native short VC_Test (long hDev, byte[]  pbySendBuf, int dwSendLen, byte[] pbyReceiveBuf);
	/**
	 * Track lengths are declared as short[], while other length outputs are long[]. A one-element
	 * array of the declared type gives the native side a place to write.
	 */
	public native short VC_ReadMagCard (long hDev, int iTimeOut, byte[] pbyData2, short[] pdwLen2, byte[] pbyData3, short[] pdwLen3);
	public native short VC_ReadMagCardAll (long hDev, int iTimeOut, byte[] pbyData1, short[] pdwLen1, byte[] pbyData2, short[] pdwLen2, byte[] pbyData3, short[] pdwLen3);
	public native short VC_CPU_PowerOn (long hDev, int iSlotPos, long[] pdwRLen,  byte[] pbyRData);
	public native short  VC_CPU_PowerDown (long hDev, int iSlotPos);
	/**
	 * Here pdwRLen is a byte[], unlike the long[] pdwRLen of VC_CPU_PowerOn.
	 */
	public native short VC_CPU_Protocol (long hDev, int iSlotPos, long dwSLen, byte[] pbySData,  byte[] pdwRLen);
	public native short  VC_Read_SLE4442 (long hDev, long dwAddr, long dwLen, byte[] pbyData);
	public native short  VC_Read_SLE4428 (long hDev, long dwAddr, long dwLen, byte[] pbyData);
	public native short  VC_ReadProtection_SLE4428 (long hDev, long dwAddr, long dwLen, byte[] pbyData);
	public native short VC_ReadProtection_SLE4442 (long hDev, long dwAddr, byte[] pbyData);
	public native short  VC_ReadPassword_SLE4428 (long hDev, long dwAddr, byte[] pbyData);
	public native short  VC_ReadPassword_SLE4442 (long hDev, long dwAddr, byte[] pbyData);
	/**
	 * Takes an int code, while VC_FormatErrorMessage on the next line takes a short, so the two
	 * are not interchangeable without a cast.
	 */
	public native short  VC_FormatCpuErrorMessage (int nRet,long[] Len, byte[]ErrorStr);
	public native short VC_FormatErrorMessage (short nRet, long[] Len, byte[] ErrorStr);
	public native short  VC_Write_AT24C (long hDev, int iType, long dwAddr, long dwWriteLen, byte[] pbyData);
	public native short VC_Write_SLE4428 (long hDev, long dwAddr, long dwWriteLen,  byte[] pbyData);
	public native short VC_Write_SLE4442 (long hDev, long dwAddr, long dwWriteLen,  byte[] pbyData);
	public native short VC_CheckPassword_SLE4428 (long hDev, long dwAddr, byte[] szPassword);
	public native short VC_CheckPassword_SLE4442 (long hDev, long dwAddr, byte[] szPassword);
	public native short VC_ChangePassword_SLE4428 (long hDev, long dwAddr, byte[] szNewPassword);
	public native short VC_ChangePassword_SLE4442 (long hDev, long dwAddr, byte[] szNewPassword);
	public native short VC_WriteProtection_SLE4442 (long hDev, long dwAddr, long dwWriteLen, byte[] pbyData);
	public native short VC_AppVersion (long hDev, byte[] strVersion);
	public native short VC_GetPassword (long hDev, int iPwnMode, long [] dwPswLen, byte[] pbyPswBuf);
	public native short VC_Beep (long hDev, long  iTimeSpan_ms);
	public native short VC_Status (long hDev, int iSlotPos);

}
