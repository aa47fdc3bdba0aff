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
}
