/*
 * Rhino prototype for WS objects that exposes open, send and close and forwards each call to the
 * WSProxy held by the receiving Rhino proxy. findPrototypeId maps a name to a method id and
 * initPrototypeId defines the function with its arity. execIdCall then dispatches by id to the
 * Java method, which checks arguments, converts the first argument to a string and calls the
 * proxy. Errors in those methods are rethrown as script runtime exceptions. The first instance of
 * this exact class is kept as a static singleton, which getPrototype links to the generic
 * KrollProxyPrototype.
 */
package net.evdevik.tiws;

import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxyPrototype;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

public class WSProxyPrototype extends KrollProxyPrototype {
	private static WSProxyPrototype wSProxyPrototype;
	private static final String TAG = "WSProxyPrototype";
	private static final String CLASS_TAG = "WSProxy";

	private static final boolean DBG = TiConfig.LOGD;
	/**
	 * Creates the Java-side WSProxy for this Rhino object from the script arguments and the
	 * creation URL.
	 */
	protected KrollProxySupport createProxy(String creationUrl, Object[] args) {
		return KrollProxy.createProxy(net.evdevik.tiws.WSProxy.class,
			this.getRhinoObject(), args, creationUrl);
	}
	// methods
	private static final int Id_constructor               =  1,
		Id_open                     =  2,
		Id_send                     =  3,
		Id_close                    =  4;
	/**
	 * Highest method id; this prototype declares no instance properties.
	 */
	public static final int MAX_PROTOTYPE_ID = 4;
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	protected int findPrototypeId(String s) {
		int id=0;
		String X=null;
		int c;
		L0:
		{
			int s_length = s.length();
			// Two names share length 4, so the first character chooses between open and send;
			// length 5 can only be close and length 11 only constructor. For example "sent" has
			// length 4 and starts with s, so it gets the candidate send, fails the equals check
			// below and returns 0.
			if (s_length==4) { c=s.charAt(0);
				if (c=='o') {
					X="open";id=Id_open;
				}
				else if (c=='s') {
					X="send";id=Id_send;
				}
			}
			else if (s_length==5) {
				X="close";id=Id_close;
			}
			else if (s_length==11) {
				X="constructor";id=Id_constructor;
			}
		}
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		return id;
	}

	protected void initPrototypeId(int id) {
		String s;
		int arity;
		switch (id) {
			case Id_constructor:       arity=0; s="constructor";       break;
			// open and send are declared with one parameter and close with none; the argument
			// count itself is checked inside each method below.
			case Id_open:              arity=1; s="open";              break;
			case Id_send:              arity=1; s="send";              break;
			case Id_close:             arity=0; s="close";             break;
			default:                   super.initPrototypeId(id);
			return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}


	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope,
		Scriptable thisObj, Object[] args) {
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		while (thisObj != null && !(thisObj instanceof WSProxyPrototype)) thisObj = thisObj.getPrototype();
		WSProxyPrototype realThis = (WSProxyPrototype)thisObj;
		int id= f.methodId();
		switch (id) {
			case Id_constructor: return jsConstructor(scope, args);
			// The receiver has been walked up to the nearest WSProxyPrototype in its chain, and
			// each method returns undefined to JavaScript.
			case Id_open: { open(cx, thisObj, args);
			return Undefined.instance;
		}
			case Id_send: { send(cx, thisObj, args);
			return Undefined.instance;
		}
			case Id_close: { close(cx, thisObj, args);
			return Undefined.instance;
		}
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}
	public void open(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "open()");
		}
		try {
			// The receiver must be a Kroll Proxy wrapping a WSProxy; otherwise the cast throws
			// ClassCastException, which the catch turns into a script error.
			net.evdevik.tiws.WSProxy proxy = (net.evdevik.tiws.WSProxy)((org.appcelerator.kroll.runtime.rhino.Proxy)thisObj).getProxy();
			String arg1_title = null;
			// Fewer than one argument is rejected and extra arguments are ignored; ws.open() fails
			// with "Expected 1 but got 0".
			if (args.length < 1) {
				throw new IllegalArgumentException("open: Invalid number of arguments. Expected " + 1 + " but got " + args.length);
			}
			arg1_title = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			proxy.open( arg1_title);
		} catch(Throwable err) {
			// Every failure, including the argument check, reaches JavaScript as a script
			// exception rather than a raw Java error.
			Context.throwAsScriptRuntimeEx(err);
		}
	}

	public void send(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "send()");
		}
		try {
			net.evdevik.tiws.WSProxy proxy = (net.evdevik.tiws.WSProxy)((org.appcelerator.kroll.runtime.rhino.Proxy)thisObj).getProxy();
			String arg1_title = null;
			// Same one-argument rule as open; the converted string goes to WSProxy.send.
			if (args.length < 1) {
				throw new IllegalArgumentException("send: Invalid number of arguments. Expected " + 1 + " but got " + args.length);
			}
			arg1_title = TypeConverter.jsObjectToJavaString(args[0], thisObj);
			proxy.send( arg1_title);
		} catch(Throwable err) {
			Context.throwAsScriptRuntimeEx(err);
		}
	}

	public void close(Context cx, Scriptable thisObj, Object[] args) {
		if (DBG) {
			Log.d(TAG, "close()");
		}
		try {
			// Takes no arguments and ignores any that are given.
			net.evdevik.tiws.WSProxy proxy = (net.evdevik.tiws.WSProxy)((org.appcelerator.kroll.runtime.rhino.Proxy)thisObj).getProxy();
			proxy.close( );
		} catch(Throwable err) {
			Context.throwAsScriptRuntimeEx(err);
		}
	}

	// properties
	public static final int
		MAX_INSTANCE_ID = -1;
	/**
	 * -1 means no instance ids exist for this prototype.
	 */
	protected int getMaxInstanceId() {
		return MAX_INSTANCE_ID;
	}



	// Publish "super" prototype to rhino VM, make calls from concrete to generic
	public Scriptable getPrototype() {
		// Other instances find open, send and close through the singleton, and the singleton
		// reaches the generic proxy methods.
		if (this == wSProxyPrototype) {
			return KrollProxyPrototype.getProxyPrototype();
		} else {
			return net.evdevik.tiws.WSProxyPrototype.wSProxyPrototype;
		}
	}

	// Dispose of prototype, remove reference to singleton
	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		// After this call, getProxyPrototype returns null until a new instance registers.
		wSProxyPrototype = null;
	}

	// Return the singleton prototype object
	public static net.evdevik.tiws.WSProxyPrototype getProxyPrototype() {
		return wSProxyPrototype;
	}

	// Return class name for rhino infrastructure
	public String getClassName(){
		return CLASS_TAG;
	}

	public WSProxyPrototype() {

		// Only register the singleton once, and only for this exact class
		if (wSProxyPrototype != null) {
			// Once a singleton exists, every later instance returns here without registering.
			return;
		}

		if (this.getClass().equals(net.evdevik.tiws.WSProxyPrototype.class)) {
			wSProxyPrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
		}

	}

	// Return the class object of the parent rhino object
	protected Class<? extends org.appcelerator.kroll.runtime.rhino.Proxy> getParent(){
		return KrollProxyPrototype.class;
	}
}
