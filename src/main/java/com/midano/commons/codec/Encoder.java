/*
 * Generic encoding contract over Object values; the byte and String encoders extend it, and
 * failures surface as EncoderException.
 */
package com.midano.commons.codec;

public interface Encoder
{
  public Object encode(Object source)
    throws EncoderException;
}
