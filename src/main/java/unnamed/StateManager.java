/*
 * Keeps an array of screens with one current screen and applies switches lazily: setPending and
 * switchToState only record the target, and the next paint call leaves the old screen, enters the
 * new one and optionally paints it. Between switches, paint acts as a frame clock, drawing the
 * current screen once its deadline passes and then rearming or clearing the timer according to the
 * screen's settings. Key events and suspend or resume calls reach the current screen only while no
 * switch is pending.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class StateManager {
    /**
     * Screen slots; each slot's index is also written into its screen's state field.
     */
    private BaseCanvas[] states = null;
    private int currentState = -1;
    private int pendingState = -1;
    private boolean pendingRender = false;
    private boolean paused = false;
    /**
     * Time in ms at which the current screen is next drawn; -1 stops frame painting.
     */
    private long deadline = -1L;

    /**
     * Only the first call takes effect; it also sets the static listener and data shared by every
     * BaseCanvas.
     */
    public void initStates(int count, Object data) {
        if (this.states == null) {
            BaseCanvas.listener = this;
            BaseCanvas.data = data;
            this.states = new BaseCanvas[count];
        }
    }

    /**
     * Ignores out-of-range indexes, null screens and a screen equal to the slot's occupant; a
     * different occupant is destroyed first, and any settings given are copied into the screen.
     */
    public void setState(int index, BaseCanvas screen, Settings settings) {
        if (this.states != null && screen != null && index >= 0 && index < this.states.length && !screen.equals(this.states[index])) {
            screen.state = index;
            if (this.states[index] != null) {
                this.states[index].destroy();
                this.states[index] = null;
            }

            this.states[index] = screen;
            if (settings != null) {
                screen.settings.copyFrom(settings);
            }
        }

    }

    /**
     * Only records the request; paint performs the switch, and keys, suspend and resume are
     * ignored until then.
     */
    public void setPending(int state, boolean render) {
        this.pendingState = state;
        this.pendingRender = render;
    }

    void switchToState(int state, boolean render) {
        System.out.println("switchToState...........");
        this.pendingState = state;
        this.pendingRender = render;
    }

    /**
     * Marks the key in keysHeld at bit key - 16 before forwarding, so key 18 sets bit 2 (value 4);
     * onKeyReleased clears the same bit.
     */
    public void onKeyPressed(int key) {
        if (this.states != null && this.pendingState < 0) {
            if (this.currentState >= 0 && this.states[this.currentState] != null) {
                this.states[this.currentState].keysHeld |= 1 << key - 16;
                this.states[this.currentState].keyPressed(key);
            }

        }
    }

    public void onKeyReleased(int key) {
        if (this.states != null && this.pendingState < 0) {
            if (this.currentState >= 0 && this.states[this.currentState] != null) {
                this.states[this.currentState].keysHeld &= ~(1 << key - 16);
                this.states[this.currentState].keyReleased(key);
            }

        }
    }

    /**
     * The frame clock stops before the screen is told, so paint draws nothing until resume or a
     * switch restarts it.
     */
    public void suspend() {
        if (this.states != null && this.pendingState < 0) {
            if (this.currentState >= 0 && this.states[this.currentState] != null) {
                this.cancelTimer();
                this.states[this.currentState].onFocus(true);
            }

        }
    }

    /**
     * Clears held keys only when resetOnEnter is set, and restarts the frame clock only when
     * restartOnResume is set.
     */
    public void resume() {
        if (this.states != null && this.pendingState < 0) {
            if (this.currentState >= 0 && this.states[this.currentState] != null) {
                this.states[this.currentState].onVisibility(true);
                if (this.states[this.currentState].settings.resetOnEnter) {
                    this.states[this.currentState].keysHeld = 0;
                    this.states[this.currentState].active = true;
                }

                if (this.states[this.currentState].settings.restartOnResume) {
                    this.startTimer();
                }

            }
        }
    }

    /**
     * A pending switch is applied first and takes the place of a normal frame.
     */
    public void paint(Graphics graphics) {
        if (this.states != null) {
            if (this.pendingState >= 0) {
                this.cancelTimer();
                // The leaving screen gets onFocus(false) when notifyOnSwitch is set, then is
                // destroyed and its slot emptied if destroyOnLeave is set.
                if (this.currentState >= 0 && this.states[this.currentState] != null) {
                    if (this.states[this.currentState].settings.notifyOnSwitch) {
                        this.states[this.currentState].onFocus(false);
                    }

                    if (this.states[this.currentState].settings.destroyOnLeave) {
                        this.states[this.currentState].destroy();
                        this.states[this.currentState] = null;
                    }
                }

                // The entering screen records the previous index and becomes current; when render
                // is false no frame is drawn and the clock stays stopped until resume restarts it.
                if (this.pendingState < this.states.length && this.states[this.pendingState] != null) {
                    this.states[this.pendingState].previousState = this.currentState;
                    this.currentState = this.pendingState;
                    if (this.states[this.pendingState].settings.resetOnEnter) {
                        this.states[this.pendingState].keysHeld = 0;
                        this.states[this.pendingState].active = true;
                    }

                    if (this.states[this.pendingState].settings.notifyOnSwitch) {
                        this.states[this.pendingState].onVisibility(false);
                    }

                    if (this.pendingRender) {
                        this.states[this.pendingState].paintContent(graphics);
                        this.startTimer();
                    }
                }

                // The request is cleared even when the target slot was empty or out of range, and
                // then currentState stays as it was.
                this.pendingState = -1;
            } else if (this.currentState >= 0 && this.deadline >= 0L) {
                long currentTimeMillis = System.currentTimeMillis();
                // Draws only once the deadline has passed.
                if (this.deadline - currentTimeMillis < 0L) {
                    this.states[this.currentState].paintOverlay(graphics);
                    // Continuous screens are redrawn and rearmed every frameDelay; others get only
                    // the overlay, and the clock stops.
                    if (this.states[this.currentState].settings.continuousRepaint) {
                        this.states[this.currentState].paintContent(graphics);
                        this.startTimer();
                    } else {
                        this.cancelTimer();
                    }

                    // onShow runs on each drawn frame while the screen is active.
                    if (this.states[this.currentState].active) {
                        this.states[this.currentState].onShow();
                    }

                }
            }
        }
    }

    /**
     * Needs a valid currentState, since it reads that screen's frameDelay.
     */
    private void startTimer() {
        this.deadline = System.currentTimeMillis() + this.states[this.currentState].settings.frameDelay;
    }

    private void cancelTimer() {
        this.deadline = -1L;
    }
}
