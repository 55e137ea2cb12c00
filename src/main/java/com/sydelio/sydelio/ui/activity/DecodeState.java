package com.sydelio.sydelio.ui.activity;

/**
 * Auxiliary enum used for iteration control of camera preview decoding on a background thread
 */

enum DecodeState {
	/**
	 * PREVIEW means a frame request is pending. Only SUCCESS allows another request.
	 */
	PREVIEW,
	SUCCESS,
	DONE
}
