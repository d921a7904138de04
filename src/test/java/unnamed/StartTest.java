package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up: title animation, splash, the "sound?" question, then the intro and the main menu; the animation and font rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void startsWithTitleThenSoundQuestionThenIntroThenMenu() {
        Game.start();
        assertEquals(0, Game.state());
        // The title animation is phase 1, followed by phase 0, then phase 2, which is the sound
        // question.
        assertEquals(1, GameScreen2.phase);
        Game.waitFor(() -> GameScreen2.phase == 0, 6000);
        Game.waitFor(() -> GameScreen2.phase == 2, 6000);
        // SOFT_LEFT answers yes, so sound is on.
        Game.key(Game.SOFT_LEFT);
        assertEquals(3, GameScreen2.phase);
        assertTrue(SoundPlayer.soundEnabled);
        Game.waitFor(() -> Game.canvas != null && introDone(), 10000);
        Game.key('5');
        Game.waitFor(() -> Game.state() == 2, 3000);
    }

    /** The copy of a system font keeps its face, style and size */
    @Test
    public void theCopyOfAFontKeepsItsType() {
        GlyphFont copy = new GlyphFont(MainCanvas.highlightFont);
        assertEquals(MainCanvas.highlightFont.getHeight(), copy.getHeight());
        assertEquals(MainCanvas.highlightFont.stringWidth("C.I.T", 0, 5), copy.stringWidth("C.I.T", 0, 5));
    }

    /** The title animation: a frame or node past the ends is not drawn, and its images may be released twice */
    @Test
    public void titleAnimationSkipsFramesAndNodesOutOfRange() {
        Game.run(() -> {
            ViewController title = new ViewController();
            title.load(2048, new int[] {2052});
            // Sets the frame to the node's width, one past its last frame, which must be skipped
            // without throwing.
            title.context.frame = title.context.stage.nodes[0].width;
            title.paintEntity(Image.createImage(240, 320).getGraphics(), 0, title.context);
            // A levelId of -1 is out of range and must be ignored by computeDelta.
            title.context.levelId = -1;
            title.computeDelta(title.context);
            // Images released by the stage and then again by release() must not throw.
            title.context.stage.releaseImages();
            title.release();
        });
    }

    private static boolean introDone() {
        GameScreen2 title = (GameScreen2) screen(0);
        return title.animDone;
    }

    static BaseCanvas screen(int index) {
        try {
            // The screens are held in a private array of StateManager, so they are read by
            // reflection.
            java.lang.reflect.Field states = StateManager.class.getDeclaredField("states");
            states.setAccessible(true);
            return ((BaseCanvas[]) states.get(Game.canvas.stateManager))[index];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
