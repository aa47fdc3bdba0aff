package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
import com.ixvidor.view.actor.BroadcastBanner;
import com.ixvidor.view.actor.TextLayout;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandIn standIn;
    private AppHost host;

    /**
     * The Chat button opens the chat screen (41). 私聊 in the menu of 路人甲's horn line (喇叭 tab)
     * whispers to him with an item inserted from the item screen (33): the link 铁剑 in the line
     * and in his answer; 查看物品 on his answer brings the stand-in's notice; 私聊 on it again answers
     * with an emoji from the emoji grid (73), "#01". The hint opens the channel's form: the first
     * world line spends the bag's 小喇叭 and comes back as a horn line, the next as a world line, a
     * zone line on the 区域 tab; with 世界聊天 switched off in the chat settings (76, sent as
     * 0x00080003) the stand-in leaves the next world line out.
     */
    @Test
    public void whisperLinksEmojiChannelsHornAndSwitches() {
        enterWorld();
        assertTrue(host.waitUntil(() -> logged("horn line from 路人甲"), 30000));
        host.waitFor(500);
        host.tap(755, 344);
        host.tap(400, 73);
        assertEquals(41, GuideManager.getInstance().getCurrent().state);
        host.tap(734, 64);
        host.tap(300, 96);
        host.tap(400, 114);
        host.waitFor(1000);
        host.type("look");
        host.press("插入道具");
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent().state == 33, 5000));
        host.tap(43, 104);
        assertEquals("look[0:00]", ChatPanel.defaultText);
        host.press("发送");
        assertTrue(host.waitUntil(() -> BroadcastBanner.getInstance().privateItems.length == 2, 5000));
        TextLayout answer = BroadcastBanner.getInstance().privateItems[0];
        assertEquals("路人甲", answer.title);
        assertEquals("铁剑", answer.names[0]);
        assertEquals("铁剑", BroadcastBanner.getInstance().privateItems[1].names[0]);

        host.tap(146, 64);
        host.tap(300, 96);
        host.tap(400, 194);
        host.tap(400, 240);
        assertTrue(host.waitUntil(() -> logged("notice \"铁剑 x1"), 5000));
        assertTrue(host.waitUntil(MessageBox::isShowing, 3000));
        host.tap(400, 300);
        host.tap(710, 455);
        host.tap(710, 455);
        host.tap(300, 96);
        host.tap(400, 114);
        host.waitFor(1000);
        host.type("smile");
        host.press("插入表情");
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent().state == 73, 5000));
        host.tap(199, 198);
        host.tap(199, 198);
        host.press("发送");
        assertTrue(host.waitUntil(() -> BroadcastBanner.getInstance().privateItems.length == 4, 5000));
        assertEquals("smile#01", BroadcastBanner.getInstance().privateItems[1].text);

        host.tap(566, 64);
        send("hello all");
        assertTrue(host.waitUntil(() -> has(BroadcastBanner.getInstance().shoutItems, "hello all"), 5000));
        send("world hi");
        assertTrue(host.waitUntil(() -> has(BroadcastBanner.getInstance().worldItems, "world hi"), 5000));
        host.tap(482, 64);
        assertEquals(5, BroadcastBanner.chatTab);
        send("zone hi");
        assertTrue(host.waitUntil(() -> has(BroadcastBanner.getInstance().zoneItems, "zone hi"), 5000));
        assertTrue(has(BroadcastBanner.getInstance().allItems, "zone hi"));

        host.tap(62, 64);
        host.tap(90, 455);
        host.tap(400, 254);
        assertEquals(76, GuideManager.getInstance().getCurrent().state);
        host.tap(400, 250);
        host.tap(400, 250);
        assertEquals(0, UiDataLoader.getInstance().chatStates[4]);
        host.tap(710, 455);
        assertTrue(host.waitUntil(() -> logged("chat switches 111100"), 5000));
        host.tap(566, 64);
        send("anyone");
        assertTrue(host.waitUntil(() -> logged("line left out: channel 6 switched off"), 5000));
        host.waitFor(500);
        assertFalse(has(BroadcastBanner.getInstance().worldItems, "anyone"));
        standIn.close();
    }

    private void enterWorld() {
        standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true));
        host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 0);
        host.waitFor(3000);
        host.tap(400, 425);
        assertTrue(host.waitUntil(() -> logged("IN  0x00030004 scene ready"), 20000));
        host.waitFor(1500);
    }

    /** The chat screen's hint opens the form of the tab shown; 发送 sends the text typed. */
    private void send(String text) {
        host.tap(400, 468);
        host.waitFor(1000);
        host.type(text);
        host.press("发送");
    }

    private static boolean has(TextLayout[] lines, String text) {
        for (TextLayout line : lines) {
            if (line.text.equals(text)) {
                return true;
            }
        }
        return false;
    }

    private boolean logged(String text) {
        return new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text);
    }
}
