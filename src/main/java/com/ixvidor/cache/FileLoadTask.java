/*
 * A plain holder for one queued background job: decode a single package entry into one sprite on
 * the loader thread.
 */
package com.ixvidor.cache;

import com.ixvidor.util.CanvasSprite;

final class FileLoadTask {
    private AssetLoader owner;
    String packagePath;
    String key;
    CanvasSprite entry;

    public FileLoadTask(AssetLoader owner, String packagePath, String key, CanvasSprite entry) {
        this.owner = owner;

        this.packagePath = packagePath;
        this.key = key;
        this.entry = entry;
    }
}
