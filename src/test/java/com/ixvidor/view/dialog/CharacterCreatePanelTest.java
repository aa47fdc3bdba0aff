package com.ixvidor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvidor.host.AppHost;
import com.ixvidor.host.MainMenu;
import com.ixvidor.standin.StandIn;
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
public class CharacterCreatePanelTest {

    /**
     * Character creation (state 22): a new account's empty slot opens it; one tap on 下一个 moves
     * sect, gender, hair and face one entry each; a taken name gets the stand-in's refusal in a
     * message box whose OK asks again; a free name creates the character with the chosen look in
     * the slot.
     */
    @Test
    public void choicesStepOnceTakenNameIsRefusedFreeNameCreatesTheChosenLook() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        StandIn standIn = StandIn.start(0, 0, new File("stubs/screens"), new PrintStream(log, true, "UTF-8"));
        // This second account owns Lin, so when the new account later tries the name Lin, the name
        // is already taken.
        standIn.addAccount("other1", "pass01", "Lin");
        AppHost host = MainMenu.reach(new AppHost(System.out), "127.0.0.1:" + standIn.accountPort());
        MainMenu.tap(host, 1);
        assertTrue(host.waitUntil(() -> state() == 20, 5000));
        host.tap(400, 320);
        host.type("hero01");
        host.type("pass01");
        host.type("pass01");
        host.press("确认");
        assertTrue(host.waitUntil(() -> state() == 42 && LoginScreenTest.rows() > 0, 10000));
        host.tap(300, 88);
        assertTrue(host.waitUntil(() -> state() == 21, 10000));
        host.tap(400, 150);
        assertTrue(host.waitUntil(() -> state() == 22, 5000));

        // Each row's y pairs with the panel id at the same index; one tap at x 670 on a row must
        // leave that panel at index 1.
        int[] rows = { 113, 183, 253, 323 };
        int[] panels = { 60, 59, 61, 62 };
        for (int i = 0; i < rows.length; i++) {
            host.tap(670, rows[i]);
            host.waitFor(300);
            assertEquals(1, panel(panels[i]).getIndex());
        }
        // After a tap at x 390 on the first row and another at 670, panel 60 must be at index 1
        // again.
        host.tap(390, 113);
        host.waitFor(300);
        host.tap(670, 113);
        host.waitFor(300);
        assertEquals(1, panel(60).getIndex());

        host.tap(90, 455);
        host.type("Lin");
        host.press("确认");
        assertTrue(host.waitUntil(MessageBox::isShowing, 10000));
        assertTrue(logged(log, "OUT 0x010B004B refused: 该角色名已被使用"));
        host.tap(400, 299);
        host.type("Mei");
        host.press("确认");
        assertTrue(host.waitUntil(() -> logged(log, "created character id=1002 \"Mei\" in slot 0"), 10000));
        // The create request must carry the chosen look; it is checked only after the creation
        // line has been seen.
        assertTrue(logged(log, "IN  0x00020003 create slot=0 name=\"Mei\" sect=1 gender=1 hair=1 face=3"));
        standIn.close();
    }

    private static boolean logged(ByteArrayOutputStream log, String text) {
        return new String(log.toByteArray(), StandardCharsets.UTF_8).contains(text);
    }

    /**
     * Returns -1 while no screen is current, so the polling lambdas never dereference null.
     */
    private static int state() {
        Screen s = GuideManager.getInstance().getCurrent();
        return s == null ? -1 : s.state;
    }

    private static CharacterCreatePanel panel(int id) {
        return (CharacterCreatePanel) GuideManager.getInstance().getCurrent().findChild(id);
    }
}
