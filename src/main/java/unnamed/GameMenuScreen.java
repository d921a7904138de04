/*
 * Drives the front-end menu canvas, whose screen is chosen by the static mode: 0 main menu, 3 help
 * list and pages, 4 about text, 5 quit prompt, 6 game picker, 8 continue prompt. Keys move the
 * static selected index, scroll text or pick an entry. A main menu pick only raises
 * Config2.isTransitioning, and updateLogic carries it out once Config2.contentRight passes the
 * rightEdge that drawDialog stores. Each paintContent call advances the background world, settles
 * a finished transition, rebuilds the enabled game list and draws the current mode. initScene must
 * load the sprites and world before painting, and releaseScene frees them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.ThreeIdiotsMIDlet;

public class GameMenuScreen extends BaseCanvas
{
    // Reference to the main game Canvas
	MainCanvas game;

	// Reference to game state/storage
	Config2 gameState;

	// Currently active sub-page in menu
	public static int mode;

	// Selected menu item
	public static int selected = 1;

	public int colorIndex = 15;

	// Cursor animation sprite
	Sprite cursorSprite;

	// Selected help page, 0 while the help list is shown
	int subState;

	// Currently displayed message text
	String message;

	// Resource id of the help page title
	int messageId;

	boolean enabled = true;

	// Level selection menu entries
	String[] menuItems;

	/**
	 * Left edge of the sound overlay on the second main menu row, recomputed by drawMainMenu each
	 * frame as the screen centre plus half that row's label width minus the width of "on ".
	 */
	int textX = 0;

	/**
	 * Top of that overlay: the second row's y plus half a line height, less
	 * Config2.mainCursorOffset, the same formula the cursor uses when selected is 2.
	 */
	int textY = 0;

	// Background entity controller
	ViewController world;

	// Menu backdrop
	Sprite backdrop;

	// Is a help page open
	boolean subActive = false;

	// Dialog box height
	int dialogHeight = 0;

	/**
	 * Takes the shared MainCanvas from its static instance and asks the base canvas for continuous
	 * repaints with a frame delay of 50. The getData result is cast to Config2, so it must be one.
	 * Sprites and the world context are not loaded here but in initScene.
	 */
	GameMenuScreen() {
		this.game = MainCanvas.instance;
		settings.continuousRepaint = true;
		settings.frameDelay = 50L;
		settings.notifyOnSwitch = true;
		this.gameState = (Config2)getData();
		this.world = new ViewController();
	}

	/**
	 * Keeps, in the fixed order of availableMenuNames, each name whose property parses to
	 * non-zero. Example: values 1, 0 and 2 give count 2 and a list of the first and third names.
	 * paintContent calls this every frame, so a new array is built each time.
	 */
	public void loadMenuItems() {
		int[] availableMenuItems = new int[3];
		availableMenuItems[0] = AppCanvas.parseInt(ThreeIdiotsMIDlet.racingProp, 0);
		availableMenuItems[1] = AppCanvas.parseInt(ThreeIdiotsMIDlet.actionProp, 0);
		availableMenuItems[2] = AppCanvas.parseInt(ThreeIdiotsMIDlet.triviaProp, 0);
		String[] availableMenuNames = { "Rancho Run", "Love Phool", "C.I.T" };
		int count = 0;
		for (int i = 0; i < availableMenuItems.length; ++i) {
			if (availableMenuItems[i] != 0) {
				++count;
			}
		}
		this.menuItems = new String[count];
		int j = 0;
		for (int i = 0; i < availableMenuItems.length; ++i) {
			if (availableMenuItems[i] == 0) {}
			else {
				this.menuItems[j] = availableMenuNames[i];
				++j;
		}
    }
		// An all-zero configuration falls back to all three names, so menuItems is never empty and
		// menuItems[selected - 1] always has an element at index 0.
		if (this.menuItems.length == 0) {
			String[] defaultMenuNames = { "Rancho Run", "Love Phool", "C.I.T" };
			this.menuItems = new String[defaultMenuNames.length];
			for (int i = 0; i < defaultMenuNames.length; ++i) {
				this.menuItems[i] = defaultMenuNames[i];
			}
		}
	}

    @Override
	public void onFocus(boolean focus) {
		// Losing focus frees both sprites and the world context. Painting again needs initScene
		// first, because updateWorld and drawFrame read world.context and backdrop.
		if (!focus) {
			releaseScene();
		}
	}

    @Override
	public void onVisibility(boolean show) {
		// Only a hide notification acts here: the highlight goes back to the first entry and
		// initScene reloads the sprites and world.
		if (!show) {
            selected = 1;
            initScene();
		}
	}

    @Override
	public void keyPressed(final int keycode) {
		// All keys are ignored while a main menu transition runs or while Config2.isActive is set,
		// so mode and selected cannot change under updateLogic.
		if (Config2.isTransitioning) {
			return;
		}
        if (Config2.isActive) {
            return;
	    }
		// Codes 18 and 1 move back, 24 and 6 move forward, 27, 21 and 8 pick, and 29 goes back. In
		// the quit and continue prompts only 27 picks.
		switch (keycode) {
		case 18:
		case 1: {
			switch (mode) {
			case 0: {
				// The main menu wraps over its four entries: going back from 1 gives 0, which
				// becomes 4.
				--selected;
				if (selected <= 0) {
					selected = 4;
                    break;
				}
                break;
			}
			case 3: {
				switch (subState) {
				case 0: {
					--selected;
					if (selected <= 0) {
						// The help list and the game picker wrap over menuItems.length entries
						// instead, which is one to three.
						selected = menuItems.length;
                        break;
					}
                    break;
				}
				case 1:
				case 2:
				case 3: {
					// On an open help page the same key scrolls the shared renderer's text instead
					// of moving a highlight.
					this.game.renderer.scroll(true);
                    break;
				}
				}
                break;
			}
			case 4: {
				this.game.renderer.scroll(true);
                break;
			}
			case 6: {
				--selected;
				if (selected <= 0) {
					selected = menuItems.length;
                    break;
				}
				break;
			}
			}
            break;
		}
		case 27:
		case 21:
		case 8: {
			switch (mode) {
			case 0: {
				switch (selected) {
				case 2: {
					// The sound entry flips SoundPlayer.soundEnabled at once and starts or stops
					// the track. Config2.soundOff, which drawMainMenu uses for the overlay, flips
					// only when updateLogic ends the transition, and togglingSound marks that
					// case.
					Config2.isTransitioning = true;
					Config2.togglingSound = true;
					SoundPlayer.soundEnabled = !SoundPlayer.soundEnabled;
					if (SoundPlayer.soundEnabled) {
						this.gameState.soundPlayer.playSound(0);
                        break;
					}
					this.gameState.soundPlayer.stopSound();
                    break;
				}
				case 3:
				case 4:
				case 1: {
					Config2.isTransitioning = true;
					break;
				}
				case 111: {
					Config2.isTransitioning = true;
					break;
				}
				}
                break;
			}
			case 3: {
				// While a page is open, further picks are ignored. From the list, subState takes
				// the 1-based highlight.
				if (subActive) {
					break;
				}
				if (subState == 0) {
					subState = selected;
					subActive = true;
				}
				// The page follows the game name, not the list position. With only the second and
				// third names enabled, entry 1 is the second name, so helpPage returns 2 and
				// strings 79 and 86 are shown.
				switch (helpPage(menuItems[subState - 1])) {
                    case 1: {
                        message = MainCanvas.resourceBundle.getString(78);
                        // Each page resets the scroll offset before setting its text, so it always
                        // opens at the top.
                        this.game.renderer.scrollOffset = 0;
                        this.game.renderer.setText(message, 6);
                        messageId = 85;
                        break;
                    }
                    case 3: {
                        message = MainCanvas.resourceBundle.getString(77);
                        this.game.renderer.scrollOffset = 0;
                        this.game.renderer.setText(message, 6);
                        messageId = 84;
                        break;
                    }
                    case 2: {
                        message = MainCanvas.resourceBundle.getString(79);
                        this.game.renderer.scrollOffset = 0;
                        this.game.renderer.setText(message, 6);
                        messageId = 86;
                        break;
                    }
				}
                break;
			}
			case 5: {
				// In the quit prompt, codes 21 and 8 do nothing and leave the prompt open.
				if (keycode != 21 && keycode != 8) {
					this.game.quit();
                    break;
				}
				break;
			}
			case 6: {
				// Progress is loaded first so the levels-done counters reflect storage. The third
				// name maps activeMenu to 1, the first to 2 and the second to 3. Any finished
				// levels lead to the continue prompt in mode 8; otherwise the music stops and the
				// hand-over through notifyListener and pendingAction happens at once.
				this.gameState.loadProgress();
				if (menuItems[selected - 1].equals("C.I.T")) {
					MenuScreen.activeMenu = 1;
					MenuScreen.selectedMenu = MenuScreen.activeMenu;
					if (Config2.triviaLevelsDone > 0) {
						mode = 8;
					} else {
						this.gameState.soundPlayer.stopSound();
						notifyListener(1, true);
						Config2.pendingAction = 1;
					}
				} else if (menuItems[selected - 1].equals("Rancho Run")) {
					MenuScreen.activeMenu = 2;
					MenuScreen.selectedMenu = MenuScreen.activeMenu;
					if (Config2.racingLevelsDone > 0) {
						mode = 8;
					} else {
						this.gameState.soundPlayer.stopSound();
						notifyListener(1, true);
						Config2.pendingAction = 1;
					}
				} else if (menuItems[selected - 1].equals("Love Phool")) {
					MenuScreen.activeMenu = 3;
					MenuScreen.selectedMenu = MenuScreen.activeMenu;
					if (Config2.bonusLevelsDone > 0) {
						mode = 8;
					} else {
						this.gameState.soundPlayer.stopSound();
						notifyListener(1, true);
						Config2.pendingAction = 1;
					}
				}
                break;
			}
			case 8: {
				// Picking here keeps the saved counters. Going back with 29 in this mode clears
				// them before the same hand-over.
				if (keycode != 21 && keycode != 8) {
					this.gameState.soundPlayer.stopSound();
					notifyListener(1, true);
					Config2.pendingAction = 1;
					break;
				}
				break;
			}
			}
            break;
		}
		case 24:
		case 6: {
			switch (mode) {
			case 0: {
				// Forward wraps the same way: 5 becomes 1.
				++selected;
				if (selected > 4) {
					selected = 1;
                    break;
				}
				break;
			}
			case 3: {
				switch (subState) {
				case 0: {
					++selected;
					if (selected > menuItems.length) {
						selected = 1;
                        break;
					}
                    break;
				}
				case 1:
				case 3:
				case 2: {
					this.game.renderer.scroll(false);
                    break;
				}
				}
                break;
			}
			case 4: {
				this.game.renderer.scroll(false);
                break;
			}
			case 6: {
				++selected;
				if (selected > menuItems.length) {
					selected = 1;
                    break;
				}
				break;
			}
			}
            break;
		}
		case 29: {
			switch (mode) {
			case 6: {
				// Back from the picker returns to the main menu on its first entry.
				selected = 1;
				mode = 0;
                break;
			}
			case 4: {
				// Modes 3 and 4 equal the main entries that open them, so selected = mode puts the
				// highlight back on the entry the user came from. The help list does the same
				// below.
				selected = mode;
				mode = 0;
                break;
			}
			case 0: {
				// Back on the main menu opens the quit prompt and silences the music.
				// drawCurrentMode draws that prompt over the main menu.
				mode = 5;
				if (SoundPlayer.soundEnabled) {
					this.gameState.soundPlayer.stopSound();
                    break;
				}
				break;
			}
			case 8: {
				// Starting over clears and saves only the chosen game's levels-done counter. The
				// hand-over after the switch then runs for every activeMenu value.
				switch (MenuScreen.activeMenu) {
				case 1: {
					this.gameState.soundPlayer.stopSound();
					Config2.triviaLevelsDone = 0;
					this.gameState.saveProgress();
                    break;
				}
				case 2: {
					this.gameState.soundPlayer.stopSound();
					Config2.racingLevelsDone = 0;
					this.gameState.saveProgress();
                    break;
				}
				case 3: {
					this.gameState.soundPlayer.stopSound();
					Config2.bonusLevelsDone = 0;
					this.gameState.saveProgress();
                    break;
				}
				}
				notifyListener(1, true);
				Config2.pendingAction = 1;
                break;
			}
			case 3: {
				switch (subState) {
				case 0: {
					selected = mode;
					mode = 0;
                    break;
				}
				case 1:
				case 3:
				case 2: {
					// Closing a help page returns to the list with the highlight on the page just
					// closed, and clears subActive so picks work again.
					selected = subState;
					subState = 0;
					subActive = false;
                    break;
				}
				}
                break;
			}
			case 5: {
				mode = 0;
				// Cancelling the quit prompt resumes music only when sound is enabled, and calls
				// resetSlide as initScene does.
				if (SoundPlayer.soundEnabled) {
					this.gameState.soundPlayer.playSound(0);
				}
				this.gameState.resetSlide();
                break;
			}
			}
            break;
		}
		}
	}

	/**
	 * Sprites are created only when missing, so repeated calls keep them. The world is reloaded on
	 * every call, and its context restarts at level 0, frame 0, at Config2.cursorX and cursorY.
	 */
	public void initScene() {
		this.gameState.resetSlide();
		if (this.cursorSprite == null) {
			this.cursorSprite = new Sprite();
            this.cursorSprite.load(3074, null);
		}
        if (this.backdrop == null) {
            this.backdrop = new Sprite();
            this.backdrop.load(3072, null);
        }
        final int[] frames = { 4098 };
        this.world.load(4096, frames);
        this.world.context.levelId = 0;
        this.world.context.frame = 0;
        this.world.context.pos.x = Config2.cursorX;
        this.world.context.pos.y = Config2.cursorY;
	}

	/**
	 * Both sprites are destroyed and nulled so initScene reloads them. Once the context is
	 * dropped, updateWorld and drawFrame would dereference null until initScene runs again.
	 */
	public void releaseScene() {
		if (this.cursorSprite != null) {
			this.cursorSprite.destroy();
			this.cursorSprite = null;
		}
		if (this.backdrop != null) {
			this.backdrop.destroy();
			this.backdrop = null;
		}
		this.world.release();
		this.world.resetState(this.world.context);
        this.world.context = null;
	}

    @Override
	public void paintContent(final Graphics g) {
		// Order matters: the world frame advances, a finished transition may switch mode, the game
		// list is rebuilt, and only then is the mode drawn, so a mode change shows in the same
		// frame.
		this.updateWorld();
		this.updateLogic();
		this.loadMenuItems();
		this.drawCurrentMode(g);
	}

	// Carries out the pending main menu action once the highlight has passed the title box
	public void updateLogic() {
		if (!Config2.isTransitioning) {
			return;
		}
		// Each finished branch clears isTransitioning, offsetAccum and contentRight, so the next
		// pick measures from zero.
		switch (mode) {
		case 0: {
			switch (selected) {
			case 1: {
				break;
			}
			case 2: {
				if (Config2.soundOff) {
					if (Config2.contentRight > Config2.rightEdge) {
						Config2.soundOff = false;
						Config2.isTransitioning = false;
						Config2.offsetAccum = 0;
						Config2.contentRight = 0;
						Config2.togglingSound = false;
						return;
					}
                    break;
				} else {
					if (Config2.contentRight > Config2.rightEdge) {
						Config2.soundOff = true;
						Config2.isTransitioning = false;
						Config2.offsetAccum = 0;
						Config2.contentRight = 0;
						Config2.togglingSound = false;
						return;
					}
					break;
				}
			}
			case 3: {
				if (Config2.contentRight > Config2.rightEdge) {
					mode = 3;
					selected = 1;
					subState = 0;
					Config2.isTransitioning = false;
					Config2.offsetAccum = 0;
					Config2.contentRight = 0;
					return;
				}
				break;
			}
			case 4: {
				if (Config2.contentRight > Config2.rightEdge) {
					// The about text is built once, when its transition ends: string 80, then
					// fixed version lines, then string 81, set into the renderer from scroll
					// offset 0.
					final String versionInfo = "\n\n" + "3Idiots" + "\n\n" + " Version : " + "1.0.0" + "\n\n" + " Game Software \u00a9 Northwind Studio Co." + "\n\n";
					final String creditsHead = MainCanvas.resourceBundle.getString(80);
					final String creditsTail = MainCanvas.resourceBundle.getString(81);
					final String creditsMsg = creditsHead + versionInfo + creditsTail;
					this.game.renderer.scrollOffset = 0;
					this.game.renderer.setText(creditsMsg, 6);
					mode = 4;
					Config2.isTransitioning = false;
					Config2.offsetAccum = 0;
					Config2.contentRight = 0;
					return;
				}
				break;
			}
			case 5: {
				mode = 5;
				return;
			}
			case 111: {
				if (Config2.contentRight > Config2.rightEdge) {
					notifyListener(1, true);
					Config2.pendingAction = 1;
					Config2.isTransitioning = false;
					Config2.offsetAccum = 0;
					return;
				}
                break;
			}
			default: {
				return;
			}
			}
			// Entries 2, 3, 4 and 111 only break out of the switch while contentRight has not
			// passed rightEdge, so this block acts for the first entry only. With one enabled game
			// it opens that game as the picker would; with more, the picker opens in mode 6 on its
			// first entry.
			if (Config2.contentRight > Config2.rightEdge) {
				if (menuItems.length == 1) {
					this.gameState.loadProgress();
					if (menuItems[selected - 1].equals("C.I.T")) {
						MenuScreen.activeMenu = 1;
						MenuScreen.selectedMenu = MenuScreen.activeMenu;
						if (Config2.triviaLevelsDone > 0) {
							mode = 8;
                        } else {
                            this.gameState.soundPlayer.stopSound();
                            notifyListener(1, true);
                            Config2.pendingAction = 1;
                        }
                    } else if (menuItems[selected - 1].equals("Rancho Run")) {
                        MenuScreen.activeMenu = 2;
                        MenuScreen.selectedMenu = MenuScreen.activeMenu;
                        if (Config2.racingLevelsDone > 0) {
                            mode = 8;
                        } else {
                            this.gameState.soundPlayer.stopSound();
                            notifyListener(1, true);
                            Config2.pendingAction = 1;
                        }
                    } else if (menuItems[selected - 1].equals("Love Phool")) {
                        MenuScreen.activeMenu = 3;
                        MenuScreen.selectedMenu = MenuScreen.activeMenu;
                        if (Config2.bonusLevelsDone > 0) {
                            mode = 8;
                        } else {
                            this.gameState.soundPlayer.stopSound();
                            notifyListener(1, true);
                            Config2.pendingAction = 1;
                        }
                    }
                }
                else {
                    mode = 6;
                    selected = 1;
                }
                Config2.isTransitioning = false;
                Config2.offsetAccum = 0;
                Config2.contentRight = 0;
			}
			break;
		}
		}
	}

	// Help page of a game of the help list: 1 Rancho Run, 2 Love Phool, 3 C.I.T
	int helpPage(final String name) {
		// Any name other than the first two maps to 3.
		return name.equals("Rancho Run") ? 1 : name.equals("Love Phool") ? 2 : 3;
	}

	public void drawDialog(final Graphics g, final String msg) {
		// Lays out the title box and publishes its edges in Config2. For a 100-pixel title on a
		// 240-pixel screen, the half width is 55, so leftEdge is 65 and rightEdge is 175.
		// dialogHeight is also used by drawMainMenu for menuTop.
		this.dialogHeight = this.game.lineHeight() + 4;
		final int dialogWidth = this.game.stringWidth(msg) / 2 + 5;
		Config2.titleX = Config2.screenWidth >> 1;
		Config2.titleY = Config2.headerY + Config2.headerHeight + 25;
		Config2.rightEdge = (Config2.screenWidth >> 1) + dialogWidth;
		Config2.leftEdge = (Config2.screenWidth >> 1) - dialogWidth;
		// The box reaches 3 pixels past each edge and is drawn twice on the same rectangle: first
		// in shadowColor with true, then in blackColor with false. Anchor 17 below is HCENTER|TOP.
		Config2.painter.drawBorder(g, Config2.leftEdge - 3, Config2.titleY - 3, Config2.rightEdge - Config2.leftEdge + 6, this.dialogHeight, Config2.shadowColor, true);
		Config2.painter.drawBorder(g, Config2.leftEdge - 3, Config2.titleY - 3, Config2.rightEdge - Config2.leftEdge + 6, this.dialogHeight, Config2.blackColor, false);
		this.game.setFont(MainCanvas.bodyFont);
		this.game.drawString(g, msg, Config2.titleX, Config2.titleY, 17);
	}

	public void drawCurrentMode(final Graphics g) {
		// Mode 5 has no screen of its own, and mode values not listed draw nothing.
		switch (mode) {
		case 3: {
			this.drawSubMenu(g);
			break;
		}
		case 4: {
			this.drawAbout(g);
			break;
		}
		case 0: {
			this.drawMainMenu(g);
			break;
		}
		case 5: {
			this.drawMainMenu(g);
			this.gameState.drawDialog(g, MainCanvas.resourceBundle.getString(65), MainCanvas.resourceBundle.getString(20), MainCanvas.resourceBundle.getString(23), Config2.shadowColor, Config2.blackColor, Config2.borderColor, true, null);
			break;
		}
		case 6: {
			this.drawSelectMenu(g);
			break;
		}
		case 8: {
			this.drawContinuePrompt(g);
			break;
		}
		}
	}

	public void drawContinuePrompt(final Graphics g) {
		this.drawFrame(g, MainCanvas.resourceBundle.getString(1));
		this.game.drawString(g, "Do You want to Continue ", Config2.screenWidth >> 1, Config2.menuTop, 17);
		this.game.drawString(g, "previous game? ", Config2.screenWidth >> 1, Config2.menuTop + this.game.lineHeight(), 17);
		this.gameState.drawSoftKeys(g, MainCanvas.resourceBundle.getString(20), MainCanvas.resourceBundle.getString(23), null);
	}

	public void drawSelectMenu(final Graphics g) {
		this.drawFrame(g, MainCanvas.resourceBundle.getString(82));
		this.game.setFont(MainCanvas.bodyFont);
		// Rows are 7 pixels plus a line height apart. The block top always reserves room for three
		// rows, even when fewer games are listed. Example: menuTop 100, screen height 320 and line
		// height 13 give (100 + 160 - 60) / 2 = 100.
		final int menuOffset = Config2.screenHeight >> 1;
		final int menuItemsHeight = (Config2.menuTop + menuOffset - 3 * (7 + this.game.lineHeight())) >> 1;
		int y = menuItemsHeight;
		for (int i = 0; i < menuItems.length; ++i) {
			this.game.drawString(g, menuItems[i], Config2.screenWidth >> 1, y, 17);
			y += 7 + this.game.lineHeight();
		}
		// The cursor strip gets half the highlighted name's width plus 5, and its row's centre
		// line less Config2.cursorOffset.
		final int cursorX = this.game.stringWidth(menuItems[0 + (selected - 1)]) / 2 + 5;
		final int cursorY = menuItemsHeight + (selected - 1) * (7 + this.game.lineHeight()) + this.game.lineHeight() / 2 - Config2.cursorOffset;
		this.gameState.drawSlideStrip(g, this.cursorSprite, cursorX, cursorY);
		this.gameState.drawSoftKeys(g, MainCanvas.resourceBundle.getString(19), MainCanvas.resourceBundle.getString(24), null);
	}

	public void drawMainMenu(final Graphics g) {
		this.drawFrame(g, MainCanvas.resourceBundle.getString(0));
		this.game.setFont(MainCanvas.bodyFont);
		// menuTop sits 20 pixels under the title box; the other screens reuse it for their rows
		// and for the renderer's text.
		Config2.menuTop = Config2.titleY + this.dialogHeight + 20;
		final int spaceBetweenMenuItems = Config2.screenHeight >> 1;
		// Same layout as the picker, but with four rows. Row i shows string 2 + i, so selected n
		// highlights string n + 1.
		final int menuItemsHeight = (Config2.menuTop + spaceBetweenMenuItems - 4 * (7 + this.game.lineHeight())) >> 1;
		int y = menuItemsHeight;
		for (int i = 0; i < 4; ++i) {
			this.game.drawString(g, MainCanvas.resourceBundle.getString(2 + i), Config2.screenWidth >> 1, y, 17);
			y += 7 + this.game.lineHeight();
		}
		final int cursorX = this.game.stringWidth(MainCanvas.resourceBundle.getString(2 + (selected - 1))) / 2 + 5;
		final int cursorY = menuItemsHeight + (selected - 1) * (7 + this.game.lineHeight()) + this.game.lineHeight() / 2 - Config2.mainCursorOffset;
		this.textX = (Config2.screenWidth >> 1) + this.game.stringWidth(MainCanvas.resourceBundle.getString(3)) / 2 - this.game.stringWidth("on ");
		this.textY = menuItemsHeight + 1 * (7 + this.game.lineHeight()) + this.game.lineHeight() / 2 - Config2.mainCursorOffset;
		// With sound off, a box 24 pixels wide and cursorOffset high is drawn in overlayColor at
		// textX, textY.
		if (Config2.soundOff) {
			if (selected == 2) {
				Config2.painter.drawBorder(g,this.textX, this.textY, 24, Config2.cursorOffset, Config2.overlayColor, true);
            } else {
                Config2.painter.drawBorder(g,this.textX, this.textY, 24, Config2.cursorOffset, Config2.overlayColor, true);
            }
		}
		this.gameState.drawSlideStrip(g, this.cursorSprite, cursorX, cursorY);
		this.gameState.drawSoftKeys(g, MainCanvas.resourceBundle.getString(19), MainCanvas.resourceBundle.getString(6), null);
	}

	public void drawFrame(final Graphics g, final String msg) {
		// Because - binds tighter than >>, x is (screenWidth - backdrop.width) / 2. Entity 1 of
		// the world is painted over the backdrop, and the title box comes last so it stays on top.
		Config2.painter.drawSprite(g, this.backdrop, Config2.screenWidth - this.backdrop.width >> 1, 0, 0, 0, this.backdrop.width, this.backdrop.height, 0, 0);
        this.world.paintEntity(g, 1, this.world.context);
		this.drawDialog(g, msg);
	}

	public void updateWorld() {
        // Frames run from 1 to one below the current stage node's width, then wrap to 1; frame 0
        // is only initScene's start value. Example: width 5 gives 1, 2, 3, 4, 1.
        ++this.world.context.frame;
        if (this.world.context.frame >= this.world.context.stage.nodes[this.world.context.levelId].width) {
            this.world.context.frame = 1;
        }
        this.world.computeDelta(this.world.context);
        this.world.applyDelta(this.world.context);
	}

	public void drawSubMenu(final Graphics g) {
		switch (subState) {
		case 1:
		case 3:
		case 2: {
			// Help pages draw the renderer's scrolled text from menuTop down. The clip is then set
			// back to the whole screen, so a clip left by the text painting does not cut the soft
			// keys.
			this.drawFrame(g, MainCanvas.resourceBundle.getString(messageId));
			this.game.renderer.paint(g, Config2.menuTop);
			g.setClip(0, 0, Config2.screenWidth, Config2.screenHeight);
			this.gameState.drawSoftKeys(g, MainCanvas.resourceBundle.getString(18), MainCanvas.resourceBundle.getString(24), null);
			break;
		}
		case 0: {
			this.drawFrame(g, MainCanvas.resourceBundle.getString(4));
			this.game.setFont(MainCanvas.bodyFont);
			final int menuOffsetForSubOptions = Config2.screenHeight >> 1;
			// Same three-row layout and cursor placement as drawSelectMenu.
			final int menuItemsHeightForSubOptions = (Config2.menuTop + menuOffsetForSubOptions - 3 * (7 + this.game.lineHeight())) >> 1;
			int yForSubOptions = menuItemsHeightForSubOptions;
			for (int j = 0; j < menuItems.length; ++j) {
				this.game.drawString(g, menuItems[j], Config2.screenWidth >> 1, yForSubOptions, 17);
				yForSubOptions += 7 + this.game.lineHeight();
			}
			final int cursorXForSubOptions = this.game.stringWidth(menuItems[0 + (selected - 1)]) / 2 + 5;
			final int cursorYForSubOptions = menuItemsHeightForSubOptions + (selected - 1) * (7 + this.game.lineHeight()) + this.game.lineHeight() / 2 - Config2.cursorOffset;
			this.gameState.drawSlideStrip(g, this.cursorSprite, cursorXForSubOptions, cursorYForSubOptions);
			this.gameState.drawSoftKeys(g, MainCanvas.resourceBundle.getString(19), MainCanvas.resourceBundle.getString(24), null);
			break;
		}
		}
	}

	/**
	 * Shows the text that updateLogic placed in the renderer when the about transition finished.
	 */
	public void drawAbout(final Graphics g) {
		this.drawFrame(g, MainCanvas.resourceBundle.getString(5));
		this.game.renderer.paint(g, Config2.menuTop);
		g.setClip(0, 0, Config2.screenWidth, Config2.screenHeight);
		this.gameState.drawSoftKeys(g, MainCanvas.resourceBundle.getString(18), MainCanvas.resourceBundle.getString(24), null);
	}
}
