package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** With one game offered, Play goes straight to it, reading the saved progress first. */
public class OneGameTest {

    @Test
    public void playAsksToContinueTheSavedLevelOfTheOneGame() {
        // Only Racing is offered.
        Game.start("--propertiesjad", Game.jad(0, 1, 0));
        Game.toMainMenu(Game.SOFT_LEFT);
        // Record 1 holds three ints (trivia, racing, action); this one stores racing level 2.
        Game.canvas.saveRecord(1, new byte[] {0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0});
        Game.key(Game.FIRE);
        Game.waitFor(() -> GameMenuScreen.mode == 8, 3000);
        // SOFT_LEFT continues at the saved level instead of level 0.
        Game.key(Game.SOFT_LEFT);
        Game.waitFor(() -> Game.state() == 1 && Config2.panelsShown, 3000);
        assertEquals(2, MenuScreen.activeMenu);
        assertEquals(2, Config2.level);
    }
}
