/*
 * The two states ToneDecoder moves between; it returns to IDLE whenever a frame ends or fails.
 */
package com.bbpos.cswiper;

/** State of the ToneDecoder: waiting for a frame, or inside one. */
enum SignalState {
	IDLE,
	DATA
}
