/*
 * Starts the Titanium application in onCreate. The steps run in order: set the app info, install
 * an asset decrypter, register native module bootstraps on a V8 runtime, and start the Kroll
 * runtime with it. After postOnCreate, each module runs its startup hook where it has one, and its
 * metadata is recorded. The bootstraps are registered on the runtime object before it is passed to
 * KrollRuntime.init. verifyCustomModules has an empty body and does not call super.
 */
package com.midano.ndjy;

import com.midano.mobile.ndjy.AssetCryptImpl;
import com.zaltedor.baidu.push.ZaltedorBdBootstrap;
import com.zaltedor.baidu.push.ZaltedorBdModule;
import com.zaltedor.dialog.ZaltedorDialogBootstrap;
import com.zaltedor.dialog.ZaltedorDialogModule;
import com.zaltedor.ota.update.ZaltedorOtaUpdateBootstrap;
import com.zaltedor.ota.update.ZaltedorOtaUpdateModule;
import com.zaltedor.sst.driver.TimodulesstdriverBootstrap;
import com.zaltedor.sst.driver.TimodulesstdriverModule;
import com.zaltedor.weixin.ZaltedorWeixinBootstrap;
import com.zaltedor.weixin.ZaltedorWeixinModule;

import net.evdevik.tiws.TiwsBootstrap;

import org.appcelerator.kroll.KrollModule;
import org.appcelerator.kroll.KrollModuleInfo;
import org.appcelerator.kroll.KrollRuntime;
import org.appcelerator.kroll.runtime.v8.V8Runtime;
import org.appcelerator.kroll.util.KrollAssetHelper;
import org.appcelerator.titanium.TiApplication;
import org.appcelerator.titanium.TiRootActivity;

import ti.compression.CompressionBootstrap;
import ti.draggable.DraggableBootstrap;

public final class NdjyApplication extends TiApplication
{
    private static final String TAG = "NdjyApplication";

    @Override
    public void onCreate() {
        // Runs the base application setup before the fields below are assigned.
        super.onCreate();

        // appInfo is set before postAppInfo, so that call sees the Ndjy metadata.
        appInfo = new NdjyAppInfo(this);
        postAppInfo();

         // Installed before the runtime is initialised, so assets read through KrollAssetHelper
         // from here on go through AssetCryptImpl.
         KrollAssetHelper.setAssetCrypt(new AssetCryptImpl());

        // Register the native modules' bootstraps with the V8 runtime
        V8Runtime v8Runtime = new V8Runtime();

		  // Each id maps a JavaScript module name to its bootstrap class. The same eight ids get
		  // metadata entries further down.
		  v8Runtime.addExternalModule("com.zaltedor.ota.update", ZaltedorOtaUpdateBootstrap.class );
		  v8Runtime.addExternalModule("ti.compression", CompressionBootstrap.class );
		  v8Runtime.addExternalModule("com.zaltedor.dialog", ZaltedorDialogBootstrap.class );
		  v8Runtime.addExternalModule("com.zaltedor.weixin", ZaltedorWeixinBootstrap.class );
		  v8Runtime.addExternalModule("com.zaltedor.baidu.push", ZaltedorBdBootstrap.class );
		  v8Runtime.addExternalModule("ti.draggable", DraggableBootstrap.class );
		  v8Runtime.addExternalModule("com.zaltedor.sst.driver", TimodulesstdriverBootstrap.class );
		  v8Runtime.addExternalModule("net.evdevik.tiws", TiwsBootstrap.class );

        // Starts the Kroll runtime on the V8 engine, which carries the eight registrations above.
        KrollRuntime.init(this, v8Runtime);

        // Assigned before postOnCreate, like appInfo above.
        stylesheet = new ApplicationStylesheet();

        postOnCreate();

		  // Modules with an onAppCreate hook have it called with this application just before
		  // their metadata is added. Compression, draggable and tiws get no such call here.
		  ZaltedorOtaUpdateModule.onAppCreate(this);

		  // module zaltedor_ota_update
		  KrollModule.addCustomModuleInfo(new KrollModuleInfo("zaltedor_ota_update", "com.zaltedor.ota.update",
				"0c62706f-e9fa-420f-9577-89f46a0cdb8b", "0.4", "zaltedor_ota_update", "Your Name",
				"Specify your license", "Copyright (c) 2015 by Your Company"));

		  // module compression
		  KrollModule.addCustomModuleInfo(new KrollModuleInfo("compression", "ti.compression",
				"c129f5f7-ace8-4cca-be47-b226f8b29f78", "2.0.3", "Lets you zip and unzip files.", "Alex Moreno",
				"Apache License, Version 2.0", "Copyright (c) 2010-2013 by Appcelerator, Inc."));

		  ZaltedorDialogModule.onAppCreate(this);

		  // module zaltedor_dialog
		  KrollModule.addCustomModuleInfo(new KrollModuleInfo("zaltedor_dialog", "com.zaltedor.dialog",
				"945309cb-74f6-4513-a61a-c08c0a9d7ee6", "0.2", "My module", "Your Name", "Specify your license",
				"Copyright (c) 2015 by Your Company"));

		  ZaltedorWeixinModule.onAppCreate(this);

		  // module zaltedor_weixin
		  KrollModule.addCustomModuleInfo(new KrollModuleInfo("zaltedor_weixin", "com.zaltedor.weixin",
				"c4dff5e1-e885-48f2-9220-87d02ca3c9c7", "0.2", "zaltedor_weixin", "Your Name", "Specify your license",
				"Copyright (c) 2014 by Your Company"));

		  // Registered under the id com.zaltedor.baidu.push, but its metadata names it
		  // zaltedor_bd.
		  ZaltedorBdModule.onAppCreate(this);

		  // module zaltedor_bd
		  KrollModule.addCustomModuleInfo(new KrollModuleInfo("zaltedor_bd", "com.zaltedor.baidu.push",
				"d8c3e032-9c1d-4270-bcea-07daa979ff17", "2.0.0", "zaltedor_bd", "Your Name", "Specify your license",
				"Copyright (c) 2015 by Your Company"));

		  // module draggable
		  KrollModule.addCustomModuleInfo(new KrollModuleInfo("draggable", "ti.draggable",
				"b548a1e9-dbc1-48e9-ab85-caaa914fc0ea", "2.0.4", "Ti.Draggable", "Sam Carter", "GPLv3",
				"Copyright (c) 2013 Sam Carter"));

		  TimodulesstdriverModule.onAppCreate(this);

		  // module ZalteDorSSTDriver
		  KrollModule.addCustomModuleInfo(new KrollModuleInfo("ZalteDorSSTDriver", "com.zaltedor.sst.driver",
				"d71011f9-2af8-4384-949d-c165693c73a2", "0.4", "dev@mail.example", "dev@mail.example",
				"dev@mail.example", "dev@mail.example"));

		  // module tiws
		  KrollModule.addCustomModuleInfo(new KrollModuleInfo("tiws", "net.evdevik.tiws",
				"bdcab75e-de6f-44b6-8b01-00a1c80d04e7", "0.1", "TiWS", "Chris Vale", "Apache License, Version 2.0",
				"Copyright (c) 2012 by Chris Vale <chris@mail.example>"));

    }
    
    /**
     * The empty body replaces the base check, so no custom module verification runs when the root
     * activity starts.
     */
    @Override
    public void verifyCustomModules(TiRootActivity rootActivity) {
    }

}
