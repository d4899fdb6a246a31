/*
 * A single-constant enum whose toString returns the message text given to its constructor.
 */
package com.zaltedor.sst.driver;

public enum SSTEnum {
	
	PORT_OPENED("端口已打开");
	private String msg;
	
	private SSTEnum(String msg) {
		this.msg = msg;
	}
	
	@Override
	public String toString() {
		return msg;
	}
}
