/*
 * A rectangular UI element that renders its caption markup to an image once and draws it centred
 * in a filled, outlined box, or draws a row of child widgets from left to right. Children come
 * from addItems or addChild and are placed only at draw time, each starting where the previous
 * one's width ends. Apart from caption, the string fields are plain stored values; renderTooltip
 * builds a separate wrapped image from markup.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.CyclicList;
import com.ixvidor.util.RichTextParser;
import com.ixvidor.view.canvas.GameView;

public final class Widget
{
    /**
     * Layout position and size; a child's x and y are overwritten by its parent's drawChildren on
     * every draw.
     */
    int x;
    int y;
    int width;
    int height;
    
    int dataId;
    int rowType;
    int commandId;
    
    /**
     * Caption image, replaced by each setCaption call and drawn by drawIcon and by a parent's
     * drawChildren.
     */
    private BitmapImage icon;
    BitmapImage tooltipImage;
    
    private String caption;
    private String subtitle;
    private String tooltip;
    private String keyText;
    private String description;
    
    private String name;
    private String hotkey;
    
    boolean visible;
    /**
     * Child widgets in insertion order; drawChildren walks them by index.
     */
    private CyclicList children = new CyclicList();
    
    private void drawFrame(CanvasPainter g)
    {
        g.setColor(0x6C000A);
        g.fillRect(x, y, width, height);
        g.setColor(0x960014);
        g.strokeRect(x, y, width, height);
    }
    
    private void drawIcon(CanvasPainter g)
    {
        int cx = x + (width >> 1);
        int cy = y + (height >> 1);
        g.drawBitmapAligned(icon, cx, cy, 3);
    }
    
    /**
     * Lays the children out in one row from this widget's top-left corner: each child's x is this
     * x plus the widths before it, so widths 50 and 80 put the second child at x + 50. A child
     * without a caption image still takes its slot but draws nothing, and child frames are never
     * drawn, only their images offset 1 pixel right.
     */
    private void drawChildren(CanvasPainter g)
    {
        int cx = x;
        int cy = y;
        int len = children.size();
        
        for (int i = 0; i < len; i++)
        {
            Widget item = (Widget) children.get(i);
            item.x = cx;
            item.y = cy;
            if (item.icon != null)
                g.drawBitmapAligned(item.icon, item.x + 1, item.y, 0x14);
            cx += item.width;
        }
    }
    
    public final String getCaption()
    {
        return caption;
    }
    
    public final void setWidth(int value)
    {
        // Scales a width in ScreenInfo.width units to the layout: value 100 with ScreenInfo.width
        // 480 and layoutWidth 800 gives 80000 / 480 = 166 after integer division, then the short
        // cast.
        this.width = (short) (GameView.layoutWidth * value / ScreenInfo.width);
    }
    
    /**
     * Same red outline as drawWithFrame but a different fill colour, with the caption image
     * centred.
     */
    public final void draw(CanvasPainter g)
    {
        g.setColor(0x332A29);
        g.fillRect(x, y, width, height);
        g.setColor(0x960014);
        g.strokeRect(x, y, width, height);
        drawIcon(g);
    }
    
    public final void addChild(Widget child)
    {
        children.addLast(child);
    }
    
    public final void renderTooltip(String source)
    {
        RichTextParser.getInstance().parseMarkup(source);
        // The result goes to tooltipImage, not icon, wrapped at half the layout width.
        this.tooltipImage = RichTextParser.getInstance().renderBlock(GameView.layoutWidth >> 1);
    }
    
    /**
     * widths and captions are parallel, so captions needs at least widths.length entries. Each
     * child is 40 high and is positioned at draw time.
     */
    public final void addItems(short[] widths, String[] captions)
    {
        int i = 0;
        int len = widths.length;
        
        while (i < len)
        {
            Widget item = new Widget(0, 0);
            // Only the width is scaled; the height of 40 is fixed in layout pixels.
            item.setWidth(widths[i]);
            item.height = 40;
            item.setCaption(captions[i]);
            children.addLast(item);
            i++;
        }
    }
    
    public final Widget getChild(int index)
    {
        return (Widget) children.get(index);
    }
    
    public final String getTooltip()
    {
        return tooltip;
    }
    
    /**
     * Same fill as draw but with the darker red outline, then the child row instead of the caption
     * image.
     */
    public final void drawChildrenPlain(CanvasPainter g)
    {
        g.setColor(0x332A29);
        g.fillRect(x, y, width, height);
        g.setColor(0x6C000A);
        g.strokeRect(x, y, width, height);
        drawChildren(g);
    }
    
    /**
     * Parses and renders the caption right away so later draws reuse the image; the stored string
     * keeps the raw markup.
     */
    public final void setCaption(String caption)
    {
        this.caption = caption;
        RichTextParser.getInstance().parseMarkup(caption);
        icon = RichTextParser.getInstance().renderToImage();
    }
    
    public final String getSubtitle()
    {
        return subtitle;
    }
    
    public final void drawWithChildren(CanvasPainter g)
    {
        drawFrame(g);
        drawChildren(g);
    }
    
    public final void setTooltip(String tooltip)
    {
        this.tooltip = tooltip;
    }
    
    public final String getDescription()
    {
        return description;
    }
    
    public final void drawWithFrame(CanvasPainter g)
    {
        drawFrame(g);
        drawIcon(g);
    }
    
    public final void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }
    
    public final String getKeyText()
    {
        return keyText;
    }
    
    public final void setName(String value)
    {
        this.name = value;
    }
    
    public final String getHotkey()
    {
        return hotkey;
    }
    
    public final void setDescription(String description)
    {
        this.description = description;
    }
    
    public final String getName()
    {
        return name;
    }
    
    public final void setKeyText(String keyText)
    {
        this.keyText = keyText;
    }
    
    public final void setHotkey(String hotkey)
    {
        this.hotkey = hotkey;
    }
    
    /**
     * A new widget is visible and has no caption image and no children.
     */
    public Widget(int rowType, int commandId)
    {
        this.rowType = rowType;
        this.commandId = commandId;
        this.visible = true;
    }
}
