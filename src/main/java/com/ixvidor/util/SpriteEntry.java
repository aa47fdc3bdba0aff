/*
 * Groups a kind code, its effects and its animation data; a new entry starts active.
 */
package com.ixvidor.util;

public final class SpriteEntry
{
  public int kind;
  public Effect[] effects;
  public AnimationData data;
  private boolean active;

  public SpriteEntry(int kind, Effect[] effects, AnimationData data)
  {
    this.kind = kind;
    this.effects = effects;
    this.data = data;
    this.active = true;
  }
}
