package unnamed;

/**
 * How the StateManager drives a state
 */
public class Settings {

    /* Time between two paints, in ms */
    public long frameDelay = 10;
    /* Paint again every frameDelay, or paint once */
    public boolean continuousRepaint = false;
    
    /* Tell the states of a switch: onFocus(false) to the one left, onVisibility(false) to the one entered */
    public boolean notifyOnSwitch = true;
    /* Start painting again when the canvas is shown again */
    public boolean restartOnResume = true;
    
    public boolean destroyOnLeave = false;
    public boolean resetOnEnter = true;
    
    /* Copies all values from another settings object */
    void copyFrom(Settings option) {
        // This copies field by field. A field later added to Settings must be added here, or it
        // keeps its default.
        frameDelay = option.frameDelay;
        continuousRepaint = option.continuousRepaint;
        notifyOnSwitch = option.notifyOnSwitch;
        restartOnResume = option.restartOnResume;

        destroyOnLeave = option.destroyOnLeave;
        resetOnEnter = option.resetOnEnter;
    }
}
