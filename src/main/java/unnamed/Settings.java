package unnamed;

/**
 * Configuration settings options 
 */
public class Settings {

    public long duration = 10;
    public boolean muted = false;
    
    /* Audio on, or off */
    public boolean soundOn = true;
    /* Vibrate on or off */
    public boolean vibrateOn = true;
    
    public boolean paused = false;
    public boolean firstRun = true;
    
    /* Copies all values from another settings object */
    void copyFrom(Settings option) {
        duration = option.duration;
        muted = option.muted;
        soundOn = option.soundOn;
        vibrateOn = option.vibrateOn;

        paused = option.paused;
        firstRun = option.firstRun;
    }
}
