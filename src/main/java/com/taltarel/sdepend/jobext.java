/*
 * Loading the class loads the native sdepend library, and ReadCard then fills the caller's byte
 * arrays natively.
 */
package com.taltarel.sdepend;

public class jobext {
	static {
        System.loadLibrary("sdepend"); 
    }

	// 读社保卡：成功返回true，失败返回false并在errmsg中给出GBK编码的错误信息
	public native boolean ReadCard(byte[] dqbh00, byte[] cardno, byte[] sfzhao, byte[] xming0,
			byte[] xbie00, byte[] mzu000, byte[] csrq00, byte[] errmsg);
}
