/*
 * String encoding contract that narrows Encoder to String input and output, failing with
 * EncoderException.
 */
package com.midano.commons.codec;

public interface StringEncoder
  extends Encoder
{
  public String encode(String source)
    throws EncoderException;
}
