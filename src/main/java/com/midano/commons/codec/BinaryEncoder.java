package com.midano.commons.codec;

public abstract interface BinaryEncoder
  extends Encoder
{
  public abstract byte[] encode(byte[] data)
    throws EncoderException;
}
