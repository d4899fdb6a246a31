/*
 * String decoding contract that narrows Decoder to String input and output, failing with
 * DecoderException.
 */
package com.midano.commons.codec;

public interface StringDecoder
  extends Decoder
{
  public String decode(String source)
    throws DecoderException;
}
