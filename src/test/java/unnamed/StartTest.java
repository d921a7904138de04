package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start-up: title animation, splash, the "sound?" question, then the intro and the main menu. */
public class StartTest {

    @Test
    public void startsWithTitleThenSoundQuestionThenIntroThenMenu() {
        Game.start();
        assertEquals(0, Game.state());
        assertEquals(1, GameScreen2.phase);
        Game.waitFor(() -> GameScreen2.phase == 0, 6000);
        Game.waitFor(() -> GameScreen2.phase == 2, 6000);
        Game.key(Game.SOFT_LEFT);
        assertEquals(3, GameScreen2.phase);
        assertTrue(SoundPlayer.soundEnabled);
        Game.waitFor(() -> Game.canvas != null && introDone(), 10000);
        Game.key('5');
        Game.waitFor(() -> Game.state() == 2, 3000);
    }

    private static boolean introDone() {
        GameScreen2 title = (GameScreen2) screen(0);
        return title.animDone;
    }

    static BaseCanvas screen(int index) {
        try {
            java.lang.reflect.Field states = StateManager.class.getDeclaredField("states");
            states.setAccessible(true);
            return ((BaseCanvas[]) states.get(Game.canvas.stateManager))[index];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
