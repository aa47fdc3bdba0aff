package com.ixvidor.view.dialog;

import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CyclicList;

/**
 * Bounds start at zero and visible starts at true. Owner, label and position come from the
 * constructor.
 */
final class MenuEntry {
	
    ByteStream icon;
    /**
     * Entry label string
     */
    String label;
    private CyclicList buffer;
    boolean selected;
    int position;
    int startX, startY, endX, endY;
    boolean visible;
    /**
     * Owner of this entry
     */
    private SelectMenu owner;

    public MenuEntry(SelectMenu owner, String label, int position)
    {
    	this.owner = owner;
        buffer = new CyclicList();
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        visible = true;
        this.label = label;
        this.position = position;
    }

    public MenuEntry(SelectMenu owner, String label, int position, boolean visible)
    {
    	this.owner = owner;
        buffer = new CyclicList();
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        this.visible = true;
        this.label = label;
        this.position = position;
        // This overrides the true set above, so the argument decides visibility.
        this.visible = visible;
    }
}
