/*
 * Builds a GBK SOAP request from shared gateway and terminal settings plus per-instance
 * parameters, posts it gzip-wrapped over a short HTTP connection, and parses the reply into output
 * parameters and named row sets. The static settings come from initConfigRequest and
 * initConfigLocal and are shared by every instance. Each call then runs Init, putPara,
 * getRequestXML, getResultXML and IsValidRequestXML in that order. After a successful parse,
 * getParaByName reads outputs, and toResultSetName, nextRow, prevRow and getColData walk one row
 * set through a single cursor.
 */
package com.lannovia;

import com.util.GzipUtils;
import com.util.MyUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 社保中间件短连接客户端：组织请求报文(GBK SOAP)，经GzipUtils压缩后以HTTP发送，解析返回报文
 */
public class BaseSocket {
	private static final String NS = "http://www.molss.gov.cn/";

	// 中间件配置
	protected static String gatewayURL;
	/**
	 * servletName, leading slash included, becomes the URL path directly after the port.
	 */
	protected static int gatewayPort;
	protected static String servletName;
	// 终端号、地区编号
	protected static String VGUID;
	protected static String area;

	// 短连接超时时间(分钟)
	private int timeout = 1;
	/**
	 * Parameters go into the request in putPara order; putting a name again replaces its value but
	 * keeps its first position.
	 */
	private final Map<String, String> paras = new LinkedHashMap<String, String>();
	private final Map<String, String> outParas = new HashMap<String, String>();
	private final Map<String, List<Map<String, String>>> resultSets = new HashMap<String, List<Map<String, String>>>();
	private List<Map<String, String>> resultSet;
	private int row;
	private String errMsg = "";

	public static void initConfigRequest(String a_strGatewayURL, int a_iGatewayPort, String a_strServletName) {
		gatewayURL = a_strGatewayURL;
		gatewayPort = a_iGatewayPort;
		servletName = a_strServletName;
	}

	public static void initConfigLocal(String a_VGUID, String a_strArea) {
		VGUID = a_VGUID;
		area = a_strArea;
	}

	/**
	 * 清空参数及上次结果
	 */
	public void Init() {
		paras.clear();
		outParas.clear();
		resultSets.clear();
		resultSet = null;
		row = 0;
		errMsg = "";
	}

	public void putPara(String paramName, String paramVal) {
		paras.put(paramName, MyUtil.stringToString(paramVal));
	}

	public void setTimeout(int a_nMinutes) {
		timeout = a_nMinutes;
	}

