/*
 * Animates a LayoutGroup panel that slides in from the right edge, holds, then speeds off to the
 * right. setSprite must come first, because it records the panel's size, and setPosition only
 * leaves idle when a sprite is present. After that, each update advances state 0, 1, 2, and draw
 * paints a background plus the sprite at the current x.
 */
package com.ixvidor.view.actor;

import com.ixvidor.util.CanvasPainter;
import com.ixvidor.util.LayoutGroup;
import com.ixvidor.view.canvas.GameView;
import com.ixvidor.view.dialog.FrameDrawer;

/**
 * Panel that slides in from the right, holds, then accelerates out. isIdle() returns true while
 * no panel is showing.
 */
final class SlidingNotice
{
    private ParticleEffects owner;
    private boolean idle;
    private int x;
    private int y;
    private int velocity;
    private int state;
    private int stateTimer;
    private int width;
    private int height;    
    private LayoutGroup sprite;

    SlidingNotice(ParticleEffects registry)
    {
        this.owner = registry;
        this.idle = true;
        this.sprite = null;
    }
	
	public final void update()
    {
		if(idle != true){
		   switch(state)
	       {
	       case 0: //Phase 0: slide in from the right
	           // At 10 px per update the panel is clamped once it passes layoutWidth - width - 1.
	           velocity = 10; 
	           x -= velocity;	
	           if(x < GameView.layoutWidth - width - 1)
	           {
	              x = GameView.layoutWidth - width - 1;
	              state = 1;
	              stateTimer = 25;           
	           }     
	           break;
	       case 1:
	           // The timer starts at 25 and the hold ends when it drops below zero, so the hold
	           // lasts 26 updates.
	           stateTimer--;
	           x = GameView.layoutWidth - width;
	           if(stateTimer < 0)
	           {
	               state = 2;      
	               velocity = 2;   
	           }
	           break;
	       case 2:
	           // Velocity becomes 2v + 1 on each update: starting from 2 it goes 5, 11, 23, 47, so
	           // x gains 5, 16, 39, 86 px in total.
	           velocity += velocity + 1; 
	           x += velocity;
	           if(x >=  GameView.layoutWidth)
	           {
	             // Idle is set once x reaches the right edge, and draw and update then skip the
	             // panel.
	             this.idle = true;           
	           }
	           break;
	       default:
	         break;
	       }	
		}	       
	       
    }
	
	public final void setPosition(int startX, int startY) {
		if(this.sprite == null){
			idle = true;
		}
		else{
		  this.x = startX;
		  this.y = startY;
		  idle = false;
		}
		 
	}
	
	public final void draw(CanvasPainter g) {		
		if(idle != true){
			// The background extends 3 px past the sprite on each side and is as tall as the
			// sprite.
			int drawWidth = this.width + 6;
			FrameDrawer.drawTiledFill(g, this.x - 3, this.y, drawWidth, this.height);
		    sprite.setOriginX(this.x);
		    sprite.setOriginY(this.y);
		    sprite.layout(g);		    
	    }	
	}
	
	public final void setSprite(LayoutGroup group) {
		if (group != null) {					
			this.sprite = group;
	        // The width and height read here size the background in draw and set the resting x.
	        this.width = this.sprite.getWidth();
	        this.height = this.sprite.getHeight();
	    }
	}
	
	public final boolean isIdle() {
		return idle;
	}
}
