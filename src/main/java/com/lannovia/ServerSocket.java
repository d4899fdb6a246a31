package com.lannovia;

public class ServerSocket extends BaseSocket {
	

	 
	 // Returns 1 if the result XML is valid, 0 if it is not, -2 on any error
	 public int process(String functionid){ 
		 int rtn=0;
		try {
			String sendXML = this.getRequestXML(functionid);
			// The XML built for functionid is what gets sent; an exception from either call yields
			// -2.
			String recvXML = this.getResultXML(functionid, sendXML);
			 if (this.IsValidRequestXML(recvXML)) {
				 rtn= 1;
			} else {
				rtn=0;
			}
		  
		} catch (Exception e) {
			 rtn= -2; 
		}
		 
		return rtn;
	 }

	 
	 
}
