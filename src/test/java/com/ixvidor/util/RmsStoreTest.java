package com.ixvidor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RmsStoreTest {

    /** Saved records (login info, settings) survive a reopen; only record 1 is read and overwritten. */
    @Test
    public void firstRecordIsKeptAcrossOpensAndOverwritten() {
        RmsStore.init(RuntimeEnvironment.getApplication());
        RmsStore store = RmsStore.open("loginInfo");
        assertNull(store.readFirstRecord());
        assertEquals(1, store.addRecord(new byte[] {1, 2, 3, 4}, 2));
        store.close();

        store = RmsStore.open("loginInfo");
        assertArrayEquals(new byte[] {1, 2}, store.readFirstRecord());
        store.overwriteRecord(new byte[] {9}, 1);
        assertArrayEquals(new byte[] {9}, RmsStore.open("loginInfo").readFirstRecord());
        assertEquals(1, store.getRecordCount());
    }

    /** The store's folder is private to the app, which Android 7 and later targets require. */
    @Test
    public void storeOpensOnNewerTargets() {
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
        RmsStore.init(RuntimeEnvironment.getApplication());
        assertEquals(1, RmsStore.open("netInfo").addRecord(new byte[] {7}, 1));
    }

    /**
     * Saved login info and settings: strings (empty ones too) and ints come back as saved, a save
     * replaces the whole record, and a record never saved reads as null.
     */
    @Test
    public void stringAndIntRecordsRoundTripAndReplace() {
        RmsStore.init(RuntimeEnvironment.getApplication());
        String[] login = {"g123456", "密码\u0000x", "", "1", "100001", "654321", "1001", "", "MZ", ""};
        ResourceUtil.saveStrings(login, "loginInfo");
        assertArrayEquals(login, ResourceUtil.readStrings("loginInfo", login.length));
        ResourceUtil.saveStrings(new String[] {"b"}, "loginInfo");
        assertArrayEquals(new String[] {"b"}, ResourceUtil.readStrings("loginInfo", 1));

        assertNull(ResourceUtil.readInts("netInfo", 1));
        ResourceUtil.saveInts(new int[] {-1, 70000}, "netInfo");
        assertArrayEquals(new int[] {-1, 70000}, ResourceUtil.readInts("netInfo", 2));
    }
}
