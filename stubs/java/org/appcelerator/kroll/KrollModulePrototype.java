// Stand-in for the Titanium SDK's Rhino glue: the prototype of module objects.
package org.appcelerator.kroll;

public class KrollModulePrototype extends KrollProxyPrototype {
    private static KrollModulePrototype modulePrototype = new KrollModulePrototype();

    protected boolean isModule;

    public static KrollModulePrototype getProxyPrototype() {
        return modulePrototype;
    }
}
