/*
 * Starts the MIDlet with a JAD from Game.jad(1, 1, 0) and works the menus by key presses. It
 * checks that the list offers exactly the two games, that the second entry shows message 84, and
 * that the first entry leads to play.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The JAD properties choose the games of the select list and of the help list. */
public class SelectTest {

    @Test
    public void listsOfferTheGamesOfThePropertiesAndFireStartsTheChosenOne() {
        Game.start("--propertiesjad", Game.jad(1, 1, 0));
        Game.toMainMenu(Game.SOFT_RIGHT);
        GameMenuScreen menu = (GameMenuScreen) Game.screen(2);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.waitFor(() -> GameMenuScreen.mode == 3, 3000);
        assertArrayEquals(new String[] {"Rancho Run", "C.I.T"}, menu.menuItems);
        Game.key(Game.UP);
        assertEquals(2, GameMenuScreen.selected);
        Game.key(Game.FIRE);
        assertEquals(84, menu.messageId);
        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.SOFT_RIGHT);
        Game.key(Game.UP);
        Game.key(Game.UP);
        assertEquals(1, GameMenuScreen.selected);
        Game.key(Game.FIRE);
        // FIRE on entry 1 opens mode 6, where two DOWN presses leave the selection at 1.
        Game.waitFor(() -> GameMenuScreen.mode == 6, 3000);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        assertEquals(1, GameMenuScreen.selected);
        Game.key(Game.SOFT_RIGHT);
        assertEquals(0, GameMenuScreen.mode);
        // Starting game 1 must end in game state 1 with menu 2 active.
        Game.play(1);
        Game.waitFor(() -> Game.state() == 1, 3000);
        assertEquals(2, MenuScreen.activeMenu);
    }
}
