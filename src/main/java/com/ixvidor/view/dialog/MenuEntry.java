package com.ixvidor.view.dialog;

import com.ixvidor.util.ByteStream;
import com.ixvidor.util.CyclicList;

/**
 * Bounds start at zero and enabled starts at true. Owner, label and id come from the
 * constructor.
 */
final class MenuEntry {
	
    ByteStream payload;
    /**
     * Entry label string
     */
    String label;
    private CyclicList buffer;
    boolean selected;
    int id;
    int x, y, width, height;
    boolean enabled;
    /**
     * Owner of this entry
     */
    private SelectMenu owner;

    public MenuEntry(SelectMenu owner, String label, int id)
    {
    	this.owner = owner;
        buffer = new CyclicList();
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        enabled = true;
        this.label = label;
        this.id = id;
    }

    public MenuEntry(SelectMenu owner, String label, int id, boolean enabled)
    {
    	this.owner = owner;
        buffer = new CyclicList();
        x = 0;
        y = 0;
        width = 0;
        height = 0;
        this.enabled = true;
        this.label = label;
        this.id = id;
        // This overrides the true set above, so the argument decides whether the entry is enabled.
        this.enabled = enabled;
    }
}
