/*
 * Caches game sprites and effect images in static fields and lists, loading them from .ct
 * animation files, .key string tables and .pkg packages. Player, horse, enemy, NPC and big-flash
 * entries are looked up by kind in their own CyclicList. When one is absent, it is built at once
 * with empty CanvasSprites while a BatchLoadTask queued on the shared AssetLoader decodes its
 * images later; loadSprite and loadSpriteFrames do the same work synchronously. Equipment sprites
 * live in equipCache keyed by name, filled eagerly by loadEquipCache or one at a time through
 * queued FileLoadTasks. Queuing here does not start the worker thread, so
 * AssetLoader.startIfPending must follow for queued images to appear.
 */
package com.ixvidor.cache;

import android.util.Log;

import com.ixvidor.util.AnimationData;
import com.ixvidor.util.BitmapImage;
import com.ixvidor.util.BlendLayer;
import com.ixvidor.util.CanvasSprite;
import com.ixvidor.util.CyclicList;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.SpriteEntry;
import com.ixvidor.view.actor.SpriteTable;
import com.ixvidor.view.canvas.GameView;

import java.io.IOException;

public final class SpriteCache {
    public static int blueNumberHeight;
    public static int missWidth;
    public static int missHeight;
    public static int dodgeWidth;
    public static int dodgeHeight;
    /**
     * Aura entries picked by loadEffects according to GameView.useDrawFilter; null until it runs
     * or if their frames fail to load.
     */
    public static SpriteEntry primaryAuraEffect;
    public static SpriteEntry secondaryAuraEffect;
    public static BitmapImage numberWhiteZero;
    public static BitmapImage numberWhiteOne;
    public static BitmapImage numberYellowZero;
    public static BitmapImage numberYellowOne;
    public static BitmapImage numberRedZero;
    public static BitmapImage numberGreenZero;
    public static BitmapImage numberBlueZero;
    public static BitmapImage missImage;
    public static BitmapImage dodgeImage;
    /**
     * Glyph sizes set by loadNumbers; they stay 0 until it runs. Widths are one tenth of a digit
     * strip, heights the full strip.
     */
    public static int whiteNumberWidth;
    public static int whiteNumberHeight;
    public static int whiteNumberWidth2;
    public static int whiteNumberHeight2;
    public static int yellowNumberWidth;
    public static int yellowNumberHeight;
    public static int yellowNumberWidth2;
    public static int yellowNumberHeight2;
    public static int redNumberWidth;
    public static int redNumberHeight;
    public static int greenNumberWidth;
    public static int greenNumberHeight;
    public static int blueNumberWidth;
    private static int playerSlotA = 0;
    private static int playerSlotB = 1;
    private static int playerSlotC = 2;
    private static int playerSlotD = 3;
    private static int spriteSlot0 = 0;
    private static int spriteSlot1 = 1;
    private static int spriteSlot2 = 2;
    private static int spriteSlot3 = 3;
    private static int spriteSlot4 = 4;
    private static int spriteSlot5 = 5;
    private static int spriteSlot6 = 6;
    private static int spriteSlot7 = 7;
    private static int frameSlot0 = 0;
    private static int frameSlot1 = 1;
    private static int frameSlot2 = 1;
    /**
     * Per-kind caches of SpriteEntry, searched linearly by kind; equipCache instead holds
     * CanvasSprite objects matched by name.
     */
    private static CyclicList playerCache = new CyclicList();
    private static CyclicList horseCache = new CyclicList();
    private static CyclicList enemyCache = new CyclicList();
    private static CyclicList npcCache = new CyclicList();
    private static CyclicList bigFlashCache = new CyclicList();
    public static CyclicList equipCache = new CyclicList();
    public static String defaultEffectPackage = "effect/effect_Magic0.pkg";
    /**
     * The focus and head-tip arrays are filled in place by loadFocus and loadHeadTips. The other
     * frame arrays are replaced outright by loadEffects with whatever ResourceUtil.loadImages
     * returns, so their starting sizes do not bind.
     */
    public static BitmapImage[] focusGreenFrames = new BitmapImage[1];
    public static BitmapImage[] focusRedFrames = new BitmapImage[1];
    public static BitmapImage[] headTipE1Frames = new BitmapImage[3];
    public static BitmapImage[] headTipE2Frames = new BitmapImage[3];
    public static BitmapImage[] headTipE3Frames = new BitmapImage[3];
    public static BitmapImage[] headTipQ1Frames = new BitmapImage[3];
    public static BitmapImage[] headTipQ2Frames = new BitmapImage[3];
    public static BitmapImage[] headTipQ3Frames = new BitmapImage[3];
    public static BitmapImage[] injuredFrames = new BitmapImage[3];
    public static BitmapImage[] deathFrames = new BitmapImage[4];
    public static BitmapImage[] soulFrames = new BitmapImage[4];
    public static BitmapImage[] level5Frames = new BitmapImage[5];
    public static BitmapImage[] level8Frames = new BitmapImage[5];
    public static BitmapImage[] level10Frames = new BitmapImage[5];
    public static BitmapImage[] magic1Frames = new BitmapImage[4];
    public static BitmapImage[] magic2Frames = new BitmapImage[5];
    public static BitmapImage[] magic3Frames = new BitmapImage[4];
    public static BitmapImage[] magic4Frames = new BitmapImage[4];
    public static BitmapImage[] shadowFrames = new BitmapImage[2];
    public static BitmapImage[] flowerFrames = new BitmapImage[4];

