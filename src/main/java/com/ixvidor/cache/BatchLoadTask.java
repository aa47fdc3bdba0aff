/*
 * A plain holder for one queued background job: decode the listed package entries into the
 * matching sprites, slot by slot, on the loader thread.
 */
package com.ixvidor.cache;

import com.ixvidor.util.CanvasSprite;

final class BatchLoadTask {
    private AssetLoader owner;
    String packagePath;
    String[] keys;
    CanvasSprite[] entries;

    public BatchLoadTask(AssetLoader owner, String packagePath, String[] keys,
                         CanvasSprite[] entries) {
        this.owner = owner;

        this.packagePath = packagePath;
        this.keys = keys;
        this.entries = entries;
    }
}
