package com.ixvidor.cache;

import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.CyclicList;
import com.ixvidor.util.ResourceUtil;

/**
 * Single background worker that drains the shared task queue on its own thread.
 */
public final class AssetLoader implements Runnable {
    private static AssetLoader instance;
    CyclicList pendingTasks;
    private int state;
    private Thread thread = null;

    public AssetLoader() {
        this.pendingTasks = new CyclicList();
        this.state = 0;
    }

    public static AssetLoader getInstance() {
        if (instance == null) {
            instance = new AssetLoader();
        }

        return instance;
    }

    /**
     * Starts a thread only when tasks are waiting and none is running. Tasks queued after a run
     * ends need another call.
     */
    public final void startIfPending() {
        synchronized (this.pendingTasks) {
            if (this.pendingTasks.size() > 0 && this.thread == null) {
                this.thread = new Thread(this);
                this.thread.start();
            }
        }

    }

    // Works through the queued tasks one by one, pausing briefly after each decoded image.
    @Override
    public final void run() {

        // The task stays at the head of the queue until it is processed, and is removed only
        // afterwards.
        while (this.pendingTasks.size() > 0) {
            Object task = this.pendingTasks.getFirst();
            try {
                if (task instanceof BatchLoadTask) {
                    // Holds the loader's monitor for the whole task, including the sleeps, so other
                    // code synchronizing on the loader waits until the task is done.
                    synchronized (this) {
                        BatchLoadTask batch = (BatchLoadTask) task;
                        int count = batch.keys.length;
                        BitmapImage[] images = new BitmapImage[count];
                        byte[][] data = ResourceUtil.loadPackageEntries(batch.packagePath, batch.keys);

                        for (int i = 0; i < count; ++i) {
                            if (data[i] != null) {
                                images[i] = BitmapImage.decode(data[i], data[i].length);
                                batch.entries[i].setName(batch.keys[i]);
                                batch.entries[i].setImage(images[i]);
                                try {
                                    // 60 ms per decoded image, so a batch of ten images takes at least
                                    // 600 ms.
                                    Thread.sleep(60L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (task instanceof FileLoadTask) {
                    synchronized (this) {
                        FileLoadTask fileTask = (FileLoadTask) task;
                        byte[] bytes = ResourceUtil.loadPackageEntry(fileTask.packagePath, fileTask.key);
                        BitmapImage image = BitmapImage.decode(bytes, bytes.length);
                        fileTask.entry.setName(fileTask.key);
                        fileTask.entry.setImage(image);
                        try {
                            Thread.sleep(60L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // A task that fails (a missing entry, an undecodable image) leaves its sprites
                // without images; it is still removed and the queue goes on.
                e.printStackTrace();
            }
            // Removed, and the thread cleared when the queue is empty, under the queue's lock, which
            // SpriteCache holds to queue a task and startIfPending to check: a task queued later
            // finds no thread, and startIfPending starts a new one.
            synchronized (this.pendingTasks) {
                this.pendingTasks.removeFirst();
                if (this.pendingTasks.size() == 0) {
                    this.thread = null;
                    return;
                }
            }
        }
    }
}