    /**
     * Returns the cached enemy of this kind, or a new one whose images are still queued; any
     * exception during the lookup yields null.
     */
    public static SpriteEntry getEnemy(int id) {
        SpriteEntry spriteEntry = null;

        try {
            for(int index = 0; index < enemyCache.size(); ++index) {
                spriteEntry = (SpriteEntry)enemyCache.get(index);
                if(id == spriteEntry.kind) {
                    break;
                }

                // Cleared after each miss, so a finished loop leaves null unless the break fired.
                spriteEntry = null;
            }

            if(spriteEntry == null) {
                // A miss builds the entry now and queues its images; its sprites stay blank until
                // AssetLoader runs the task.
                spriteEntry = loadSpriteAsync("enemy/enemy_", id);
            }

            // If loadSpriteAsync failed, nothing is appended and null is returned.
            if(spriteEntry != null) {
                enemyCache.addLast(spriteEntry);
            }
        } catch (Exception e) {
            e.printStackTrace();
            spriteEntry = null;
        }

        return spriteEntry;
    }
    /**
     * Loads a sprite synchronously: animation from prefix+id+".ct", key names from ".key", and
     * images decoded from ".pkg" into one CanvasSprite per key. For example, prefix
     * "player/player_" and id 7 read player/player_7.ct, .key and .pkg. Any failure returns null
     * rather than a partial entry.
     */
    public static SpriteEntry loadSprite(String prefix, int id) {
        SpriteEntry entry = null;
        try {
            AnimationData animation = AnimationData.load(new StringBuilder(String.valueOf(prefix)).append(id).append(".ct").toString());
            String[] keys = ResourceUtil.readStringTable(new StringBuilder(String.valueOf(prefix)).append(id).append(".key").toString());
            CanvasSprite[] sprites = new CanvasSprite[keys.length];

            // Every slot gets a sprite first, so loadTexturesInto can index by key position even
            // for entries the package lacks.
            for(int i = 0; i < keys.length; ++i) {
                sprites[i] = new CanvasSprite();
            }

            loadTexturesInto(new StringBuilder(String.valueOf(prefix)).append(id).append(".pkg").toString(), keys, sprites);
            // The entry keeps every sprite, including those whose texture was missing and so has
            // no image.
            entry = new SpriteEntry(id, sprites, animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Empties the list so the next getEnemy for any kind reloads from resources and queues a new
     * task.
     */
    public static void clearEnemyCache() {
        enemyCache.clear();
    }

    /**
     * Decodes each named package entry into a new named CanvasSprite appended to target in key
     * order; keys with no data are skipped, so target may gain fewer sprites than there are keys.
     */
    private static void loadBytesInto(String packagePath, String[] keys, CyclicList target) {
        int count = keys.length;
        BitmapImage[] images = new BitmapImage[count];
        // The result is indexed like keys, with null where an entry yields no data.
        byte[][] data = ResourceUtil.loadPackageEntries(packagePath, keys);

        for(int i = 0; i < count; ++i) {

            if(data[i] != null) {
                images[i] = BitmapImage.decode(data[i], data[i].length);

                CanvasSprite sprite = new CanvasSprite();
                sprite.setName(keys[i]);
                sprite.setImage(images[i]);
                target.addLast(sprite);
            }
        }
    }

    /**
     * Loads each key as a separate image file under directory rather than from a package; a file
     * that fails with IOException leaves its layer labelled but with a null bitmap.
     */
    private static void loadFramesInto(String directory, String[] keys, BlendLayer[] layers) {
        int count = keys.length;
        BitmapImage[] images = new BitmapImage[count];

        for(int i = 0; i < count; ++i) {
            try {
                images[i] = BitmapImage.load(new StringBuilder(String.valueOf(directory)).append(keys[i]).toString());
                // Reached only when the load succeeded, since an IOException skips this line.
                Log.w("wwwwwwww", new StringBuilder(String.valueOf(directory)).append(keys[i]).toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            layers[i].setLabel(keys[i]);
            layers[i].setBitmap(images[i]);
        }
    }


    /**
     * Decodes package entries into the matching sprites by index; a key with no data leaves its
     * sprite without name or image, keeping positions aligned with keys.
     */
    private static void loadTexturesInto(String packagePath, String[] keys, CanvasSprite[] sprites) {
        int len = keys.length;
        BitmapImage[] images = new BitmapImage[len];
        byte[][] data = ResourceUtil.loadPackageEntries(packagePath, keys);

        for(int i = 0; i < len; ++i) {
            if(data[i] != null) {
                images[i] = BitmapImage.decode(data[i], data[i].length);
                sprites[i].setName(keys[i]);
                sprites[i].setImage(images[i]);
            }
        }

    }

    /**
     * For each name not yet in equipCache, adds a named sprite and queues a FileLoadTask for it.
     * Names already present, including repeats earlier in the same array, queue nothing.
     */
    public static void registerEquips(String[] names) {
        for(int i = 0; i < names.length; ++i) {
            String name = names[i];
            // The cursor is reset so each name is searched from the start of the list.
            equipCache.resetCursor();

            CanvasSprite sprite = (CanvasSprite)equipCache.getFirst();
            // Walks the list until a sprite with this name is found or the list yields null.
            while(sprite != null) {
                if(name.equals(sprite.getName())) {
                    break;
                }

                sprite = (CanvasSprite)equipCache.next();
            }

            if(sprite == null) {
                String equipName = names[i];
                CanvasSprite newSprite = new CanvasSprite();
                // Naming it now lets later lookups find it before its image arrives.
                newSprite.setName(equipName);

                // the image itself is filled in later by the background loader
                AssetLoader loader = AssetLoader.getInstance();
                // Every equipment image comes from the same package, equip/equip_0.pkg.
                String packagePath = new StringBuilder("equip/equip_").append(0).append(".pkg").toString();
                FileLoadTask task = new FileLoadTask(loader, packagePath, equipName, newSprite);
                // The queue is shared with the worker thread, so the task is appended under its
                // lock, the same lock AssetLoader holds to remove tasks.
                synchronized (loader.pendingTasks) {
                    loader.pendingTasks.addLast(task);
                }
                // Appended even though its image may never load; a failed task leaves it named but
                // without an image.
                equipCache.addLast(newSprite);
            }
        }

    }
    /**
     * Same cache-or-queue pattern as getEnemy, but the lookup goes through findCachedPlayer and
     * exceptions are not caught here.
     */
    public static SpriteEntry getPlayer(int id) {
        SpriteEntry sprite = findCachedPlayer(id);
        if(sprite == null) {
            sprite = loadSpriteAsync("player/player_", id);
        }

        if(sprite != null) {
            playerCache.addLast(sprite);
        }
        return sprite;
    }
    /**
     * Synchronous like loadSprite, but frames come from loose files in the directory prefix+id+"/"
     * into BlendLayer objects. For example, prefix "effect/effect_" and id 9 read effect/effect_9/
     * followed by each key.
     */
    private static SpriteEntry loadSpriteFrames(String prefix, int id) {
        SpriteEntry entry = null;
        try {
            AnimationData animation = AnimationData.load(new StringBuilder(String.valueOf(prefix)).append(id).append(".ct").toString());
            String[] keys = ResourceUtil.readStringTable(new StringBuilder(String.valueOf(prefix)).append(id).append(".key").toString());
            BlendLayer[] layers = new BlendLayer[keys.length];

            for(int i = 0; i < keys.length; ++i) {
                layers[i] = new BlendLayer();
            }

            loadFramesInto(new StringBuilder(String.valueOf(prefix)).append(id).append("/").toString(), keys, layers);
            entry = new SpriteEntry(id, layers, animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Empties the list so the next getNpc reloads from resources.
     */
    public static void clearNpcCache() {
        npcCache.clear();
    }
    // Returns the entry at once; its images are queued for the background loader.
    private static SpriteEntry loadSpriteAsync(String prefix, int id) {
        SpriteEntry entry = null;
        try {
            // A failure loading the animation or key table returns null before anything is queued.
            AnimationData animation = AnimationData.load(new StringBuilder(String.valueOf(prefix)).append(id).append(".ct").toString());
            String[] keys = ResourceUtil.readStringTable(new StringBuilder(String.valueOf(prefix)).append(id).append(".key").toString());
            CanvasSprite[] sprites = new CanvasSprite[keys.length];
            for(int i = 0; i < keys.length; ++i) {
                sprites[i] = new CanvasSprite();
            }

            AssetLoader loader = AssetLoader.getInstance();
            String packagePath = new StringBuilder(String.valueOf(prefix)).append(id).append(".pkg").toString();
            // The task and the entry share the same sprites array, so images the worker decodes
            // later appear in this entry without any copying.
            BatchLoadTask task = new BatchLoadTask(loader, packagePath, keys, sprites);
            synchronized (loader.pendingTasks) {
                loader.pendingTasks.addLast(task);
            }
            entry = new SpriteEntry(id, sprites, animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entry;
    }

    /**
     * Decodes every effect animation synchronously on the calling thread; each assignment replaces
     * the field's previous array.
     */
    public static void loadEffects() {
        flowerFrames = ResourceUtil.loadImages("effect/effect_Flower.pkg", new String[]{"0.png", "1.png", "2.png", "3.png"});

        // The draw-filter mode picks effect sets 9 and 1, otherwise 10 and 11.
        if(GameView.useDrawFilter) {
            primaryAuraEffect = loadSpriteFrames("effect/effect_", 9);
        } else {
            primaryAuraEffect = loadSpriteFrames("effect/effect_", 10);
        }

        if(GameView.useDrawFilter) {
            secondaryAuraEffect = loadSpriteFrames("effect/effect_", 1);
        } else {
            secondaryAuraEffect = loadSpriteFrames("effect/effect_", 11);
        }

        injuredFrames = ResourceUtil.loadImages("effect/effect_Injured.pkg", new String[]{"effect_Injured_0.png", "effect_Injured_1.png", "effect_Injured_2.png"});
        soulFrames = ResourceUtil.loadImages("effect/effect_Soul.pkg", new String[]{"soul_0.png", "soul_1.png", "soul_2.png", "soul_3.png"});
        deathFrames = ResourceUtil.loadImages("effect/effect_Death.pkg", new String[]{"death_0.png", "death_1.png", "death_2.png", "death_3.png"});
        shadowFrames = ResourceUtil.loadImages("effect/effect_Shadow.pkg", new String[]{"shadow_s.png", "shadow_b.png"});
        level5Frames = ResourceUtil.loadImages("effect/effect_Level5.pkg", new String[]{"0.png", "1.png", "2.png", "3.png", "4.png"});
        level8Frames = ResourceUtil.loadImages("effect/effect_Level8.pkg", new String[]{"0.png", "1.png", "2.png", "3.png", "4.png"});
        level10Frames = ResourceUtil.loadImages("effect/effect_Level10.pkg", new String[]{"0.png", "1.png", "2.png", "3.png", "4.png"});
        magic1Frames = ResourceUtil.loadImages("effect/effect_Magic1.pkg", new String[]{"0.png", "1.png", "2.png", "3.png", "4.png"});
        magic2Frames = ResourceUtil.loadImages("effect/effect_Magic2.pkg", new String[]{"0.png", "1.png", "2.png", "3.png", "4.png"});
        magic3Frames = ResourceUtil.loadImages("effect/effect_Magic3.pkg", new String[]{"0.png", "1.png", "2.png", "3.png", "4.png"});
        magic4Frames = ResourceUtil.loadImages("effect/effect_Magic4.pkg", new String[]{"0.png", "1.png", "2.png", "3.png", "4.png"});
    }

    /**
     * Synchronous counterpart of getPlayer: blocks until every image is decoded, then only caches
     * the entry and returns nothing.
     */
    public static void ensurePlayer(int id) {
        SpriteEntry entry = findCachedPlayer(id);
        if(entry == null) {
            entry = loadSprite("player/player_", id);
        }

        if(entry != null) {
            playerCache.addLast(entry);
        }
    }
    /**
     * Horse lookup by kind, queuing an asynchronous load on a miss like getEnemy, without its
     * exception catch.
     */
    public static SpriteEntry getHorse(int id) {
        SpriteEntry entry = null;

        for(int index = 0; index < horseCache.size(); ++index) {
            entry = (SpriteEntry)horseCache.get(index);
            if(id == entry.kind) {
                break;
            }
            entry = null;
        }

        if(entry == null) {
            entry = loadSpriteAsync("horse/horse_", id);
        }

        if(entry != null) {
            horseCache.addLast(entry);
        }
        return entry;
    }
    /**
     * Eagerly decodes every name in SpriteTable.imageNames from the equipment package into
     * equipCache, so registerEquips later finds the names that loaded and queues no task for them.
     */
    public static void loadEquipCache() {
        String[] imageNames = SpriteTable.imageNames;
        String packagePath = new StringBuilder("equip/equip_").append(0).append(".pkg").toString();
        loadBytesInto(packagePath, imageNames, equipCache);
    }

    /**
     * Same lookup as getHorse for NPC kinds.
     */
    public static SpriteEntry getNpc(int id) {
        SpriteEntry entry = null;

        for(int index = 0; index < npcCache.size(); ++index) {
            entry = (SpriteEntry)npcCache.get(index);
            if(id == entry.kind) {
                break;
            }

            entry = null;
        }

        if(entry == null) {
            entry = loadSpriteAsync("npc/npc_", id);
        }

        if(entry != null) {
            npcCache.addLast(entry);
        }
        return entry;
    }

    /**
     * Loads the damage-number strips and the miss and dodge images, then records glyph sizes; must
     * run before any of these fields are read.
     */
    public static void loadNumbers() {
        numberWhiteZero = ResourceUtil.loadImage("effect/effect_Number.pkg", "w0.png");
        numberWhiteOne = ResourceUtil.loadImage("effect/effect_Number.pkg", "w1.png");
        numberYellowZero = ResourceUtil.loadImage("effect/effect_Number.pkg", "y0.png");
        numberYellowOne = ResourceUtil.loadImage("effect/effect_Number.pkg", "y1.png");
        numberRedZero = ResourceUtil.loadImage("effect/effect_Number.pkg", "r0.png");
        numberGreenZero = ResourceUtil.loadImage("effect/effect_Number.pkg", "g0.png");
        numberBlueZero = ResourceUtil.loadImage("effect/effect_Number.pkg", "b0.png");
        missImage = ResourceUtil.loadImage("effect/effect_Number.pkg", "miss.png");
        dodgeImage = ResourceUtil.loadImage("effect/effect_Number.pkg", "dodge.png");
        // Each strip is treated as ten equal cells, so width / 10 gives one glyph with truncation;
        // for example, a 125-pixel strip gives 12.
        whiteNumberWidth = numberWhiteZero.getWidth() / 10;
        whiteNumberHeight = numberWhiteZero.getHeight();
        whiteNumberWidth2 = numberWhiteOne.getWidth() / 10;
        whiteNumberHeight2 = numberWhiteOne.getHeight();
        yellowNumberWidth = numberYellowZero.getWidth() / 10;
        yellowNumberHeight = numberYellowZero.getHeight();
        yellowNumberWidth2 = numberYellowOne.getWidth() / 10;
        yellowNumberHeight2 = numberYellowOne.getHeight();
        redNumberWidth = numberRedZero.getWidth() / 10;
        redNumberHeight = numberRedZero.getHeight();
        greenNumberWidth = numberGreenZero.getWidth() / 10;
        greenNumberHeight = numberGreenZero.getHeight();
        blueNumberWidth = numberBlueZero.getWidth() / 10;
        blueNumberHeight = numberBlueZero.getHeight();
        // Miss and dodge are single images, so their full size is kept.
        missWidth = missImage.getWidth();
        missHeight = missImage.getHeight();
        dodgeWidth = dodgeImage.getWidth();
        dodgeHeight = dodgeImage.getHeight();
    }

    /**
     * Big-flash lookup by kind with the same cache-or-queue pattern as getHorse.
     */
    public static SpriteEntry getBigFlash(int id) {
        SpriteEntry entry = null;

        for(int index = 0; index < bigFlashCache.size(); ++index) {
            entry = (SpriteEntry)bigFlashCache.get(index);
            if(id == entry.kind) {
                break;
            }

            entry = null;
        }

        if(entry == null) {
            entry = loadSpriteAsync("bigFlash/bigFlash_", id);
        }

        if(entry != null) {
            bigFlashCache.addLast(entry);
        }
        return entry;
    }

    /**
     * Fills slot 0 of the one-element focus arrays in place rather than replacing the arrays.
     */
    public static void loadFocus() {
        focusGreenFrames[0] = ResourceUtil.loadImage("effect/effect_Focus.pkg", "focusGreen_0.png");
        focusRedFrames[0] = ResourceUtil.loadImage("effect/effect_Focus.pkg", "focusRed_0.png");
    }

    /**
     * Returns the first cached player of this kind straight from the loop, or null if none match
     * or the cache is empty.
     */
    private static SpriteEntry findCachedPlayer(int id) {
        SpriteEntry entry = null;

        for(int index = 0; index < playerCache.size(); ++index) {
            entry = (SpriteEntry)playerCache.get(index);
            if(id == entry.kind) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Fills the three frames of each head-tip array in place, so any reference already held to
     * these arrays sees the new images.
     */
    public static void loadHeadTips() {
        headTipE1Frames[0] = ResourceUtil.loadImage("effect/effect_HeadTipE.pkg", "headTipE_1_0.png");
        headTipE1Frames[1] = ResourceUtil.loadImage("effect/effect_HeadTipE.pkg", "headTipE_1_1.png");
        headTipE1Frames[2] = ResourceUtil.loadImage("effect/effect_HeadTipE.pkg", "headTipE_1_2.png");
        headTipE2Frames[0] = ResourceUtil.loadImage("effect/effect_HeadTipE.pkg", "headTipE_2_0.png");
        headTipE2Frames[1] = ResourceUtil.loadImage("effect/effect_HeadTipE.pkg", "headTipE_2_1.png");
        headTipE2Frames[2] = ResourceUtil.loadImage("effect/effect_HeadTipE.pkg", "headTipE_2_2.png");
        headTipE3Frames[0] = ResourceUtil.loadImage("effect/effect_HeadTipE.pkg", "headTipE_3_0.png");
        headTipE3Frames[1] = ResourceUtil.loadImage("effect/effect_HeadTipE.pkg", "headTipE_3_1.png");
        headTipE3Frames[2] = ResourceUtil.loadImage("effect/effect_HeadTipE.pkg", "headTipE_3_2.png");
        headTipQ1Frames[0] = ResourceUtil.loadImage("effect/effect_HeadTipQ.pkg", "headTipQ_1_0.png");
        headTipQ1Frames[1] = ResourceUtil.loadImage("effect/effect_HeadTipQ.pkg", "headTipQ_1_1.png");
        headTipQ1Frames[2] = ResourceUtil.loadImage("effect/effect_HeadTipQ.pkg", "headTipQ_1_2.png");
        headTipQ2Frames[0] = ResourceUtil.loadImage("effect/effect_HeadTipQ.pkg", "headTipQ_2_0.png");
        headTipQ2Frames[1] = ResourceUtil.loadImage("effect/effect_HeadTipQ.pkg", "headTipQ_2_1.png");
        headTipQ2Frames[2] = ResourceUtil.loadImage("effect/effect_HeadTipQ.pkg", "headTipQ_2_2.png");
        headTipQ3Frames[0] = ResourceUtil.loadImage("effect/effect_HeadTipQ.pkg", "headTipQ_3_0.png");
        headTipQ3Frames[1] = ResourceUtil.loadImage("effect/effect_HeadTipQ.pkg", "headTipQ_3_1.png");
        headTipQ3Frames[2] = ResourceUtil.loadImage("effect/effect_HeadTipQ.pkg", "headTipQ_3_2.png");
    }
}
