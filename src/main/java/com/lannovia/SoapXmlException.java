/*
 * Checked exception that carries a wrapped cause, a message, or both, keeping any given text in
 * the package-visible errMsg field.
 */
package com.lannovia;

public class SoapXmlException extends Exception {

	
	String errMsg=null;
	public SoapXmlException(Exception e) {
		super(e);
	}

	public SoapXmlException(String errMsg) {
		super(errMsg);
		this.errMsg=errMsg;
	}
	
	/**
	 * Only the cause reaches super, so getMessage reflects the cause while errMsg holds this text.
	 */
	public SoapXmlException(String errMsg,Exception e) {
		super(e);
		this.errMsg=errMsg;
	}

}
