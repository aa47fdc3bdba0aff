package com.ixvidor.view.canvas;

import static org.junit.Assert.assertNull;

import com.ixvidor.view.actor.Monster;
import com.ixvidor.view.actor.ObjectManager;
import com.ixvidor.view.actor.Player;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateManagerTest {
    /**
     * A selected monster that dies leaves the selection and the chase list the player auto-picks
     * from; picked again while its body fades, its removal clears the selection too.
     */
    @Test
    public void aDeadMonsterIsNotLeftSelected() {
        ObjectManager.player = new Player();
        Monster monster = new Monster();
        monster.id = 900002;
        ObjectManager.addObject(monster);
        ObjectManager.addChaseObject(monster);
        ObjectManager.setSelected(monster);

        monster.die();
        assertNull(ObjectManager.getSelected());
        assertNull(ObjectManager.chaseObjects.getFirst());

        ObjectManager.setSelected(monster);
        monster.dead = true;
        GameStateManager.setState(3);
        GameStateManager.updateState();
        assertNull(ObjectManager.findById(900002));
        assertNull(ObjectManager.getSelected());
    }
}
