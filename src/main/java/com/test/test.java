/*
 * Sends one request through a ServerSocket client: it sets local and request config, adds query
 * parameters, then prints column aac003 only when both process and toResultSetName return 1.
 */
package com.test;

import com.lannovia.ServerSocket;

public class test {
	public static void main(String args[]) {
		ServerSocket soap = new ServerSocket();
		soap.initConfigLocal("153501035428", "110000");
		// The gateway host and port can be overridden by the sst.gateway and sst.port system
		// properties, otherwise these defaults apply.
		soap.initConfigRequest(System.getProperty("sst.gateway", "192.168.15.80"), Integer.getInteger("sst.port", 4242), "/sst/MainServlet");
		soap.putPara("aac001", "");
		soap.putPara("aac002", "110101199001010000");
		soap.putPara("type", "0101");
		soap.putPara("rows", "10");
		soap.putPara("cpage", "1");
		int status = soap.process("SI.01.01.01");
		if (status == 1) {
			int n = soap.toResultSetName("retrieve");
			if (n == 1) {
				System.out.println(soap.getColData("aac003"));
			}
		}
	}
}
