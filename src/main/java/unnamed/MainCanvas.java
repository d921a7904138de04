package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Game layer of the canvas: the fonts, the string table, the text helpers,
 * the sound player, Config2 and the states.
 */
public class MainCanvas extends AppCanvas {

    /** Resource id of the string table */
    static final int STRINGS_ID = 1024;

    /** Fonts of the titles, the body text and the highlighted text */
    public static GlyphFont titleFont, bodyFont, highlightFont;

    public static ResourceBundle resourceBundle;

    public static TextLayout textRenderer;

    public static int halfWidth;

    /** Scrolling text panel of the help and about pages */
    public TextPanel renderer;

    public SoundPlayer soundPlayer;

    Config2 config;

    StateManager stateManager;

    /** The states draw into this image, which the canvas shows */
    private Image frame;

    public MainCanvas(MIDlet owner) {
        super(owner);
        // Set before the states are built; Game.state() reads -1 until stateManager is assigned
        // below.
        instance = this;
        Config2.screenWidth = getWidth();
        Config2.screenHeight = getHeight();
        // Taken once from the canvas size before anything else is built; on a 240 x 320 screen
        // halfWidth is 120.
        halfWidth = Config2.screenWidth >> 1;
        titleFont = createFont(4, 0x6A4F01);
        bodyFont = createFont(1, 0x000000);
        highlightFont = createFont(3, 0xFF0000);
        // The string table is read before the text helpers that follow are created.
        resourceBundle = new ResourceBundle(Resources.openStream(STRINGS_ID), Resources.getLength(STRINGS_ID));
        textRenderer = new TextLayout(this);
        renderer = new TextPanel(this);
        soundPlayer = new SoundPlayer(this);
        config = new Config2();
        // Config2 gets the sound player before initStates hands config to the three states.
        config.soundPlayer = soundPlayer;
        stateManager = new StateManager();
        // Three slots, 0 to 2, each filled by the setState calls below.
        stateManager.initStates(3, config);
        stateManager.setState(0, new GameScreen2(), null);
        stateManager.setState(1, new MenuScreen(), null);
        stateManager.setState(2, new GameMenuScreen(), null);
        // Saved progress is read before state 0 is made pending and the loop starts.
        config.loadProgress();
        stateManager.setPending(0, true);
        // Last, so the loop only starts once every field above is set.
        startLoop();
    }

    private static GlyphFont createFont(int type, int color) {
        GlyphFont font = new GlyphFont();
        font.setFontType(type);
        font.setColor(color);
        return font;
    }

    protected void paint(Graphics g) {
        // Made on the first paint, at the size stored in the constructor, and reused for every
        // later frame.
        if (frame == null) {
            frame = Image.createImage(Config2.screenWidth, Config2.screenHeight);
        }
        stateManager.paint(frame.getGraphics());
        g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    void onKey(int key, boolean pressed) {
        if (pressed) {
            stateManager.onKeyPressed(key);
        } else {
            stateManager.onKeyReleased(key);
        }
    }

    /** Stops the loop and the sound and keeps the progress */
    public void shutdown(int reason) {
        // Order kept: the loop stops first, then the sound, then the progress is written.
        super.shutdown(reason);
        soundPlayer.stopSound();
        config.saveProgress();
    }

    public void quit() {
        shutdown(0);
        // Shutdown runs before the MIDlet is destroyed, so sound and progress are handled first.
        midlet.notifyDestroyed();
    }
}
