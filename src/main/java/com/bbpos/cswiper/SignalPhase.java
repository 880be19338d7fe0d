package com.bbpos.cswiper;

/** Enumeration of signal phase */ 
enum SignalPhase {

	/** Represents in phase signal. */
	IN_PHASE,

	/** Represents anti-phase signal. */
	ANTI_PHASE;
	
}
