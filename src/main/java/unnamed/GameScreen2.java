/*
 * Runs a four-step start-up sequence on one canvas: an animated title for titleDelay ms, a splash
 * image for introDelay ms, a menu that asks about sound, and then an animated intro that waits for
 * a key. The static phase field picks the branch in paintContent, keyPressed, tickAnimation and
 * enterPhase. Each transition sets phase first and then calls enterPhase, which loads that phase's
 * assets and places its sprite, so this order must be kept. Timed phases advance from paintContent
 * by comparing the clock with phaseStartTime, while the menu and intro advance only from
 * keyPressed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameScreen2 extends BaseCanvas {
    MainCanvas host;
    /**
     * Current step. The constructor starts it at 1, so the title plays first, then 0, 2 and 3.
     */
    public static int phase;
    Sprite2[] frames;
    public long phaseStartTime;
    /**
     * Milliseconds the splash stays up, measured against phaseStartTime in paintContent.
     */
    public static int introDelay = 3500;
    public static int titleDelay = 3500;
    Sprite introImage;
    Sprite footerImage;
    Sprite splashImage;
    Config2 display;

    // Drive state
    int blinkTick;
    boolean blinkOn;
    int blinkPeriod;
    ViewController introSprite;
    ViewController titleSprite;

    // Render
    boolean animDone;
    int spareA;
    int spareB;
    int pressTextX;
    int pressTextY;
    int footerY;
    int footerX;

    GameScreen2() {
        phaseStartTime = 0L;
        blinkTick = 0;
        blinkOn = false;
        blinkPeriod = 2;
        animDone = false;
        spareA = 0;
        spareB = 0;
        pressTextX = 0;
        pressTextY = 0;
        footerY = 0;
        footerX = 0;
        settings.continuousRepaint = true;
        settings.frameDelay = 50L;
        settings.notifyOnSwitch = true;
        display = (Config2) getData();
        // The sequence begins at the title animation, not the splash.
        phase = 1;
        host = MainCanvas.instance;
        introSprite = new ViewController();
        titleSprite = new ViewController();
    }

    public void onFocus(boolean state) {
        if (!state) {
            releaseSprites();      // unload sprites when losing focus
        }
    }

    public void destroy() {
        frames = null;             // release sprite array
    }

    public void onVisibility(boolean state) {
        if (!state) {
            enterPhase();
        }
    }

    // Phase transition dispatcher.
    public void enterPhase() {
        switch (phase) {
            case 0:
                // The splash is loaded only while the field is null, which is why the title
                // timeout clears it before calling here.
                if (splashImage == null) {
                    splashImage = new Sprite();       // load splash/logo sprite
                    splashImage.load(2051, null);
                    return;
                } else {
                    return;
                }

            case 1:
                titleSprite.load(2048, new int[] {2052});
                titleSprite.context.levelId = 0;
                titleSprite.context.frame = 0;
                // Centres the sprite's first node. For example, a 240-wide screen and a span of
                // 100 give (240 - 100) >> 1 = 70.
                titleSprite.context.pos.x = (Config2.screenWidth - titleSprite.context.stage.getNodeSpanX(0)) >> 1;
                titleSprite.context.pos.y = (Config2.screenHeight - titleSprite.context.stage.getNodeSpanY(0)) >> 1;
                // Starts the title timer. paintContent leaves phase 1 once more than titleDelay ms
                // have passed since this moment.
                phaseStartTime = System.currentTimeMillis();
                return;

            case 2:
                return;

            case 3:
                if (introImage == null) {
                    introImage = new Sprite();       // backdrop artwork
                    introImage.load(3072, null);
                }
                
                if (footerImage == null) {
                    footerImage = new Sprite();      // footer artwork
                    footerImage.load(3073, null);
                }
                
                // Each entry resets the intro to level 0, frame 0, so the intro animation replays
                // from the start.
                introSprite.load(4097, new int[] {4098, 4099}); // load intro character sprite
                introSprite.context.levelId = 0;
                introSprite.context.frame = 0;
                introSprite.context.pos.x = (Config2.screenWidth - introSprite.context.stage.getNodeSpanX(0)) >> 1; // align to screen center
                introSprite.context.pos.y = (Config2.screenHeight - introSprite.getFrameY((byte) 0, 0)) >> 1;
                return;
        }
    }

    // Resource release for high-level screen assets.
    public void releaseSprites() {
        if (introImage != null) {
            introImage.destroy();
            introImage = null;
        }
        
        if (splashImage != null) {
            splashImage.destroy();
            splashImage = null;
        }
        
        if (footerImage != null) {
            footerImage.destroy();
            footerImage = null;
        }

        // The context is reset while it still exists and only cleared afterwards. Clearing it
        // first would pass null to resetState.
        introSprite.release();
        introSprite.resetState(introSprite.context);
        introSprite.context = null;
    }

    // Input handler for menu and intro phases.
    public void keyPressed(int keyCode) {
        switch (phase) {
            case 2:
                if (keyCode == 27) {
                    phase = 3;
                    enterPhase();
                    // Sound slots are registered before sound is enabled. playSound returns at
                    // once while soundEnabled is false, so the flag must be set before the call
                    // below.
                    host.soundPlayer.initMediaManager();
                    SoundPlayer.soundEnabled = true;
                    display.soundPlayer.playSound(0);
                }
                
                // Both choices lead to the intro. This branch leaves soundEnabled false, so later
                // playSound calls do nothing.
                if (keyCode == 29) {
                    phase = 3;
                    enterPhase();
                    host.soundPlayer.initMediaManager();
                    Config2.soundOff = true;
                    SoundPlayer.soundEnabled = false;
                }
                break;

            case 3:
                // Keys are ignored until the intro has played its first animation through, so the
                // prompt and the exit appear together.
                if (animDone && (keyCode == 21 || keyCode == 8)) {
                    // The character's final position is handed over in Config2 before the listener
                    // is told to switch.
                    Config2.cursorX = introSprite.context.pos.x;
                    Config2.cursorY = introSprite.context.pos.y;
                    notifyListener(2, true);
                    Config2.pendingAction = 2;
                }
                break;
        }
    }

    // Main rendering dispatcher.
    public void paintContent(Graphics g) {
        switch (phase) {
            case 0:
                paintSplash(g);
                // No key can skip the splash; it ends only on the clock. Phase 2 loads nothing, so
                // the menu is text only.
                if (System.currentTimeMillis() - phaseStartTime > introDelay) {
                    phase = 2;
                    enterPhase();
                } 
                break;

            case 1:
                paintTitle(g);
                tickAnimation(g);
                if (System.currentTimeMillis() - phaseStartTime > titleDelay) {
                    phase = 0;
                    phaseStartTime = System.currentTimeMillis();
                    // Clearing the field makes enterPhase case 0 create and load a fresh splash
                    // sprite.
                    splashImage = null;
                    enterPhase();
                    // The title sprite is freed only after the splash has been requested, and it
                    // is never used again in this sequence.
                    titleSprite.release();
                    titleSprite.resetState(titleSprite.context);
                    titleSprite.context = null;
                }
                break;

            case 2:
                paintMenu(g);
                break;

            case 3:
                paintIntro(g);
                tickAnimation(g);
                break;
        }
    }

    // Per-phase animation update.
    public void tickAnimation(Graphics g) {
        switch (phase) {
            case 1:
                // blinkTick counts 1 to 100 and then wraps to 0, and both phases share it.
                blinkTick++;
                if (blinkTick > 100) {
                    blinkTick = 0;
                }
                
                // With blinkPeriod 2, the title advances one frame every second painted frame.
                if (blinkTick % blinkPeriod == 0) {
                    advanceTitleAnim();
                }
                break;

            case 3:
                blinkTick++;
                if (blinkTick > 100) {
                    blinkTick = 0;
                }
                
                // With blinkPeriod 2, blinkOn flips on every fourth tick: 4, 8, …, 100, and then
                // again at the wrap to 0. Unlike the title, the intro advances on every tick.
                if (blinkTick % (blinkPeriod * 2) == 0) {
                    if (blinkOn) {
                        blinkOn = false;
                    } else {
                        blinkOn = true;
                    }
                }
                
                advanceIntroAnim();
                break;
        }
    }

    // Title animation frame advancement.
    public void advanceTitleAnim() {
        switch (titleSprite.context.levelId) {
            case 0:
                titleSprite.context.frame++;
                // A node's width is used as its frame count. The title loops level 0 forever.
                if (titleSprite.context.frame >= titleSprite.context.stage.nodes[titleSprite.context.levelId].width) {
                    titleSprite.context.frame = 0;
                }
                break;
        }

        // The delta is recomputed after every frame change, so position follows the new frame.
        titleSprite.computeDelta(titleSprite.context);
        titleSprite.applyDelta(titleSprite.context);
    }

    // Intro animation frame advancement.
    public void advanceIntroAnim() {
        switch (introSprite.context.levelId) {
            case 0:
                introSprite.context.frame++;
                // After level 0 ends, the intro switches to level 1 starting at frame 1, not 0.
                if (introSprite.context.frame >= introSprite.context.stage.nodes[introSprite.context.levelId].width) {
                    introSprite.context.levelId = 1; // switch to second animation
                    introSprite.context.frame = 1;
                }
                break;
                
            case 1:
                introSprite.context.frame++;
                // Level 1 keeps looping from frame 1, and animDone stays true once it is set.
                if (introSprite.context.frame >= introSprite.context.stage.nodes[introSprite.context.levelId].width) {
                    introSprite.context.frame = 1;  // mark animation complete
                    animDone = true;
                }
                break;
        }
        
        introSprite.computeDelta(introSprite.context);
        introSprite.applyDelta(introSprite.context);
    }

    // Splash screen renderer.
    public void paintSplash(Graphics g) {
        g.setColor(0x000000); // black background
        g.fillRect(0, 0, Config2.screenWidth, Config2.screenHeight);
        Config2.painter.drawSprite(g, splashImage, (Config2.screenWidth - splashImage.width) >> 1, 
                    (Config2.screenHeight - splashImage.height) >> 1, 0, 0, splashImage.width, splashImage.height, 0, 1);
    }

    // Title screen renderer.
    public void paintTitle(Graphics g) {
        g.setColor(0x000000); // black background
        g.fillRect(0, 0, Config2.screenWidth, Config2.screenHeight);
        titleSprite.paintEntity(g, 1, titleSprite.context);
    }

    // Menu screen renderer.
    public void paintMenu(Graphics g) {
        g.setColor(0x000000); // black background
        g.fillRect(0, 0, Config2.screenWidth, Config2.screenHeight);
        host.setFont(MainCanvas.titleFont);
        // Subtraction binds before the shift, so y is (height - lineHeight) / 2. Anchor 17 is
        // Graphics.HCENTER | Graphics.TOP.
        host.drawString(g, MainCanvas.resourceBundle.getString(39), Config2.screenWidth >> 1, Config2.screenHeight - host.lineHeight() >> 1, 17);
        // The two soft-key labels correspond to key codes 27 and 29 in keyPressed.
        display.drawSoftKeys(g, MainCanvas.resourceBundle.getString(20), MainCanvas.resourceBundle.getString(23), null);
    }

    // Intro screen renderer.
    public void paintIntro(Graphics g) {
        Config2.painter.drawSprite(g, introImage, (Config2.screenWidth - introImage.width) >> 1, 
                    (Config2.screenHeight - introImage.height) >> 1, 0, 0, introImage.width, introImage.height, 0, 0);
        
        introSprite.paintEntity(g, 1, introSprite.context);
        // The subtraction happens before the shift, so the footer is centred horizontally and sits
        // on the bottom edge.
        footerX = Config2.screenWidth - footerImage.width >> 1;
        footerY = Config2.screenHeight - footerImage.height;
        // Anchor 40 is RIGHT | BOTTOM, so placing the right edge half a string width past centre
        // centres the text. For example, width 240 and string width 60 give 150, so the text spans
        // 90–150.
        pressTextX = (Config2.screenWidth >> 1) + host.stringWidth("Press 5") / 2;
        // The text's bottom edge sits one footer height above the footer's top.
        pressTextY = Config2.screenHeight - footerImage.height * 2;
        
        if (animDone) {
            // The clip is widened to the whole screen before the prompt, so earlier drawing cannot
            // cut it off.
            g.setClip(0, 0, Config2.screenWidth, Config2.screenHeight);
            
            // The prompt alternates between the title font and the body font as blinkOn flips.
            if (blinkOn) {
                host.setFont(MainCanvas.titleFont);
            } else {
                host.setFont(MainCanvas.bodyFont);
            }
            
            host.drawString(g, "Press 5", pressTextX, pressTextY, 40);
        }
        
        // The footer is drawn last, over the backdrop and the character.
        Config2.painter.drawSprite(g, footerImage, footerX, footerY, 0, 0, footerImage.width, footerImage.height, 0, 0);
    }
}
