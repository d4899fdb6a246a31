/*
 * Generic decoding contract over Object values; the byte and String decoders extend it, and
 * failures surface as DecoderException.
 */
package com.midano.commons.codec;

public interface Decoder
{
  public Object decode(Object source)
    throws DecoderException;
}
