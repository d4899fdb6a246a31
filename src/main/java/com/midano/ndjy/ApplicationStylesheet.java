/*
 * Empty TiStylesheet subclass that NdjyApplication installs as its stylesheet.
 */
package com.midano.ndjy;

import org.appcelerator.titanium.TiStylesheet;

public final class ApplicationStylesheet extends TiStylesheet
{
}
