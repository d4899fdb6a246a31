/*
 * Exposes card-reader device queries and a gateway request client to script code by forwarding
 * calls to two static objects. onAppCreate must run first, because it creates the shared
 * SSTDeviceDriver and ServerSocket. The device getters and socket instance methods dereference
 * those fields, so calling them earlier throws a NullPointerException. Because both fields are
 * static, every module instance shares one driver and one socket, including the parameters and
 * result-set position held there.
 */
package com.zaltedor.sst.driver;

import com.lannovia.ServerSocket;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.titanium.TiApplication;

public class TimodulesstdriverModule extends KrollModule {
	// Standard Debugging variables
	private static final String TAG = "TimodulesstdriverModule";
	/**
	 * This is assigned only in onAppCreate and stays null until then, like socket below.
	 */
	private static  SSTDeviceDriver driver;
	private static ServerSocket socket;

	/**
	 * onAppCreate
	 *
	 * @param app Titanium Application
	 */
	public static void onAppCreate(TiApplication app) {
		Log.d(TAG, "inside onAppCreate");
		driver = new SSTDeviceDriver();
		
		socket = new ServerSocket()	;
	}

	public String example() {
		Log.d(TAG, "example called");
		return "hello world";
	}

	public String getVCStatus() {
		return driver.getVCStatus();
	}
	
	public String getVCAppVersion() {
		return driver.getVCAppVersion();
	}
	
	public String getVCExtern() {
		return driver.getVCExtern();
	}
	
	public String beep() {
		return driver.beep();
	}
	
	public String getVCErrorMessage() {
		return driver.getVCErrorMessage();
	}
	
	public String getSLE4442Info() {
		return driver.getSLE4442Info();
	}
	
	public String getSLE4428Info() {
		return driver.getSLE4428Info();
	}
	
	public String getCPUInfo() {
		return driver.getCPUInfo();
	}
	
	public String getMagCardAll() {
		return driver.getMagCardAll();
	}
	
	public String getMagCardInfo() {
		return driver.getMagCardInfo();
	}

	public String getPassword() {
		return driver.getPassword();
	}
	
	public String getDeviceSerial() {
		return driver.getDeviceSerial();
	}

	public String getDeviceParam() {
		return driver.getDeviceParam();
	}
	
	public String readSICard() {
		return driver.readSICard();
	}
	
	public void setIDCardPort(int idCardPort) {
		// This writes a static field on the driver class, not the driver instance. The port
		// therefore applies to every caller and can be set before onAppCreate runs.
		SSTDeviceDriver.IDCardPort = idCardPort;
	}
	
	public String readIDCard() {
		return driver.readIDCard();
	}

	/**
	 * 初始化返回格式
	 */
	public void init() {
		socket.Init();
	}

	/**
	 * 设置HTTP请求短连接中间件配置信息
	 *
	 * @param a_strGatewayURL
	 *            中间件地址
	 * @param a_iGatewayPort
	 *            中间件端口
	 * @param a_strServletName
	 *            短连接服务名
	 */

	public void initConfigRequest(String a_strGatewayURL, int a_iGatewayPort, String a_strServletName) {
		// This is a static call on ServerSocket that does not use the socket field, so it works
		// even before onAppCreate. The same holds for initConfigLocal.
		ServerSocket.initConfigRequest(a_strGatewayURL, a_iGatewayPort, a_strServletName);
	}

	/**
	 * 设置参数
	 *
	 * @param VGUID
	 * @param strArea
	 */

	public void initConfigLocal(String VGUID, String strArea) {
		ServerSocket.initConfigLocal(VGUID, strArea);
	}

	/**
	 * 添加服务参数
	 *
	 * @param paramName
	 *            参数名称
	 * @param paramVal
	 *            参数值
	 */
	public void putPara(String paramName, String paramVal) {
		// This goes to the single static socket, so parameters put by any module instance land in
		// the same object.
		socket.putPara(paramName, paramVal);
	}

	/**
	 * 获取指定服务参数
	 *
	 * @param paramName
	 *            参数名称
	 * @return 服务调用成功返回指定流水窗口中的指定数据项值，服务调用失败返回""。
	 */
	public String getParaByName(String paramName) {
		return socket.getParaByName(paramName);
	}

	/**
	 * 获取服务失败时中间件返回的错误消息
	 *
	 * @return 服务调用失败可以通过该方法获取中间件返回的错误消息
	 */
	public String getErrMsg() {
		return socket.getErrMsg();
	}

	/**
	 * 设置当前结果集
	 *
	 * @param strResultName
	 *            参数名称
	 * @return 服务调用成功返回参数解析结果集个数，失败返回-1。
	 */
	public int toResultSetName(String strResultName) {
		return socket.toResultSetName(strResultName);
	}

	/**
	 * 当前结果集索引移至下一条记录
	 *
	 * @return 服务调用成功返回0 ，失败返回-1。
	 */
	public int nextRow() {
		// This moves within whichever result set toResultSetName last selected on the shared
		// socket. prevRow and getColData depend on the same selection.
		return socket.nextRow();
	}

	/**
	 * 当前结果集索引移至上一条记录
	 *
	 * @return 服务调用成功返回0，失败返回-1。
	 */
	public int prevRow() {
		return socket.prevRow();
	}

	/**
	 * 获取当前结果集中的字段值
	 *
	 * @param strResultName
	 *            参数名称
	 * @return 服务调用成功返回指定流水窗口中的指定数据项值，失败返回""。
	 */
	public String getColData(String strResultName) {
		return socket.getColData(strResultName);
	}

	/**
	 * 服务调用
	 *
	 * @param a_strInParams
	 *            服务编号
	 * @return 服务调用成功返回0，失败返回-1。
	 */
	public int process(String a_strInParams) {
		return socket.process(a_strInParams);

	}

	/**
	 * 设置短连接超时时间
	 *
	 * @param a_nMinutes
	 *            短连接超时时间
	 */
	public void setTimeout(int a_nMinutes) {
		// The value reaches the shared socket as given, with no range check here, so zero or
		// negative minutes pass through unchanged.
		socket.setTimeout(a_nMinutes);
	}


}
