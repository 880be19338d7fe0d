package com.bbpos.cswiper;

/** Tuning handed to ToneDecoder; this decoder takes all it needs from its bit and sample rates. */
final class ToneDecoderParams {
}
