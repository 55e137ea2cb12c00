package com.sydelio.sydelio.ui.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.camera.CameraManager;
import com.sydelio.sydelio.decode.DecodeHandler;
import com.sydelio.sydelio.decode.DecodeThread;
import com.sydelio.sydelio.model.SydelioResult;

/**
 * Handles preview frame decoding messages for the camera screen.
 */
public final class CamHandler extends Handler {
	
	private final CamActivity activity;
	private final DecodeThread decodeThread;
	private DecodeState state;
	private final CameraManager cameraManager;
	
	CamHandler(final CamActivity activity, final CameraManager cameraManager) {
		this.activity = activity;
		decodeThread = new DecodeThread(this.activity);
		decodeThread.start();
		// Starting at SUCCESS lets the requestDecode call below ask for the first frame.
		state = DecodeState.SUCCESS;
		this.cameraManager = cameraManager;
		cameraManager.startPreview();
		requestDecode();
	}
	
	/**
	 * Only one frame is in flight at a time. A request moves the state to PREVIEW, and no further
	 * request is made until the state returns to SUCCESS.
	 */
	private void requestDecode() {
		if (state == DecodeState.SUCCESS) {
			state = DecodeState.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(),
					R.id.decode);
		}
	}
	
	public void quit() {
		// While the state is DONE, requestDecode asks for no more frames.
		state = DecodeState.DONE;
		cameraManager.stopPreview();
		final DecodeHandler decodeHandler = decodeThread.getHandler();
		if (decodeHandler != null) {
			Message.obtain(decodeHandler, R.id.quit).sendToTarget();
		}
		// The wait is capped at 500 ms so quitting cannot hang the caller. An interrupt only ends
		// the wait early.
		try {
			// Wait at most half a second
			decodeThread.join(500L);
		} catch (final InterruptedException e) {
			// continue
		}
		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.sydelio_report);
		removeMessages(R.id.restart_preview);
	}
	
	@Override
	public void handleMessage(Message message) {
		// Every message is ignored while the activity shows a result.
		if (activity.resultShown) {
			return;
		}

		switch (message.what) {
		
			case R.id.sydelio_report:
				final SydelioResult sydelioResult = (SydelioResult) message.obj;
				if (sydelioResult.getData().isSuccess()) {
					// This is a direct call, not a message, so getRotatedBitmap runs on this
					// handler's thread rather than on the decode thread.
					final Bitmap processedImg = decodeThread.getHandler()
							.getRotatedBitmap(sydelioResult.getPosition());
					activity.onSydelioCaptured(sydelioResult, processedImg);
				} else {				
					activity.onSydelioDetected(sydelioResult);
				}
				break;
			case R.id.restart_preview:
				// Resets to SUCCESS so that requestDecode asks for the next frame.
				state = DecodeState.SUCCESS;
				requestDecode();
				activity.resetPendingDetection();
				break;
				
				
			case R.id.focused:
				cameraManager.onFocusComplete();
				break;
		}
	}
}
