package com.ixvidor.util;

/**
 * Common contract for positioned, drawable effects. finished starts false.
 */
public abstract class Effect
{
  public boolean finished = false;

  public abstract int getX();

  public abstract void setX(int x);

  public abstract int getY();

  public abstract void setY(int y);

  public abstract void setAnchorX(int anchorX);

  public abstract void setAnchorY(int anchorY);

  public abstract void setVisible(boolean visible);

  public abstract void setSpeed(int speed);

  public abstract void draw(CanvasPainter canvas);
}
