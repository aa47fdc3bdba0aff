/*
 * A popup item that only draws one line of gradient text, centred in its box over a title image.
 * Its focus, key, pointer, selection and neighbour hooks all do nothing, and isMenuOpen always
 * returns false. setText stores the string that draw renders. The constructor lays the item out on
 * screen right after the superclass constructor has run.
 */
package com.ixvidor.view.dialog;

import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.view.canvas.GameView;

public final class TextHint extends PopupItem
{
    private String text;
    
    @Override
    protected final boolean isMenuOpen()
    {
        return false;
    }
    
    @Override
    protected final void onLayout()
    {
    }
    
    @Override
    public final void draw(CanvasPainter g)
    {
        short order = this.sortOrder;
        short left = this.screenX;
        short top = this.screenY;
        short w = this.screenWidth;
        short h = this.screenHeight;
        
        // Only sort orders 0 and 1 draw anything; any other order leaves the hint invisible.
        switch (order)
        {
            case 0:
            case 1:
                // The clip keeps the title image and the text inside the item's screen box.
                g.clipRect(left, top, w, h);
                g.drawBitmapAligned(UiImages.title, 0, 0, 0);
                // Shift binds looser than minus, so this halves (h - lineHeight). With h 40 and
                // lineHeight 16 the text sits at top + 12.
                ResourceUtil.drawGradientText(g, text, left + (w >> 1), top + (h - GameView.lineHeight >> 1), 0xFFF99D, 0xF3A379, 0x11);
                break;
                
            default:
                break;
        }
    }
    
    @Override
    public final void drawFocus(CanvasPainter g)
    {
    }
    
    @Override
    public final void drawOverlay(CanvasPainter g)
    {
    }
    
    @Override
    public final void handleMenuKeys()
    {
    }
    
    @Override
    public final void onSelect()
    {
    }
    
    @Override
    protected final void onDeselect()
    {
    }
    
    @Override
    protected final void onPointerDown()
    {
    }
    
    @Override
    protected final void onPointerUp()
    {
    }
    
    @Override
    public final void onNeighborChanged(PopupItem another)
    {
    }
    
    public final void setText(String value)
    {
        this.text = value;
    }
    
    @Override
    protected final void handleKeys()
    {
    }
    
    @Override
    public final void onShow()
    {
    }
    
    public TextHint(byte kind, short x, short y, short width, short height, Screen owner)
    {
        super(kind, x, y, width, height, owner);
        
        // Runs after super, so the layout sees the kind, position, size and owner passed to the
        // superclass constructor.
        layoutScreen();
    }
}
