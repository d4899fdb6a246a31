/*
 * Wraps a native serial port library behind an object holding an int handle. The constructor
 * obtains the handle from serial_init, and each public method passes it to the matching native
 * call. The expected order is construct, open a port by name, set line parameters, read or write
 * blocks, then close. The handle itself is released only by serial_deinit in finalize.
 */
package com.taltarel.sdepend;

public class serialport {
	private native int  serial_init  ();
    private native void  serial_deinit  (int context);
    private native boolean  serial_open  (int context, String portName);
    private native void  serial_close  (int context);
    private native void  serial_setBaudRate (int context, int baudRate);
    private native void  serial_setDataBits (int context, int dataBits);
    private native void  serial_setParity  (int context, int parity);
    private native void  serial_setStopBits (int context, int stopBits);
    private native void  serial_setFlowControl (int context, int flowControl);
    private native int  serial_readBlock  (int context, byte[] bindata,int maxlen);
    private native int  serial_writeBlock  (int context, byte[] bindata,int writelen);
  
    static {   	
        // Loads the native library when the class is first initialised; if the library cannot be
        // found, that initialisation throws UnsatisfiedLinkError.
        System.loadLibrary("sdepend"); 
    }
    
    // Handle of the native port context
    private int mNativePort;
    
    public serialport() {
        // Every later call is made against this handle.
        mNativePort = serial_init();
    }
    
    public   void close(){
    	// Only closes the port; the handle stays allocated until finalize.
    	serial_close(mNativePort);
    }
    
    /**
     * Releases the native handle when the object is collected, and super.finalize still runs if
     * serial_deinit throws.
     */
    protected   void finalize(){
    	try {
    		 serial_deinit(mNativePort);
    	} finally {
            try {
             	super.finalize();
             } catch (Throwable t) {
            	        t.printStackTrace();
             } 	
        }         
    }
    
    public   boolean open(String portName){
    	// The result of the native open is returned unchanged.
    	return serial_open( mNativePort,  portName);
    }
    
    public   int readBlock(byte[] bindata,int maxlen){
    	// The native result is returned unchanged; maxlen is passed through along with the buffer.
    	return serial_readBlock( mNativePort,  bindata, maxlen);
    }
    
    public void setBaudRate(int baudRate) {
    	serial_setBaudRate(mNativePort,baudRate);
    }
    
    public void setDataBits(int dataBits) {
    	serial_setDataBits( mNativePort,dataBits);
    }

    public void setParity(int parity) {
    	serial_setParity( mNativePort,parity);
    }

    public void setStopBits(int stopBits) {
    	serial_setStopBits( mNativePort,stopBits);
    }

    public void setFlowControl(int flowControl) {
    	serial_setFlowControl( mNativePort,flowControl);
    }


	public int writeBlock(byte[] binTest,int writelen) {
		// writelen is passed through to native code along with the buffer, and the native int
		// result is returned unchanged.
		return serial_writeBlock( mNativePort, binTest,  writelen);
	}

}
