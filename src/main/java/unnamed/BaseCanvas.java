package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for screen states.
 */
public abstract class BaseCanvas {


	protected Settings settings;

	int state = 0;


	/** The listener that state changes are propagated to. */
	static StateManager listener;

    /**
     * This field is static, so every state reads and writes the same object through getData.
     */
    public static Object data;



	/** The index of the state shown before this one. */
	int previousState = -1;

	/**
	 * Indicates if the current display is active (visible) or in the
	 * background.
	 */
	boolean active = true;

	/** The game keys held down, one bit each (1 << key - 16). */
	int keysHeld = 0;
 
	/** Constructor */
	public BaseCanvas() {
		// Each state gets its own Settings instance, so changing one state's settings never
		// affects another.
		settings = new Settings();
	}


	/** Prepare to destroy this state */
	public void destroy() {
	}

	/**
	 * Triggered when keys are pressed.
	 * 
	 * @param key The keycode value of the key being pressed.
	 */
	protected void keyPressed(int key) {
	}

	/**
	 * Triggered when keys are released.
	 * 
	 * @param key The keycode value of the key being released.
	 */
	protected void keyReleased(int key) {
	}

	/**
	 * Triggered when the state is shown.
	 */
	protected void onShow() {
	}

	/**
	 * Triggered when the focus changes.
	 * @param hasFocus Indicates if the state has gained or lost focus.
	 */
	protected void onFocus(boolean hasFocus) {
	}

	/**
	 * Triggered when the visibility changes.
	 * @param hasVisibility Indicates if the state is being shown or hidden.
	 */
	protected void onVisibility(boolean hasVisibility) {
	}

	/**
	 * Paint the content of the canvas.
	 */
	protected void paintContent(Graphics g) {
	}

	/**
	 * Paint over the content of the canvas.
	 */
	protected void paintOverlay(Graphics g) {
	}

	/**
	 * This does nothing until the static listener is set. The listener is shared by all states.
	 */
	public void notifyListener(int newState, boolean makeNeighbors) {
		if (listener != null) {
			listener.switchToState(newState, makeNeighbors);
		}
	}

	/**
	 * Returns the shared static data, which is the same for every state.
	 */
	protected Object getData() {
		return data;
	}
}
