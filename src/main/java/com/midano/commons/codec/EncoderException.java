/*
 * Checked exception that carries only a message string, with no cause kept.
 */
package com.midano.commons.codec;

public class EncoderException
  extends Exception
{
  public EncoderException(String message)
  {
    super(message);
  }
}