	public String getRequestXML(String functionid) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GBK\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" soap:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
		sb.append("<soap:Header><in:system xmlns:in=\"" + NS + "\">");
		sb.append("<para usr=\"" + MyUtil.stringToString(VGUID) + "\"/>");
		sb.append("<para disid=\"" + MyUtil.stringToString(area) + "\"/>");
		sb.append("<para funid=\"" + functionid + "\"/>");
		sb.append("</in:system></soap:Header>");
		sb.append("<soap:Body><in:business xmlns:in=\"" + NS + "\">");
		// & is escaped first so that the entities added after it are not escaped twice: a&<b
		// becomes a&amp;&lt;b.
		for (Map.Entry<String, String> para : paras.entrySet()) {
			sb.append("<para " + para.getKey() + "=\"" + para.getValue().replace("&", "&amp;").replace("<", "&lt;")
					.replace(">", "&gt;").replace("\"", "&quot;") + "\"/>");
		}
		sb.append("</in:business></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	public String getResultXML(String functionid, String xml) throws SoapXmlException {
		HttpURLConnection conn = null;
		try {
			URL url = new URL("http://" + gatewayURL + ":" + gatewayPort + servletName);
			conn = (HttpURLConnection) url.openConnection();
			// timeout is in minutes, so the default 1 gives 60000 ms for both the connect timeout
			// and the read timeout.
			conn.setConnectTimeout(timeout * 60000);
			conn.setReadTimeout(timeout * 60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream os = conn.getOutputStream();
			os.write(GzipUtils.writeCompressObject(xml));
			os.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new SoapXmlException(functionid + ": HTTP " + conn.getResponseCode());
			}
			// The body is buffered whole because readCompressObject takes a complete byte array;
			// it gives null when the payload is not a String.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			is.close();
			String reply = GzipUtils.readCompressObject(baos.toByteArray());
			if (reply == null) {
				throw new SoapXmlException(functionid + ": unreadable reply");
			}
			return reply;
		} catch (SoapXmlException e) {
			throw e;
		} catch (Exception e) {
			throw new SoapXmlException(functionid + ": " + e.getMessage(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 返回报文头中result为0时成功：保存输出参数和结果集；否则保存错误信息
	 */
	public boolean IsValidRequestXML(String xml) {
		// Earlier results are dropped first, so a rejected or unparsable reply never leaves values
		// from a previous call readable.
		outParas.clear();
		resultSets.clear();
		resultSet = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
			// All para elements under the header merge into one map, and later duplicates win. A
			// reply without the system element makes item(0) null and ends in the catch as a parse
			// error.
			Map<String, String> header = attributes(((Element) doc.getElementsByTagNameNS(NS, "system").item(0))
					.getElementsByTagName("para"));
			// Only a result attribute exactly equal to 0 counts as success; a missing result
			// attribute fails.
			if (!"0".equals(header.get("result"))) {
				errMsg = MyUtil.dealErrMessage(MyUtil.stringToString(header.get("err_msg")));
				return false;
			}
			Element business = (Element) doc.getElementsByTagNameNS(NS, "business").item(0);
			NodeList children = business.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				if (!(children.item(i) instanceof Element)) {
					continue;
				}
				Element child = (Element) children.item(i);
				if ("para".equals(child.getTagName())) {
					outParas.putAll(attributes(child));
				} else if ("paralist".equals(child.getTagName())) {
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					// Rows are matched at any depth under the paralist; a later paralist with the
					// same name replaces an earlier one.
					NodeList rowNodes = child.getElementsByTagName("row");
					for (int j = 0; j < rowNodes.getLength(); j++) {
						rows.add(attributes((Element) rowNodes.item(j)));
					}
					resultSets.put(child.getAttribute("name"), rows);
				}
			}
			errMsg = "";
			return true;
		} catch (Exception e) {
			errMsg = "返回报文解析错误:" + e.getMessage();
			return false;
		}
	}

	private static Map<String, String> attributes(NodeList elements) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < elements.getLength(); i++) {
			values.putAll(attributes((Element) elements.item(i)));
		}
		return values;
	}

	private static Map<String, String> attributes(Element element) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			values.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		return values;
	}

	public String getParaByName(String paramName) {
		return MyUtil.Null2BlankAndTrim(outParas.get(paramName));
	}

	public String getErrMsg() {
		return errMsg;
	}

	/**
	 * Returns the row count, or -1 for an unknown name, which also leaves no set selected.
	 */
	public int toResultSetName(String strResultName) {
		resultSet = resultSets.get(strResultName);
		row = 0;
		return resultSet == null ? -1 : resultSet.size();
	}

	public int nextRow() {
		// With 3 rows the cursor goes 0, 1, 2; the next call returns -1 and leaves the cursor at
		// 2.
		if (resultSet == null || row + 1 >= resultSet.size()) {
			return -1;
		}
		row++;
		return 0;
	}

	public int prevRow() {
		if (resultSet == null || row <= 0) {
			return -1;
		}
		row--;
		return 0;
	}

	public String getColData(String strResultName) {
		// An unknown or empty set gives an empty string; with zero rows, row 0 is already out of
		// range.
		if (resultSet == null || row >= resultSet.size()) {
			return "";
		}
		return MyUtil.stringToString(resultSet.get(row).get(strResultName));
	}
}
