/*
 * Holds a named list of text tokens and lays them out in rows from a settable origin, drawing each
 * token as it is placed.
 */
package com.ixvidor.util;

public final class LayoutGroup
{
  int width;
  int height;
  private int originX;
  private int originY;
  private String name = "";

  CyclicList items = new CyclicList();

  /**
   * Copies the given list's items in order; this moves that list's own cursor.
   */
  public LayoutGroup(CyclicList list, String name)
  {
    this.name = name;
    list.resetCursor();
    for (Object item = list.getFirst(); 
      item != null; 
      item = list.next())
    {
      this.items.addLast(item);
    }
  }

  public final boolean hasName(String name) {
    return this.name.equals(name);
  }

  public final int getWidth() {
    return this.width;
  }

  public final int getHeight() {
    return this.height;
  }

  public final void setOriginX(int originX) {
    this.originX = originX;
  }
  public final void setOriginY(int originY) {
    this.originY = originY;
  }

  /**
   * Tokens go left to right. A kind 2 token still advances x by its width and is positioned but
   * not drawn. maxHeight is never reset, so each break adds the tallest height seen so far in the
   * pass.
   */
  public final void layout(CanvasPainter canvas) {
    TextToken  item ;
    this.items.resetCursor();

	   int x = 0; int y =0;  int maxHeight = 0;

    
    for (  item =  (TextToken) this.items.getFirst(); item != null; item = (TextToken) this.items.next()) {
      int width = item.getWidth();
      if (item.getHeight() > maxHeight) {
        maxHeight = item.getHeight();
      }
      int px = this.originX + x;
      int py = this.originY + y;

      item.x = px;
      item.y = py;

      x += width;
      // kind 2 ends the current row
      if (item.kind == 2)
      {
        y += maxHeight;
        x = 0;
      }
      else {
        item.draw(canvas);
      }
    }
  }
}
