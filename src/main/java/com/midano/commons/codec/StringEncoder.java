package com.midano.commons.codec;

public abstract interface StringEncoder
  extends Encoder
{
  public abstract String encode(String source)
    throws EncoderException;
}
