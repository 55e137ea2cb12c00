/*
 * Decodes one still bitmap for the debug screen. It starts its own DecodeThread and sends it the
 * bitmap as a decode_bmp message. The result comes back as a sydelio_report message, which is
 * handed to the activity for display. Construction turns DebugImageStore on, and each decode
 * empties its folder first.
 */
package com.sydelio.sydelio.ui.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.debug.DebugImageStore;
import com.sydelio.sydelio.decode.DecodeThread;
import com.sydelio.sydelio.model.Sydelio;

public class DebugHandler extends Handler {
	
	private final DebugActivity activity;
	private final DecodeThread decodeThread;
	private DebugState state;
	
	DebugHandler(final DebugActivity activity) {
		this.activity = activity;
		decodeThread = new DecodeThread(this.activity);
		decodeThread.start();
		state = DebugState.SUCCESS;
		DebugImageStore.enabled = true;
	}
	
	public void decodeBitmap(Bitmap bitmap) {
		DebugImageStore.clearDebugFolder();
		// If the decode thread has no handler yet, the bitmap is dropped, not queued.
		if(decodeThread.getHandler() != null) {
			Message.obtain(decodeThread.getHandler(), R.id.decode_bmp, bitmap).sendToTarget();
		}
	}
	
	public void quit() {
		// Ends the decode thread and its workers, so each closed debug screen frees its threads.
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
	}
	
	@Override
	public void handleMessage(Message message) {

		switch (message.what) {
				
			case R.id.sydelio_report:
				final Sydelio sydelio = (Sydelio) message.obj;
				activity.showDetectionResult(sydelio);
				break;
			case R.id.restart_preview:
				state = DebugState.SUCCESS;
				break;
		}
	}
}
