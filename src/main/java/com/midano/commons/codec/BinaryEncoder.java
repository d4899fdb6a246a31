/*
 * Byte-array encoding contract that narrows Encoder to byte input and output, reporting failures
 * as EncoderException.
 */
package com.midano.commons.codec;

public interface BinaryEncoder
  extends Encoder
{
  public byte[] encode(byte[] data)
    throws EncoderException;
}
