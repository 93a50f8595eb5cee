/*
 * Creates an application context that, after construction, loads the named XML file, with an
 * AssetManager-backed resource manager set as the inherited one.
 */
package org.springframework.context.support;

import android.content.res.AssetManager;

import com.renmezo.android.util.AndroidResourceManager;
import com.renmezo.springframework.context.support.ClassPathXmlApplicationContext;

public class AndroidClassPathXmlApplicationContext extends ClassPathXmlApplicationContext {
	
	public AndroidClassPathXmlApplicationContext(String strXMLName,AssetManager assetManager){
		super();
		AndroidResourceManager arm = new AndroidResourceManager();
		arm.setAssetManager(assetManager);
		// Assigned after super() and before load() so the asset-backed manager is already set when
		// loading begins.
		_resourceManager = arm;
		load(strXMLName);
	}
	

}
