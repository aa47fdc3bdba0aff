package com.ixvidor.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.util.AnimationData;
import com.ixvidor.util.CanvasSprite;
import com.ixvidor.util.ResourceUtil;
import com.ixvidor.util.SpriteEntry;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteSetsTest {

    /**
     * Every shipped PKG0 package gives each entry the same by the one-entry and the one-pass
     * reader, and each entry decodes as an image. Every shipped sprite set (.key + .ct + .pkg)
     * loads whole: each key in the package gives a sized sprite (keys the package lacks, the
     * equipment slots, stay empty), every part row names a sprite through the lookup, and every
     * sequence step names a part.
     * A set whose files fail to load gives null and is not cached, so later lookups of its kind
     * still work; an equipment image the package lacks fails its loader task, and the tasks queued
     * after it still load.
     */
    @Test
    public void shippedPackagesAndSpriteSetsLoadWhole() throws IOException {
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:1");
        int sets = 0;
        for (File dir : new File("src/main/assets").listFiles(File::isDirectory)) {
            for (File pkg : dir.listFiles((d, n) -> n.endsWith(".pkg"))) {
                String path = dir.getName() + "/" + pkg.getName();
                String[] names = entryNames(pkg);
                byte[][] bodies = ResourceUtil.loadPackageEntries(path, names);
                for (int i = 0; i < names.length; i++) {
                    assertArrayEquals(path + " " + names[i], bodies[i], ResourceUtil.loadPackageEntry(path, names[i]));
                    assertTrue(path + " " + names[i], ResourceUtil.loadImage(path, names[i]).getWidth() > 0);
                }
            }
        }
        for (File dir : new File("src/main/assets").listFiles(File::isDirectory)) {
            for (File key : dir.listFiles((d, n) -> n.endsWith(".key"))) {
                String base = dir.getName() + "/" + key.getName().replace(".key", "");
                if (!new File(dir, key.getName().replace(".key", ".pkg")).exists()) {
                    continue;
                }
                sets++;
                int cut = base.lastIndexOf('_') + 1;
                SpriteEntry entry = SpriteCache.loadSprite(base.substring(0, cut), Integer.parseInt(base.substring(cut)));
                String[] keys = ResourceUtil.readStringTable(base + ".key");
                byte[][] bodies = ResourceUtil.loadPackageEntries(base + ".pkg", keys);
                for (int i = 0; i < keys.length; i++) {
                    CanvasSprite sprite = (CanvasSprite) entry.effects[i];
                    assertEquals(base, bodies[i] == null ? null : keys[i], sprite.getName());
                    assertTrue(base + " " + keys[i], bodies[i] == null || sprite.getHeight() > 0 && sprite.getWidth() > 0);
                }
                AnimationData data = entry.data;
                for (int[][] part : data.parts) {
                    for (int[] row : part) {
                        int value = row[AnimationData.INDEX_SPRITE];
                        assertTrue(base + " value " + value, value < data.lookup.length && data.lookup[value] >= 0
                                && data.lookup[value] < keys.length);
                    }
                }
                for (int[] sequence : data.sequences) {
                    for (int step : sequence) {
                        assertTrue(base + " step " + step, step >= 0 && step < data.parts.length);
                    }
                }
            }
        }
        assertTrue(sets >= 8);

        SpriteCache.registerEquips(new String[] {"missing.png"});
        assertNull(SpriteCache.getEnemy(99));
        SpriteEntry enemy = SpriteCache.getEnemy(2);
        assertNotNull(enemy);
        assertNull(SpriteCache.getHorse(99));
        assertNull(SpriteCache.getNpc(99));
        assertNull(SpriteCache.getBigFlash(99));
        assertNull(SpriteCache.getPlayer(99));
        SpriteCache.ensurePlayer(99);
        assertNotNull(SpriteCache.getHorse(4));
        assertNotNull(SpriteCache.getNpc(1));
        assertNotNull(SpriteCache.getBigFlash(1));
        assertNull(SpriteCache.getPlayer(98));
        AssetLoader.getInstance().startIfPending();
        assertTrue(host.waitUntil(() -> ((CanvasSprite) enemy.effects[0]).getHeight() > 0, 10000));
    }

    private static String[] entryNames(File pkg) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(pkg))) {
            assertEquals("PKG0", in.readUTF());
            String[] names = new String[in.readInt()];
            for (int i = 0; i < names.length; i++) {
                names[i] = in.readUTF();
                in.readInt();
            }
            return names;
        }
    }
}
