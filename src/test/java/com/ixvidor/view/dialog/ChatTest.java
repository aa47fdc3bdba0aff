package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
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
     * A whisper to the other player with an item inserted from the item screen (33): the link
     * 青铜剑 in the line and in 路人甲's answer; 查看物品 on his line in the chat screen (41, opened
     * by the Chat button) brings the stand-in's notice; 私聊 on that line answers him with an emoji
     * inserted from the emoji grid (73), "#01". Then the chat screen's hint opens the channel's form: the first world line
     * spends the bag's 小喇叭 and comes back as a horn line (喇叭 list, not 综合), the next as a
     * world line, a zone line on the 区域 tab; with 世界聊天 switched off in the chat settings (76,
     * sent as 0x00080003) the stand-in leaves the next world line out. (The taps are placed so that
     * one that acts twice, on a menu and on what lies under it, does no harm.)
     */
    @Test
    public void whisperLinksEmojiChannelsHornAndSwitches() {
        enterWorld();
        whisperForm();
        host.type("look");
        host.press("插入道具");
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent() != null
                && GuideManager.getInstance().getCurrent().state == 33, 5000));
        host.tap(239, 124);
        host.tap(239, 124);
        assertEquals("look[0:01]", ChatPanel.defaultText);
        host.press("发送");
        assertTrue(host.waitUntil(() -> BroadcastBanner.getInstance().privateItems.length == 2, 5000));
        TextLayout answer = BroadcastBanner.getInstance().privateItems[0];
        assertEquals("路人甲", answer.title);
        assertEquals("青铜剑", answer.names[0]);
        assertEquals("青铜剑", BroadcastBanner.getInstance().privateItems[1].names[0]);

        host.tap(755, 344);
        host.tap(146, 64);
        host.tap(300, 96);
        host.tap(400, 194);
        host.tap(400, 240);
        assertTrue(host.waitUntil(() -> logged("notice \"青铜剑 x1"), 5000));
        assertTrue(host.waitUntil(MessageBox::isShowing, 3000));
        host.tap(400, 300);
        host.tap(710, 455);
        host.tap(710, 455);
        host.tap(300, 96);
        host.tap(400, 114);
        host.waitFor(1000);
        host.type("smile");
        host.press("插入表情");
        assertTrue(host.waitUntil(() -> GuideManager.getInstance().getCurrent() != null
                && GuideManager.getInstance().getCurrent().state == 73, 5000));
        host.tap(199, 198);
        host.tap(199, 198);
        host.press("发送");
        assertTrue(host.waitUntil(() -> BroadcastBanner.getInstance().privateItems.length == 4, 5000));
        assertEquals("smile#01", BroadcastBanner.getInstance().privateItems[1].text);

        while (GuideManager.getInstance().getCurrent() != null) {
            GuideManager.getInstance().pop();
        }
        host.tap(755, 344);
        assertEquals(41, GuideManager.getInstance().getCurrent().state);
        host.tap(566, 64);
        send("hello all");
        assertTrue(host.waitUntil(() -> BroadcastBanner.getInstance().shoutItems.length == 1, 5000));
        assertEquals(8, BroadcastBanner.getInstance().shoutItems[0].kind);
        send("world hi");
        assertTrue(host.waitUntil(() -> BroadcastBanner.getInstance().worldItems.length == 1, 5000));
        host.tap(482, 64);
        assertEquals(5, BroadcastBanner.scrollSpeed);
        send("zone hi");
        assertTrue(host.waitUntil(() -> BroadcastBanner.getInstance().zoneItems.length == 1, 5000));
        assertEquals("zone hi", BroadcastBanner.getInstance().zoneItems[0].text);
        assertEquals(6, BroadcastBanner.getInstance().allItems.length);

        host.tap(146, 64);
        host.tap(90, 455);
        if (GuideManager.getInstance().getCurrent().state != 76) {
            host.tap(400, 240);
        }
        assertEquals(76, GuideManager.getInstance().getCurrent().state);
        for (int i = 0; i < 2 && UiDataLoader.getInstance().chatStates[4] != 0; i++) {
            host.tap(400, 250);
        }
        assertEquals(0, UiDataLoader.getInstance().chatStates[4]);
        host.tap(710, 455);
        assertTrue(host.waitUntil(() -> logged("chat switches 111100"), 5000));
        if (GuideManager.getInstance().getCurrent() == null || GuideManager.getInstance().getCurrent().state != 41) {
            host.tap(755, 344);
        }
        host.tap(566, 64);
        send("anyone");
        assertTrue(host.waitUntil(() -> logged("line left out: channel 6 switched off"), 5000));
        assertEquals(1, BroadcastBanner.getInstance().worldItems.length);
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

    /** The other player's menu (a tap on him), then its 私聊. */
    private void whisperForm() {
        host.tap(507, 170);
        assertTrue(host.waitUntil(() -> GameHud.tradeMenu.isVisible(), 8000));
        host.tap(400, 317);
        host.waitFor(1000);
    }

    /** The chat screen's hint opens the form of the tab shown; 发送 sends the text typed. */
    private void send(String text) {
        host.tap(400, 468);
        host.waitFor(1000);
        host.type(text);
        host.press("发送");
    }

    private boolean logged(String text) {
        return new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text);
    }
}
