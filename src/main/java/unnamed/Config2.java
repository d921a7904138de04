/*
 * Shared screen layout, colour and border settings, held mostly in static fields, plus the helpers
 * that draw framed dialogs, panels and soft keys with them. Dialogs and panels slide in from the
 * right, hold at the centre and slide out to the left. Each drawDialog or drawPanel call draws at
 * the current slideX and then advances one step through updateSlide, whose counters resetSlide
 * sets. drawFrame draws the box that layoutPanel sizes, and drawSlideStrip moves a sprite and a
 * bar across the screen centre through static edge fields. loadProgress and saveProgress move
 * three level counters through record 1 with AppCanvas's read and write buffers, in the same
 * order.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class Config2
{
    public long timestamp;
    /**
     * Read by the constructor to size the Renderer, so they must hold the real screen size before
     * any Config2 is built.
     */
    public static int screenWidth, screenHeight;
    public SoundPlayer soundPlayer;
    public MainCanvas game;
    
    public static byte STATE_IDLE = 0, STATE_FADE_IN = 1, STATE_HOLD = 2, STATE_FADE_OUT = 3;
    public static Renderer painter;
    public static FrameTimer frameTimer;
    public static int scrollOffset = 0;
    public static int scrollStep = 10;
    public static Random random = new Random();
    int xo, yo;
    public static int cursorX, cursorY;
    public static boolean panelsShown;
    public static byte mode;
    public static int panelIndex = 0;
    public static int barHeight = 25;
    public static int shadowColor = 0xFFFFD314;
    public static int outerBorderWidth = 2;
    public static int innerBorderWidth = 2;
    /**
     * Computed once at class load as 2 + 2 = 4, so later changes to the two widths don't update
     * it; drawDialog wraps text to screenWidth minus twice this.
     */
    public static int totalBorderWidth = outerBorderWidth + innerBorderWidth;
    public static int borderColor = 0xFF6A4F01;
    public static int blackColor = 0xFF000000;
    public static int selectedIndex = 0;
    public static int pressCount = 0;
    public static int tapCount = 0;
    public static int maxItems = 2;
    public static int minItems = 1;
    public static int dimColor = 0xFF999999;
    public static int whiteColor = 0xFFFFFFFF;
    public static int highlightColor = 0xFFFF0000;
    public static int blackOutline = 0xFF000000;

    public static boolean isTransitioning = false;
    // Slide transition
    public static int offsetAccum = 0;
    /**
     * Pixels added to offsetAccum on each drawSlideStrip call while transitioning.
     */
    public static int stepSize = 10;
    /**
     * rightEdge, leftEdge and innerLeft are recomputed from the screen centre on each
     * drawSlideStrip call.
     */
    public static int rightEdge = 0;
    public static int leftEdge = 0;
    public static int innerLeft = 0;
    /**
     * Starts at 0 because both terms are 0 at class load; drawSlideStrip then sets it to the
     * sprite's next x, leftEdge + offsetAccum.
     */
    public static int contentRight = leftEdge + offsetAccum;
    /**
     * Used both as the height of the drawn bars and as the gap below the half-line offset.
     */
    public static int gapSize = 1;
    public static boolean soundOff = false;
    public static boolean togglingSound = false;
    /**
     * Cleared by drawSlideStrip once the sprite passes within 10 pixels of rightEdge while
     * togglingSound is set.
     */
    public static boolean scrolling = false;

    // Floating dialog panel
    public static int panelWidth, panelHeight, panelX, panelY;
    static byte pendingAction;
    /**
     * Horizontal offset of the sliding box; there is one per instance, while the step counters
     * below are static and so shared by every instance.
     */
    int slideX;
    /**
     * Set while the box is held at the centre; updateSlide moves slideX only while it is clear.
     */
    boolean isSliding = false;
    /**
     * Frames counted while held at the centre; the hold ends when this reaches holdLimit.
     */
    public static int holdFrames = 0;
    /**
     * stepIndex counts slide steps from 0; resetSlide sets stepCount to 8 and midStep to 4, the
     * step at which the box is centred.
     */
    public static int stepIndex = 0;
    public static int holdLimit = 15;
    public static int stepCount;
    public static int midStep;
    /**
     * Set at the start of each updateSlide call, and cleared by resetSlide and by a forced hold
     * after its first frame.
     */
    public static boolean isActive = false;
    public static int triviaLevelsDone = 0;
    public static int racingLevelsDone = 0;
    public static int bonusLevelsDone = 0;
    public static int cornerRadius = 16;
    /** Level of the game being played */
    public static int level;
    /** Top and height of a title bar above the help and about text: none at 240 x 320 */
    public static int headerY, headerHeight;
    public static boolean fullScreen = true;
    /** Title box of the menus: centre x and top; top of the menu items below it */
    public static int titleX, titleY, menuTop;
    /** Menu cursor: lifted by these to centre it on an item; also the height of the bar struck over "on" */
    public static int cursorOffset = 6, mainCursorOffset = 6;
    /** Colour of the bar struck over "on" when sound is off */
    public static int overlayColor = 0xFFFF0000;
    /** Step of the quiz's image loading */
    public static int loadStep;
    /** Columns y, w, h of the {x, y, w, h} rows */
    public static final int indexY = 1, indexW = 2, indexH = 3;
    public static boolean saveDirty;
    /** Phase of the game being played */
    public int state;

    /**
     * Replaces the static painter and frameTimer on every construction, so all instances share the
     * latest ones. MainCanvas.instance must already exist, or game stays null and the drawing
     * methods throw NullPointerException on it.
     */
    public Config2()
    {
        painter = new Renderer(screenWidth, screenHeight);
        frameTimer = new FrameTimer();
        
        game = MainCanvas.instance;
    }
    /**
     * Takes the remainder of the absolute random value; limit must not be 0, or the remainder
     * throws ArithmeticException.
     */
    public static int nextRandomBelow(int limit) {
        return Math.abs(random.nextInt()) % limit;
    }

    public static int nextRandomInt() {
        return random.nextInt();
    }

    /**
     * Inclusive at both ends: for min 3 and max 5 the range is 3, the absolute remainder is 0 to
     * 2, and the result is 3 to 5.
     */
    public static int randomRange(int min, int max) {
        int range = max + 1 - min;
        return Math.abs(nextRandomInt() % range) + min;
    }
    
    /**
     * Resets the slide, then makes the panel full width, half height and centred: at 240 x 320 it
     * is 240 x 160 at (0, 80).
     */
    public void layoutPanel(){
        resetSlide();
        panelWidth = screenWidth;
        panelHeight = screenHeight >> 1;
        panelX = (screenWidth - panelWidth) / 2;
        panelY = (screenHeight - panelHeight) / 2;
    }

    /**
     * Places a sprite and a highlight bar about the screen centre, with yPos as the half-width and
     * frameId as the y. Outside a transition the sprite sits at rightEdge. During one, a black bar
     * grows from leftEdge and the sprite rides its end, moving stepSize pixels per call. This
     * method never resets offsetAccum, so the value keeps growing across calls until something
     * else sets it.
     */
    public void drawSlideStrip(Graphics graphics, Sprite sprite, int yPos, int frameId) {
        if (!Config2.togglingSound) {
            Config2.rightEdge = (Config2.screenWidth >> 1) + yPos;
            Config2.leftEdge = (Config2.screenWidth >> 1) - yPos;
            Config2.innerLeft = (Config2.screenWidth >> 1) - yPos;
        } else {
            // With togglingSound the strip starts 24 pixels left of rightEdge and innerLeft keeps
            // its last value: at width 240 and yPos 30, rightEdge is 150 and leftEdge is 126.
            Config2.rightEdge = (Config2.screenWidth >> 1) + yPos;
            Config2.leftEdge = (Config2.screenWidth >> 1) + yPos - 18 - 6;
        }
        if (!Config2.isTransitioning) {
            Config2.painter.drawSprite(graphics, sprite, Config2.rightEdge, frameId, 0, 0, sprite.width, sprite.height, 0, 1);
            Config2.painter.drawBorder(graphics, Config2.innerLeft, frameId + this.game.lineHeight() / 2 + Config2.gapSize, Config2.rightEdge - Config2.leftEdge, Config2.gapSize, Config2.highlightColor, true);
        } else {
            // During a transition the highlight bar spans innerLeft to rightEdge instead of
            // leftEdge to rightEdge.
            Config2.painter.drawBorder(graphics, Config2.innerLeft, frameId + this.game.lineHeight() / 2 + Config2.gapSize, Config2.rightEdge - Config2.innerLeft, Config2.gapSize, Config2.highlightColor, true);
            if (!Config2.togglingSound) {
                Config2.painter.drawBorder(graphics, Config2.leftEdge, frameId, Config2.offsetAccum, Config2.gapSize, Config2.blackOutline, true);
                Config2.painter.drawSprite(graphics, sprite, Config2.leftEdge + Config2.offsetAccum, frameId, 0, 0, sprite.width, sprite.height, 0, 1);
                Config2.offsetAccum += Config2.stepSize;
                Config2.contentRight = Config2.leftEdge + Config2.offsetAccum;
            } else {
                // With sound off only the moving sprite is drawn, not the black trail.
                if (!Config2.soundOff) {
                    Config2.painter.drawBorder(graphics, Config2.leftEdge, frameId, Config2.offsetAccum, Config2.gapSize, Config2.blackOutline, true);
                }
                Config2.painter.drawSprite(graphics, sprite, Config2.leftEdge + Config2.offsetAccum, frameId, 0, 0, sprite.width, sprite.height, 0, 1);
                Config2.offsetAccum += Config2.stepSize;
                Config2.contentRight = Config2.leftEdge + Config2.offsetAccum;
                // From leftEdge 126 with stepSize 10, contentRight goes 136 and then 146, which
                // passes 140 on the second call and stops scrolling.
                if (Config2.contentRight > Config2.rightEdge - 10) {
                    Config2.scrolling = false;
                }
            }
        }
    }

    /**
     * Draws up to two soft-key boxes in the bottom corners, each drawn twice with drawBorder (in
     * shadowColor with the flag true, then in black with it false) and labelled at its middle.
     * Both keys share one size: string 19's width plus 4, and the line height plus 4. The labels
     * must not be null, since equalsIgnoreCase is called on them.
     */
    public void drawSoftKeys(Graphics graphics, String leftLabel, String rightLabel, Sprite sprite) {
        this.game.setFont(MainCanvas.bodyFont);
        // Resets the clip to the full screen so the keys draw even after an earlier, narrower
        // clip.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The font is set first so these measurements use bodyFont.
        int keyWidth = this.game.stringWidth(MainCanvas.resourceBundle.getString(19)) + 4;
        int keyHeight = this.game.lineHeight() + 4;
        // A label equal to string 18 means the soft key is not shown
        if (!leftLabel.equalsIgnoreCase(MainCanvas.resourceBundle.getString(18))) {
            Config2.painter.drawBorder(graphics, 0, screenHeight - keyHeight - 1, keyWidth, keyHeight, Config2.shadowColor, true);
            Config2.painter.drawBorder(graphics, 0, screenHeight - keyHeight - 1, keyWidth, keyHeight, Config2.blackColor, false);
            // Anchor 17 is Graphics.HCENTER | Graphics.TOP, so the label is centred on the box and
            // its top sits 3 pixels below the box's top.
            MainCanvas.instance.drawString(graphics, leftLabel, keyWidth >> 1, screenHeight - keyHeight + 2, 17);
        }
        if (!rightLabel.equalsIgnoreCase(MainCanvas.resourceBundle.getString(18))) {
            Config2.painter.drawBorder(graphics, screenWidth - keyWidth - 1, screenHeight - keyHeight - 1, keyWidth, keyHeight, Config2.shadowColor, true);
            Config2.painter.drawBorder(graphics, screenWidth - keyWidth - 1, screenHeight - keyHeight - 1, keyWidth, keyHeight, Config2.blackColor, false);
            MainCanvas.instance.drawString(graphics, rightLabel, screenWidth - (keyWidth >> 1), screenHeight - keyHeight + 2, 17);
        }
    }

    /**
     * Sizes a box to the wrapped message plus 20 pixels above and below, and draws it full width
     * at slideX and centred vertically. It adds outerBorderWidth outlines in frameColor and
     * innerBorderWidth outlines inside them in innerColor, then the text, the soft keys and one
     * slide step.
     */
    public void drawDialog(Graphics graphics, String message, String leftLabel, String rightLabel, int bgColor, int innerColor, int frameColor, boolean forceEnd, Sprite frameSprite) {
        int padding = 20;
        this.game.setFont(MainCanvas.bodyFont);
        MainCanvas.textRenderer.layoutText(message, Config2.screenWidth - Config2.totalBorderWidth * 2);
        // For 3 lines of 16 pixels the height is 48 + 40 = 88.
        int height = this.game.lineHeight() * MainCanvas.textRenderer.getLineCount() + padding * 2;
        // Subtraction binds tighter than the shift, so this is (screenHeight - height) / 2, which
        // is 116 for a 320-pixel screen and a height of 88.
        int yPos = Config2.screenHeight - height >> 1;
        Config2.painter.drawBorder(graphics, this.slideX, yPos, Config2.screenWidth, height, bgColor, true);

        int idx;
        // Each pass steps 1 pixel inward on every side, giving nested one-pixel rectangles.
        for(idx = 0; idx < Config2.outerBorderWidth; ++idx) {
            Config2.painter.drawBorder(graphics, this.slideX + idx * 1, yPos + idx * 1, Config2.screenWidth - idx * 2, height - idx * 2, frameColor, false);
        }

        for(idx = 0; idx < Config2.innerBorderWidth; ++idx) {
            Config2.painter.drawBorder(graphics, this.slideX + Config2.outerBorderWidth + idx * 1, yPos + Config2.outerBorderWidth + idx * 1, Config2.screenWidth - (idx + Config2.outerBorderWidth) * 2, height - (idx + Config2.outerBorderWidth) * 2, innerColor, false);
        }

        // The text block is centred on its own height, apart from the padding, and horizontally
        // within the sliding box.
        MainCanvas.textRenderer.paint(graphics, this.slideX + (Config2.screenWidth - MainCanvas.textRenderer.getWidth() >> 1), Config2.screenHeight - this.game.lineHeight() * MainCanvas.textRenderer.getLineCount() >> 1, 17);
        this.drawSoftKeys(graphics, leftLabel, rightLabel, frameSprite);
        // Called after drawing, so the new slideX shows on the next frame.
        this.updateSlide(forceEnd);
    }

    /**
     * The same framed, sliding box as drawDialog, with a height given by the caller and no text.
     */
    public void drawPanel(Graphics graphics, int height, String label1, String label2, int bgColor, int innerColor, int frameColor, boolean forceEnd, Sprite frameSprite) {
        int yPos = Config2.screenHeight - height >> 1;
        Config2.painter.drawBorder(graphics, this.slideX, yPos, Config2.screenWidth, height, bgColor, true);

        int i;
        for(i = 0; i < Config2.outerBorderWidth; ++i) {
            Config2.painter.drawBorder(graphics, this.slideX + i * 1, yPos + i * 1, Config2.screenWidth - i * 2, height - i * 2, frameColor, false);
        }

        for(i = 0; i < Config2.innerBorderWidth; ++i) {
            Config2.painter.drawBorder(graphics, this.slideX + Config2.outerBorderWidth + i * 1, yPos + Config2.outerBorderWidth + i * 1, Config2.screenWidth - (i + Config2.outerBorderWidth) * 2, height - (i + Config2.outerBorderWidth) * 2, innerColor, false);
        }

        this.drawSoftKeys(graphics, label1, label2, frameSprite);
        this.updateSlide(forceEnd);
    }

    /**
     * Advances the slide by one frame. Before midStep it moves slideX left by 2 * (screenWidth /
     * 8), so at width 240 it steps by 60 and reaches 0 on the fourth call. At width 180 the step
     * is 44 and leaves 4, which the pin to 0 at midStep absorbs. Without forceEnd the hold lasts
     * holdLimit calls, counting the arrival. The box then moves left by the same step until
     * stepIndex reaches stepCount and resetSlide puts it back off-screen right. With forceEnd it
     * holds indefinitely.
     */
    public void updateSlide(boolean forceEnd) {
        isActive = true;
        if (stepIndex != midStep && !isSliding) {
            this.slideX -= 2 * (Config2.screenWidth / 8);
            ++stepIndex;
        }

        if (stepIndex == midStep) {
            // isSliding still has its value from the previous call here, so only the second and
            // later frames of a forced hold clear isActive.
            if (isActive && isSliding && forceEnd) {
                isActive = false;
            }

            isSliding = true;
            this.slideX = 0;
            if (!forceEnd) {
                ++holdFrames;
                if (holdFrames >= holdLimit) {
                    isSliding = false;
                    ++stepIndex;
                }
            }
        }

        // This also fires on the first call if resetSlide never ran, because stepCount and midStep
        // then start at 0.
        if (stepIndex >= stepCount) {
            resetSlide();
        }

    }

    /**
     * Puts the box off-screen at the right edge and restarts the slide at step 0, with 8 steps and
     * the hold at step 4.
     */
    public void resetSlide() {
        this.slideX = Config2.screenWidth;
        isSliding = false;
        stepCount = 8;
        midStep = stepCount >> 1;
        holdFrames = 0;
        stepIndex = 0;
        isActive = false;
    }

    /**
     * A fixed, non-sliding version of the framed box at x 0, with a shadowColor background and
     * nested rectangles in borderColor and then black, plus the soft keys.
     */
    public void drawFramedPanel(Graphics graphics, int height, String leftLabel, String rightLabel, Sprite sprite) {
        int yPos = Config2.screenHeight - height >> 1;
        Config2.painter.drawBorder(graphics, 0, yPos, Config2.screenWidth, height, Config2.shadowColor, true);

        int i;
        for(i = 0; i < Config2.outerBorderWidth; ++i) {
            Config2.painter.drawBorder(graphics, 0 + i * 1, yPos + i * 1, Config2.screenWidth - i * 2, height - i * 2, Config2.borderColor, false);
        }

        for(i = 0; i < Config2.innerBorderWidth; ++i) {
            Config2.painter.drawBorder(graphics, 0 + Config2.outerBorderWidth + i * 1, yPos + Config2.outerBorderWidth + i * 1, Config2.screenWidth - (i + Config2.outerBorderWidth) * 2, height - (i + Config2.outerBorderWidth) * 2, Config2.blackColor, false);
        }

        this.drawSoftKeys(graphics, leftLabel, rightLabel, sprite);
    }

    /**
     * Reads record 1 from the start of AppCanvas's read buffer as three ints, in the order
     * saveProgress writes them.
     */
    public void loadProgress() {
        AppCanvas.readPos = 0;
        AppCanvas.readBuffer = game.loadRecord(1);
        // With no record the counters keep their current values.
        if(AppCanvas.readBuffer!=null)
        {
            triviaLevelsDone = AppCanvas.readInt();
            racingLevelsDone = AppCanvas.readInt();
            bonusLevelsDone = AppCanvas.readInt();
        }
        System.out.println("levelCompletedTrivia" + triviaLevelsDone);
        System.out.println("levelCompletedRacing" + racingLevelsDone);
    }

    /**
     * Writes the three counters from offset 0 into a fresh 512-byte buffer and stores it as record
     * 1; the order must match loadProgress.
     */
    public void saveProgress() {
        AppCanvas.writePos = 0;
        AppCanvas.writeBuffer = new byte[512];
        AppCanvas.writeInt(triviaLevelsDone);
        AppCanvas.writeInt(racingLevelsDone);
        AppCanvas.writeInt(bonusLevelsDone);
        game.saveRecord(1, AppCanvas.writeBuffer);

        System.out.println("levelCompletedTrivia_saveeeeeeee" + triviaLevelsDone);
        System.out.println("levelCompletedRacing_saeeeeeeeee" + racingLevelsDone);
    }

    /**
     * Draws three nested rectangles over the layoutPanel area: borderColor, then black inset by
     * outerBorderWidth, then shadowColor inset by both widths. For a 240 x 160 panel at (0, 80),
     * the black one is 236 x 156 at (2, 82) and the inner one is 232 x 152 at (4, 84).
     */
    public void drawFrame(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        Config2.painter.drawBorder(graphics, panelX, panelY, panelWidth, panelHeight, Config2.borderColor, true);
        Config2.painter.drawBorder(graphics, panelX + Config2.outerBorderWidth, panelY + Config2.outerBorderWidth, panelWidth - Config2.outerBorderWidth * 2, panelHeight - Config2.outerBorderWidth * 2, Config2.blackColor, true);
        Config2.painter.drawBorder(graphics, panelX + Config2.outerBorderWidth + Config2.innerBorderWidth, panelY + Config2.outerBorderWidth + Config2.innerBorderWidth, panelWidth - (Config2.outerBorderWidth + Config2.innerBorderWidth) * 2, panelHeight - (Config2.outerBorderWidth + Config2.innerBorderWidth) * 2, Config2.shadowColor, true);
    }
}
