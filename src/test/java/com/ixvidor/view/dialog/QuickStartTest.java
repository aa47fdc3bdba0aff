/*
 * Runs a first quick start against the StandIn: it waits for the quick creation screen (79), reads
 * the "loginInfo" record saved by autoRegister, creates the character and checks that the record
 * then holds the character id that the app sent.
 */
package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.util.ResourceUtil;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickStartTest {

    /**
     * Quick start on a first start: autoRegister, the account saved, the quick creation screen
     * (state 79); once its character is created the saved record holds everything the next
     * start's quick enter (autoCheckAccount) sends.
     */
    @Test
    public void firstQuickStartRegistersAndSavesTheAccountForTheNextStart() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The log and the reads below both use the default charset, so they agree.
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        try {
            AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
            MainMenu.tap(host, 0);
            // On failure the whole StandIn log becomes the assertion message.
            assertTrue(log.toString(), host.waitUntil(() -> state() == 79, 10000));
            // The record is read as ten strings; field 0 is checked as the account id, field 3 as
            // "1" and field 6 as the character id.
            String[] saved = ResourceUtil.readStrings("loginInfo", 10);
            // The trailing space stops a longer id from matching; saved id 12 must not pass on a
            // logged "user_id:123".
            assertTrue(log.toString().contains("user_id:" + saved[0] + " "));
            assertEquals("1", saved[3]);
            assertEquals("no character yet, so a start now would register again", "", saved[6]);

            // Confirms the quick creation screen, which creates the character.
            host.tap(400, 425);
            // Waits until field 6 is no longer empty, that is, until the character id has been
            // written back.
            assertTrue(log.toString(), host.waitUntil(() -> !"".equals(ResourceUtil.readStrings("loginInfo", 10)[6]), 10000));
            String[] next = ResourceUtil.readStrings("loginInfo", 10);
            assertEquals(saved[0], next[0]);
            assertNotEquals("", next[1]);
            // The id sent in the outbound character message must be the one saved in field 6.
            assertTrue(log.toString(), log.toString().contains("OUT 0x01020009 character id " + next[6]));
        } finally {
            // Runs even when an assertion fails.
            standIn.close();
        }
    }

    /**
     * Returns -1 when no screen is current, so a wait for 79 simply keeps polling.
     */
    private static int state() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null ? -1 : s.state;
    }
}
