/*
 * Hosts three game screens and a pause menu drawn over them. activeMenu picks which game gets the
 * focus, visibility, key, update and paint calls, while the static modalOpen and subState fields
 * switch input and drawing over to the pause flow. keyPressed sends keys to handleKey while the
 * menu is open, to the results panels while Config2.panelsShown is set, and to the active game
 * otherwise. Each frame, paintContent runs the game update and then draws the game, with either
 * the pause layer or the results panels on top. handleKey steps subState through a list, a help
 * page and two confirmation dialogs, and from them resumes, restarts or leaves the games.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends BaseCanvas {
  Config2 engine;
  MainCanvas app;
  /**
   * Highlighted row of the pause list, kept in 0..4 by the wrap-around in handleKey; being static,
   * it is shared by every instance.
   */
  public static int menuCursor = 0;
  QuizScreen triviaGame;
  /**
   * Routes focus, visibility, key, update and paint calls: 1 goes to triviaGame, 2 to racingGame,
   * 3 to actionGame, and any other value to none.
   */
  public static int activeMenu;
  /**
   * Game that the resume, restart and help actions work on; handleKey copies it into activeMenu
   * when resuming or restarting.
   */
  public static int selectedMenu;
  public GameScreen actionGame;
  public RoadScene racingGame;
  String message;
  int messageId;
  /**
   * While true, keys go to handleKey and paintSubState draws over the game in place of the results
   * panels.
   */
  static boolean modalOpen = false;
  /**
   * Stops update from advancing the game and stops onFocus from forwarding to it.
   */
  static boolean suspended = false;
  Sprite titleLayer;
  Sprite buttonLayer;
  Sprite highlightLayer;
  Sprite clickLayer;
  Sprite hintLayer;
  Sprite backgroundLayer;
  Sprite textLayer;
  LevelLayers resultsScreen;
  /**
   * Set once the help text for this visit is loaded; cleared when key 29 leaves the help page.
   */
  boolean messageShown = false;
  /**
   * Step of the pause flow: 0 is the list, 4 the help page, 6 and 7 the confirmation dialogs;
   * selecting a row sets it to menuCursor + 1.
   */
  public static int subState;
  int labelX = 0;
  int labelY = 0;
  boolean initialized = false;
  /**
   * Box height set by drawButton, which the help page uses to place its text below the title.
   */
  int lineHeight = 0;

  MenuScreen() {
    // With continuousRepaint, the state manager repaints and rearms its timer each time the 50 ms
    // frameDelay passes; notifyOnSwitch makes it call onFocus(false) on leaving this screen and
    // onVisibility(false) on entering it.
    this.settings.continuousRepaint = true;
    this.settings.frameDelay = 50L;
    this.settings.notifyOnSwitch = true;
    this.engine = (Config2)this.getData();
    this.app = MainCanvas.instance;
    this.triviaGame = new QuizScreen(this);
    activeMenu = 1;
    this.actionGame = new GameScreen(this);
    this.racingGame = new RoadScene(this);
    this.resultsScreen = new LevelLayers(this);
    this.engine.layoutPanel();
  }

  /**
   * Frees the five overlay sprites; backgroundLayer and textLayer are kept, and theme recreates
   * only the fields left null.
   */
  public void releaseLayers() {
    if (this.titleLayer != null) {
      this.titleLayer.destroy();
      this.titleLayer = null;
    }

    if (this.buttonLayer != null) {
      this.buttonLayer.destroy();
      this.buttonLayer = null;
    }

    if (this.highlightLayer != null) {
      this.highlightLayer.destroy();
      this.highlightLayer = null;
    }

    if (this.clickLayer != null) {
      this.clickLayer.destroy();
      this.clickLayer = null;
    }

    if (this.hintLayer != null) {
      this.hintLayer.destroy();
      this.hintLayer = null;
    }

  }

  /**
   * Creates each sprite only while its field is null, so calling it again after releaseLayers
   * reloads just the freed ones.
   */
  public void theme() {
    if (this.titleLayer == null) {
      this.titleLayer = new Sprite();
      this.titleLayer.load(5120, (Object)null);
    }

    if (this.buttonLayer == null) {
      this.buttonLayer = new Sprite();
      this.buttonLayer.load(5123, (Object)null);
    }

    if (this.highlightLayer == null) {
      this.highlightLayer = new Sprite();
      this.highlightLayer.load(5124, (Object)null);
    }

    if (this.clickLayer == null) {
      this.clickLayer = new Sprite();
      this.clickLayer.load(5121, (Object)null);
    }

    if (this.hintLayer == null) {
      this.hintLayer = new Sprite();
      this.hintLayer.load(5122, (Object)null);
    }

    if (this.backgroundLayer == null) {
      this.backgroundLayer = new Sprite();
      this.backgroundLayer.load(3072, (Object)null);
    }

  }

  /**
   * Regaining focus stops menu sound and passes focus to the active game, unless the menu is open
   * or the screen is suspended; losing focus, which the state manager reports on switching away,
   * frees the overlay sprites.
   */
  public void onFocus(boolean focus) {
    if (focus) {
      if (!modalOpen && !suspended) {
        this.engine.soundPlayer.stopSound();
        switch(activeMenu) {
        case 1:
          this.triviaGame.onFocus(focus);
          break;
        case 2:
          this.racingGame.onShownChanged(focus);
          break;
        case 3:
          this.actionGame.onFocus(focus);
        }

      }
    } else {
      this.releaseLayers();
    }
  }

  /**
   * Called with false by the state manager on entering this screen, to load sprites, initialise
   * the active game and reload the results panels; called with true from resume, it only forwards
   * to the active game.
   */
  public void onVisibility(boolean visible) {
    Config2.frameTimer.reset();
    if (!visible) {
      this.theme();
      switch(activeMenu) {
      case 1:
        this.triviaGame.init();
        break;
      case 2:
        this.racingGame.init();
        break;
      case 3:
        this.actionGame.onShown(false);
      }

      this.resultsScreen.reloadLevel();
    } else {
      switch(activeMenu) {
      case 1:
        this.triviaGame.onVisibility(true);
        break;
      case 2:
        this.racingGame.onHidden(true);
        break;
      case 3:
        this.actionGame.onShown(true);
      }
    }

  }

  /**
   * Only the racing game gets key releases, and none reach it while the pause menu or the results
   * panels are up.
   */
  public void keyReleased(int key) {
    if (!modalOpen && !Config2.panelsShown) {
      switch(activeMenu) {
      case 1:
      default:
        break;
      case 2:
        this.racingGame.keyReleased(key);
        break;
      case 3:
      }
    }

  }

  /**
   * The pause menu takes keys first, then the results panels, then the active game; each key
   * reaches only one of them.
   */
  public void keyPressed(int key) {
    if (modalOpen) {
      this.handleKey(key);
    } else if (Config2.panelsShown) {
      this.resultsScreen.onKey(key);
    } else {
      switch(activeMenu) {
      case 1:
        this.triviaGame.keyPressed(key);
        break;
      case 2:
        this.racingGame.keyPressed(key);
        break;
      case 3:
        this.actionGame.handleKey(key);
      }
    }

  }

  /**
   * Keys 1/18 and 6/24 move the cursor or scroll the help text, 8/21/27 select or confirm, 29
   * steps back, and other keys do nothing. Selecting row r sets subState to r + 1, except row 2,
   * which toggles sound in place. All keys are ignored while Config2.isActive is set.
   */
  public void handleKey(int key) {
    if (!Config2.isActive) {
      switch(key) {
      case 1:
      case 18:
        switch(subState) {
        case 0:
          --menuCursor;
          // Moving back from row 0 wraps to row 4, the last of five rows; moving forward from row
          // 4 below wraps to 0.
          if (menuCursor < 0) {
            menuCursor = 4;
          }

          return;
        case 1:
        case 2:
        case 3:
        default:
          return;
        case 4:
          // On the help page these keys scroll the text instead of moving the cursor.
          this.app.renderer.scroll(true);
          return;
        }
      case 6:
      case 24:
        switch(subState) {
        case 0:
          ++menuCursor;
          if (menuCursor >= 5) {
            menuCursor = 0;
          }
          break;
        case 4:
          this.app.renderer.scroll(false);
        }

        return;
      case 8:
      case 21:
      case 27:
        if (subState == 0) {
          // Row 2 toggles sound. Muting stops playback and returns at once; unmuting plays sound 5
          // and leaves through the break below, so neither case reaches the subState switch.
          if (menuCursor == 2 && !Config2.soundOff) {
            Config2.soundOff = true;
            this.engine.soundPlayer.stopSound();
            SoundPlayer.soundEnabled = false;
            return;
          }

          if (menuCursor == 2 && Config2.soundOff) {
            Config2.soundOff = false;
            SoundPlayer.soundEnabled = true;
            if (SoundPlayer.soundEnabled) {
              this.engine.soundPlayer.playSound(5);
            }
            break;
          }

          if (menuCursor != 2) {
            // Row 0 gives 1 (resume), row 1 gives 2 (sent on to dialog 7 below), row 3 gives 4
            // (help) and row 4 gives 5 (sent on to dialog 6); the switch below then acts on the
            // new value within the same call.
            subState = menuCursor + 1;
          }
        }

        switch(subState) {
        case 0:
          SoundPlayer.soundEnabled = !SoundPlayer.soundEnabled;
          if (SoundPlayer.soundEnabled) {
            this.engine.soundPlayer.playSound(5);
          } else {
            this.engine.soundPlayer.stopSound();
          }
          break;
        case 1:
          Config2.frameTimer.reset();
          // The selected game becomes active and the menu closes: 1 shows the quiz again, 2
          // resumes the race, 3 plays sound 3 and shows the action game.
          switch(selectedMenu) {
          case 1:
            activeMenu = selectedMenu;
            this.triviaGame.onVisibility(true);
            modalOpen = false;
            suspended = false;
            break;
          case 2:
            activeMenu = selectedMenu;
            this.racingGame.resume();
            modalOpen = false;
            suspended = false;
            break;
          case 3:
            activeMenu = selectedMenu;
            this.engine.soundPlayer.playSound(3);
            this.actionGame.onShown(true);
            modalOpen = false;
            suspended = false;
          }

          // After any resume, the layout, the cursor, the text renderer and the results panel
          // layout are reset.
          this.engine.layoutPanel();
          menuCursor = 0;
          this.app.renderer.reset();
          this.resultsScreen.layoutPanel();
          break;
        case 2:
          // Restart is not done directly; the flow moves to dialog state 7, which needs a
          // confirming key.
          subState = 7;
          break;
        case 3:
        default:
          break;
        case 4:
          // The help text loads once per visit, so selecting again on the page does not reset its
          // scroll.
          if (this.messageShown) {
            return;
          }

          switch(selectedMenu) {
          case 1:
            // Each game has its own help string, which is set into the renderer from the top, and
            // its own title id, which paintSubState draws.
            this.message = MainCanvas.resourceBundle.getString(77);
            this.app.renderer.scrollOffset = 0;
            this.app.renderer.setText(this.message, 6);
            this.messageId = 84;
            this.messageShown = true;
            break;
          case 2:
            this.message = MainCanvas.resourceBundle.getString(78);
            this.app.renderer.scrollOffset = 0;
            this.app.renderer.setText(this.message, 6);
            this.messageId = 85;
            this.messageShown = true;
            break;
          case 3:
            this.message = MainCanvas.resourceBundle.getString(79);
            this.app.renderer.scrollOffset = 0;
            this.app.renderer.setText(this.message, 6);
            this.messageId = 86;
            this.messageShown = true;
          }

          return;
        case 5:
          // Row 4 passes through 5 on to dialog state 6 within the same call.
          subState = 6;
          return;
        case 6:
          // In both dialogs keys 8 and 21 are ignored, so only key 27 confirms.
          if (key == 8 || key == 21) {
            return;
          }

          // Confirming state 6 unfocuses the active game and hands control on through
          // notifyListener(2, true) and Config2.pendingAction; both modal flags are cleared so
          // onFocus forwards to the game again when focus returns.
          this.engine.layoutPanel();
          menuCursor = 0;
          switch(activeMenu) {
          case 1:
            this.triviaGame.onFocus(false);
            break;
          case 2:
            this.racingGame.onShownChanged(false);
            break;
          case 3:
            this.actionGame.onFocus(false);
          }

          GameMenuScreen.mode = 6;
          this.notifyListener(2, true);
          Config2.pendingAction = 2;
          this.engine.soundPlayer.playSound(0);
          modalOpen = false;
          suspended = false;
          break;
        case 7:
          if (key == 8 || key == 21) {
            return;
          }

          // Confirming state 7 restarts the selected game and makes it active; only the quiz also
          // resets the results panel and shows it.
          Config2.frameTimer.reset();
          switch(selectedMenu) {
          case 1:
            activeMenu = selectedMenu;
            modalOpen = false;
            menuCursor = 0;
            this.triviaGame.startLevel();
            this.resultsScreen.reset();
            Config2.panelsShown = true;
            break;
          case 2:
            activeMenu = selectedMenu;
            modalOpen = false;
            this.racingGame.restart();
            menuCursor = 0;
            break;
          case 3:
            activeMenu = selectedMenu;
            modalOpen = false;
            menuCursor = 0;
            this.actionGame.restartGame();
            this.engine.soundPlayer.playSound(3);
          }

          this.engine.layoutPanel();
        }

        return;
      // Back key: help returns to the list with row 3 highlighted, state 5 goes to 6, and both
      // dialogs return to the list, the leave dialog with row 4 highlighted; the list itself and
      // state 3 are left alone.
      case 29:
        switch(subState) {
        case 3:
          return;
        case 4:
          subState = 0;
          this.engine.soundPlayer.stopSound();
          menuCursor = 3;
          this.messageShown = false;
          break;
        case 5:
          subState = 6;
          break;
        case 6:
          this.engine.layoutPanel();
          subState = 0;
          this.engine.soundPlayer.stopSound();
          menuCursor = 4;
          break;
        case 7:
          this.engine.layoutPanel();
          subState = 0;
          this.engine.soundPlayer.stopSound();
        }
      // Key 29 falls through into these empty cases, which end the switch with no further effect.
      case 0:
      case 2:
      case 3:
      case 4:
      case 5:
      case 7:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 19:
      case 20:
      case 22:
      case 23:
      case 25:
      case 26:
      case 28:
      }
    }

  }

  /**
   * The text sprite is loaded lazily on the first paint; from then on, each frame advances the
   * active game before drawing it, so the picture shows this frame's update.
   */
  public void paintContent(Graphics g) {
    if (!this.initialized) {
      this.ensureInitialized();
      this.initialized = true;
    }

    this.update();
    this.paintActive(g);
  }

  public void ensureInitialized() {
    if (this.textLayer == null) {
      this.textLayer = new Sprite();
      this.textLayer.load(3074, (Object)null);
    }

  }

  /**
   * Game logic stops only while suspended; an open pause menu does not pause it here.
   */
  public void update() {
    if (!suspended) {
      switch(activeMenu) {
      case 1:
        this.triviaGame.updateState();
        break;
      case 2:
        this.racingGame.tick();
        break;
      case 3:
        this.actionGame.update();
      }
    }

  }

  /**
   * Draw order: the game first, then on top either the pause layer or, when panels are shown and
   * no menu is open, the results panels.
   */
  public void paintActive(Graphics g) {
    switch(activeMenu) {
    case 1:
      this.triviaGame.drawState(g);
      break;
    case 2:
      this.racingGame.paint(g);
      break;
    case 3:
      this.actionGame.paintState(g);
    }

    if (modalOpen) {
      this.paintSubState(g);
    }

    if (Config2.panelsShown && !modalOpen) {
      this.resultsScreen.paint(g);
    }

  }

  public void paintSubState(Graphics g) {
    switch(subState) {
    case 0:
      this.engine.drawFrame(g);
      this.app.setFont(MainCanvas.bodyFont);
      // Centres five rows of lineHeight + 7 pixels. The shift binds after the subtraction, so with
      // screenHeight 320 and lineHeight 13 the block is 100 tall and starts at (320 - 100) >> 1 =
      // 110.
      int startY = Config2.screenHeight - (this.app.lineHeight() + 7) * 5 >> 1;
      int rowY = startY;

      int cursorX;
      int cursorY;
      for(int i = 0; i < 5; ++i) {
        // Row labels are strings 59 to 63 in order, one row per cursor value.
        this.app.drawString(g, MainCanvas.resourceBundle.getString(59 + i), Config2.screenWidth >> 1, rowY, 17);
        rowY += 7 + this.app.lineHeight();
      }

      // cursorX is half the selected label's width plus 5, so an 80-wide label gives 45; cursorY
      // is that row's middle minus Config2.cursorOffset.
      cursorX = this.app.stringWidth(MainCanvas.resourceBundle.getString(59 + menuCursor)) / 2 + 5;
      cursorY = startY + menuCursor * (7 + this.app.lineHeight()) + this.app.lineHeight() / 2 - Config2.cursorOffset;
      // labelX falls at the right end of row 2's label (string 61) minus the width of "on ", and
      // labelY at that row's middle; while sound is off, a 24-wide border is drawn there.
      this.labelX = (Config2.screenWidth >> 1) + this.app.stringWidth(MainCanvas.resourceBundle.getString(61)) / 2 - this.app.stringWidth("on ");
      this.labelY = startY + 2 * (7 + this.app.lineHeight()) + this.app.lineHeight() / 2 - Config2.mainCursorOffset;
      if (Config2.soundOff) {
        if (menuCursor == 2) {
          Config2.painter.drawBorder(g, this.labelX, this.labelY, 24, Config2.cursorOffset, Config2.overlayColor, true);
        } else {
          Config2.painter.drawBorder(g, this.labelX, this.labelY, 24, Config2.cursorOffset, Config2.overlayColor, true);
        }
      }

      this.engine.drawSlideStrip(g, this.textLayer, cursorX, cursorY);
      this.engine.drawSoftKeys(g, MainCanvas.resourceBundle.getString(19), MainCanvas.resourceBundle.getString(18), (Sprite)null);
      break;
    case 1:
    case 2:
    case 3:
    case 5:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    default:
      break;
    case 4:
      this.engine.drawFrame(g);
      // drawButton sets lineHeight, which the renderer's start position below depends on, so it
      // must run first.
      this.drawButton(g, MainCanvas.resourceBundle.getString(this.messageId), 10);
      this.app.renderer.paint(g, Config2.panelY + 17 + this.lineHeight);
      // The full-screen clip is restored before the soft keys are drawn.
      g.setClip(0, 0, Config2.screenWidth, Config2.screenHeight);
      this.engine.drawSoftKeys(g, MainCanvas.resourceBundle.getString(18), MainCanvas.resourceBundle.getString(24), (Sprite)null);
      break;
    case 6:
    case 7:
      // States 6 and 7 share one dialog layout and differ only in the prompt, string 64 or 66.
      if (subState == 6) {
        this.engine.drawDialog(g, MainCanvas.resourceBundle.getString(64), MainCanvas.resourceBundle.getString(20), MainCanvas.resourceBundle.getString(23), Config2.shadowColor, Config2.borderColor, Config2.blackColor, true, (Sprite)null);
      } else {
        this.engine.drawDialog(g, MainCanvas.resourceBundle.getString(66), MainCanvas.resourceBundle.getString(20), MainCanvas.resourceBundle.getString(23), Config2.shadowColor, Config2.borderColor, Config2.blackColor, true, (Sprite)null);
      }
    }

  }

  /**
   * Draws centred text in a box padded 5 pixels each side plus 3 of border; with screenWidth 240
   * and text 60 wide, llen is 35, the edges 85 and 155, and the box starts at x 82 with width 76.
   * It also writes Config2.titleX, leftEdge and rightEdge and sets lineHeight.
   */
  public void drawButton(Graphics g, String txt, int yPos) {
    this.lineHeight = this.app.lineHeight() + 4;
    int llen = this.app.stringWidth(txt) / 2;
    llen += 5;
    Config2.titleX = Config2.screenWidth >> 1;
    Config2.rightEdge = (Config2.screenWidth >> 1) + llen;
    Config2.leftEdge = (Config2.screenWidth >> 1) - llen;
    // The same rectangle is drawn twice: shadow colour with the true flag, then border colour with
    // false.
    Config2.painter.drawBorder(g, Config2.leftEdge - 3, Config2.panelY + yPos - 3, Config2.rightEdge - Config2.leftEdge + 6, this.lineHeight, Config2.shadowColor, true);
    Config2.painter.drawBorder(g, Config2.leftEdge - 3, Config2.panelY + yPos - 3, Config2.rightEdge - Config2.leftEdge + 6, this.lineHeight, Config2.borderColor, false);
    this.app.setFont(MainCanvas.bodyFont);
    this.app.drawString(g, txt, Config2.titleX, Config2.panelY + yPos, 17);
  }
}
