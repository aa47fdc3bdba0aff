/*
 * Abstract drawable effect that subclasses position, anchor, mirror and transform and then render
 * onto a CanvasPainter. Callers can read the finished flag.
 */
package com.ixvidor.util;

public abstract class Effect
{
  public boolean finished = false;

  public abstract int getHeight();

  public abstract void setX(int x);

  public abstract int getWidth();

  public abstract void setY(int y);

  public abstract void setAnchorX(int anchorX);

  public abstract void setAnchorY(int anchorY);

  public abstract void setMirrored(boolean mirrored);

  public abstract void setTransform(int transform);

  public abstract void draw(CanvasPainter canvas);
}
