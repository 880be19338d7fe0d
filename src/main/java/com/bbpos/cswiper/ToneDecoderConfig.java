package com.bbpos.cswiper;

/** Configuration handed to ToneDecoder; this decoder takes all it needs from its bit and sample rates. */
final class ToneDecoderConfig {
}
