/*
 * Mutable one-byte box whose value callers read and write directly.
 */
package com.ixvidor.util;

public final class ValueHolder
{
  public byte value;
}
