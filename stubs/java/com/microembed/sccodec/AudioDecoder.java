/*
 * A stand-in for the vendor's audio decoder (com.microembed.sccodec); the real one is native and
 * unavailable. The code only constructs it.
 */
package com.microembed.sccodec;

public class AudioDecoder {
}
