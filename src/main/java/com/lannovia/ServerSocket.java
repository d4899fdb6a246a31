package com.lannovia;

import java.text.SimpleDateFormat;

public class ServerSocket extends BaseSocket {
	

	 
	 // Returns 1 if the result XML is valid, 0 if it is not, -2 on any error
	 public int process(String functionid){ 
		 long start = System.currentTimeMillis();
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 int rtn=0;
		try {
			String sendXML = this.getRequestXML(functionid);
			String recvXML = this.getResultXML(functionid, sendXML);
			 if (this.IsValidRequestXML(recvXML)) {
				 rtn= 1;
			} else {
				rtn=0;
			}
		  
		} catch (Exception e) {
			 rtn= -2; 
		} finally {
			long end = System.currentTimeMillis();
		}
		 
		return rtn;
	 }

	 
	 
}
