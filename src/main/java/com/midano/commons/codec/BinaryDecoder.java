/*
 * Byte-array decoding contract that narrows Decoder to byte input and output, reporting failures
 * as DecoderException.
 */
package com.midano.commons.codec;

public interface BinaryDecoder
  extends Decoder
{
  public byte[] decode(byte[] data)
    throws DecoderException;
}
