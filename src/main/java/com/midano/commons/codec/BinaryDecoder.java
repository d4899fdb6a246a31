package com.midano.commons.codec;

public abstract interface BinaryDecoder
  extends Decoder
{
  public abstract byte[] decode(byte[] data)
    throws DecoderException;
}
