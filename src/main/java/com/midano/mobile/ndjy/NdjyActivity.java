package com.midano.mobile.ndjy;

import org.appcelerator.titanium.TiRootActivity;

public final class NdjyActivity extends TiRootActivity
{
    // A class that extends TiRootActivity takes on all of the default
    // functionality of a normal Titanium application.
}
