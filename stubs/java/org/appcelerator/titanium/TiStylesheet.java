// Stand-in for the Titanium SDK: the app's compiled stylesheet.
package org.appcelerator.titanium;

public class TiStylesheet {
}
