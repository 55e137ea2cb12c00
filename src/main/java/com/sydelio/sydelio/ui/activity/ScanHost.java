package com.sydelio.sydelio.ui.activity;

import android.content.Context;
import android.os.Handler;

/**
 * Gives decoding code access to its host's contexts, handler and preview image format.
 */
public interface ScanHost {
	
	Context getAppContext();
	Context getContext();
	
	Handler getHandler();
	
	int getPreviewFormat();
}
