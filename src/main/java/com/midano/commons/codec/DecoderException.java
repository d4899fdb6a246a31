/*
 * Checked exception holding only a message; the constructor records no cause.
 */
package com.midano.commons.codec;

public class DecoderException
  extends Exception
{
  public DecoderException(String message)
  {
    super(message);
  }
}
