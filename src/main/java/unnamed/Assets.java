package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The canvas that the MIDlet shows: pause and resume go to the states.
 */
public class Assets extends MainCanvas {

    public Assets(MIDlet owner) {
        super(owner);
    }

    public void hideNotify() {
        stateManager.suspend();
    }

    public void showNotify() {
        stateManager.resume();
    }
}
