/*
 * Rhino prototype that exposes the tiws module to JavaScript as a method createWS and a property
 * WS, both backed by the WSProxy binding. findPrototypeId and findInstanceIdInfo map a name to a
 * numeric id. The Rhino id machinery then uses initPrototypeId to define the methods, sends calls
 * to execIdCall, and sends property reads and writes to getInstanceIdValue and setInstanceIdValue.
 * The first instance of this exact class is kept as a static singleton. getPrototype uses it to
 * chain other instances to the singleton and the singleton to the generic module prototype;
 * dispose clears it.
 */
package net.evdevik.tiws;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.KrollGeneratedBindings;
import org.appcelerator.kroll.runtime.rhino.ProxyFactory;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class TiwsModulePrototype extends KrollModulePrototype {
	private static TiwsModulePrototype tiwsModulePrototype;
	private static final String TAG = "TiwsModulePrototype";
	private static final String CLASS_TAG = "TiwsModule";

	private static final boolean DBG = TiConfig.LOGD;
	/**
	 * Builds the Java-side TiwsModule for this Rhino object, passing the script arguments and the
	 * creation URL through.
	 */
	protected KrollProxySupport createProxy(String creationUrl, Object[] args) {
		return KrollProxy.createProxy(net.evdevik.tiws.TiwsModule.class,
			this.getRhinoObject(), args, creationUrl);
	}
	// methods
	private static final int Id_constructor               =  1;
	private static final int Id_createWS                  =  2;
	/**
	 * Must equal the highest method id so that both constructor and createWS get a slot.
	 */
	public static final int MAX_PROTOTYPE_ID = 2;
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	protected int findPrototypeId(String s) {
		int id=0;
		String X=null;
		L0:
		{
			id = 0; X = null;
			// The lookup is by length only: length 8 or 11 proposes one candidate name, which the
			// check below confirms with a full comparison. For example "createWX" has length 8,
			// gets the candidate createWS, fails equals and yields 0.
			int s_length = s.length();
			if (s_length==8) {
				X="createWS";id=Id_createWS;
			}
			else if (s_length==11) {
				X="constructor";id=Id_constructor;
			}
		}
		// X!=s is a quick identity test before equals; any other length leaves X null and id 0,
		// meaning not found.
		if (X!=null && X!=s && !X.equals(s)) id = 0;
		return id;
	}

	protected void initPrototypeId(int id) {
		String s;
		int arity;
		switch (id) {
			// Arity is the length JavaScript reports for the function; execIdCall passes the whole
			// args array on regardless.
			case Id_constructor:       arity=0; s="constructor";       break;
			case Id_createWS:          arity=1; s="createWS";          break;
			// Ids outside this class belong to KrollModulePrototype, so they are handed up and
			// nothing is defined here.
			default:             super.initPrototypeId(id);
			return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}


	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope,
		Scriptable thisObj, Object[] args) {
		// Functions defined by the parent carry a different tag and are executed by the parent.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		while (thisObj != null && !(thisObj instanceof TiwsModulePrototype)) thisObj = thisObj.getPrototype();
		TiwsModulePrototype realThis = (TiwsModulePrototype)thisObj;
		int id= f.methodId();
		switch (id) {
			case Id_constructor: return jsConstructor(scope, args);
			// createWS builds a new WSProxy object through the factory by its class name, passing
			// the script arguments unchanged.
			case Id_createWS: return ProxyFactory.createRhinoProxy(cx, scope, "net.evdevik.tiws.WSProxy", args);
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	/**
	 * Offset for instance ids; with 0, Id_WS is used unchanged in the lookups below.
	 */
	private static final int ISTART = 0;
	// properties
	private static final int
		Id_WS                                       = 1;
	public static final int
		MAX_INSTANCE_ID = 1;
	protected int getMaxInstanceId() {
		return MAX_INSTANCE_ID;
	}
	protected int findInstanceIdInfo(String s) {
		int id=0;
		String X=null;
		int c;
		L:
		{
			L0:
			{
				// Only the exact two-character name "WS" matches; any other string breaks out of L
				// with id 0.
				if (s.length()==2) { c=s.charAt(0);
					if (c=='W') { c=s.charAt(1);
						if (c=='S') { id=Id_WS; break L0; }
					}
				}
				break L;
			}
			if (X!=null && X!=s && !X.equals(s)) id = 0;
		}
		// In Rhino the attribute value 4 is ScriptableObject.PERMANENT, so WS cannot be deleted. A
		// result of 0 tells Rhino the name is not an instance property.
		return id == 0 ? 0 : instanceIdInfo(4, ISTART + id);
	}

	protected String getInstanceIdName(int id) {
		switch (id - ISTART) {
			case Id_WS: return "WS";
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	protected Object getInstanceIdValue(int id, Scriptable start) {
		int id1 = id - ISTART;
		TiwsModulePrototype protoObj = this;
		while (start != null && !(start instanceof TiwsModulePrototype)) start = start.getPrototype();
		if (start instanceof TiwsModulePrototype) protoObj = (TiwsModulePrototype)start;
		switch (id1) {
			case Id_WS:
				Context cx;
				Scriptable globalScope;
				// The WS binding is created on first read and cached in API_WS, so later reads
				// return the same object.
				if (protoObj.API_WS == null) {
					// Uses the Context bound to the current thread and the runtime's global scope,
					// not the scope of the caller.
					cx = org.mozilla.javascript.Context.getCurrentContext();
					globalScope = org.appcelerator.kroll.runtime.rhino.RhinoRuntime.getGlobalScope();
					protoObj.API_WS = org.appcelerator.kroll.runtime.rhino.KrollBindings.getProxyBinding(cx, globalScope, 
						"net.evdevik.tiws.WSProxy",
						net.evdevik.tiws.WSProxyPrototype.class);
				}
			return protoObj.API_WS;
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	protected void setInstanceIdValue(int id, Scriptable start, Object value) {
		int id1 = id - ISTART;
		// Keeps the receiver before start is walked up the chain, because a value that is not a
		// Proxy is defined on it.
		Scriptable origin = start;
		TiwsModulePrototype protoObj = this;
		while (start != null && !(start instanceof TiwsModulePrototype)) start = start.getPrototype();
		if (start instanceof TiwsModulePrototype) protoObj = (TiwsModulePrototype)start;
		switch (id1) {
			case Id_WS:
				// Assigning a Kroll Proxy replaces the cached binding. Any other value becomes an
				// own property WS on the original receiver and leaves the cached binding as it
				// was.
				if (value instanceof org.appcelerator.kroll.runtime.rhino.Proxy) {
					protoObj.API_WS = value;
				} else {
					defineProperty(origin, "WS", value, ScriptableObject.EMPTY);
				}
			return;
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}
	/**
	 * Cache for the WS binding, filled on the first read in getInstanceIdValue or by assigning a
	 * Proxy.
	 */
	private Object API_WS = null;

	// Publish "super" prototype to rhino VM, make calls from concrete to generic
	public Scriptable getPrototype() {
		// Other instances resolve createWS and WS through the singleton. After dispose the
		// singleton is null, so non-singleton instances then get null here.
		if (this == tiwsModulePrototype) {
			return KrollModulePrototype.getProxyPrototype();
		} else {
			return net.evdevik.tiws.TiwsModulePrototype.tiwsModulePrototype;
		}
	}

	// Dispose of prototype, remove reference to singleton
	public static void dispose() {
		if (DBG) {
			Log.d(TAG, "dispose()");
		}
		// Only the static reference is cleared; the next instance of this exact class becomes the
		// new singleton.
		tiwsModulePrototype = null;
	}

	// Return the singleton prototype object
	public static net.evdevik.tiws.TiwsModulePrototype getProxyPrototype() {
		return tiwsModulePrototype;
	}

	// Return class name for rhino infrastructure
	public String getClassName(){
		return CLASS_TAG;
	}

	public TiwsModulePrototype() {

		// Only register the singleton once, and only for this exact class
		if (tiwsModulePrototype == null
			&& this.getClass().equals(net.evdevik.tiws.TiwsModulePrototype.class)) {
			tiwsModulePrototype = this;
			KrollGeneratedBindings.registerUsedPrototypeClass(this.getClass());
		}

		// Set on every instance, whether or not it became the singleton.
		isModule = true;
	}

	// Return the class object of the parent rhino object
	protected Class<? extends org.appcelerator.kroll.runtime.rhino.Proxy> getParent(){
		return KrollModulePrototype.class;
	}
}
