package com.sydelio.sydelio.ui.activity;

/**
 * Auxiliary enum used for iteration control of debug decoding on a background thread
 */

enum DebugState {
	/**
	 * Per-state control values for the debug screen's background decoding.
	 */
	PREVIEW,
	SUCCESS,
	DONE
}
