package unnamed;

public class SoundPlayer {

    /**
     * These fields are static, so every SoundPlayer instance shares one manager and the same
     * flags.
     */
    public static SoundManager mediaManager;
    public static boolean soundPlaying;
    public static boolean soundEnabled;
    private AppCanvas owner;

    // Binds this player to the owning canvas.
    public SoundPlayer(AppCanvas canvas) {
        owner = canvas;
    }

    // Builds and configures the media manager slots.
    public void initMediaManager() {
        // An existing manager is shut down but kept; a new one is created only on the first call.
        if (mediaManager != null) {
            mediaManager.shutdown(); // stop previous manager cleanly
        }
        
        if (mediaManager == null) {
            mediaManager = new SoundManager(owner, 10); // create new manager
        }
        
        // Register playable slots with their sound ids.
        mediaManager.register(0, 11265, -1, 1);
        mediaManager.register(6, 11270, 1, 1);
        mediaManager.register(1, 11268, 1, 1);
        mediaManager.register(2, 11269, 1, 1);
        mediaManager.register(3, 11264, -1, 1);
        mediaManager.register(4, 11266, -1, 1);
        mediaManager.register(5, 11267, 1, 1);
        mediaManager.setEnabled(true);             // activate slots
    }

    // Plays a slot-based sound if sound is enabled.
    public void playSound(int slot) {
        if (!soundEnabled) {
            return;
        }
        
        try {
            // soundPlaying is cleared before stopping, so the flag stays false even if stop
            // throws.
            if (soundPlaying) {
                stopSound();              // stop current before new
            }
            
            if (mediaManager == null) {
                initMediaManager();
            }
            
            // Every sound plays on channel 0; if that channel is still busy, the request is
            // dropped.
            if (mediaManager.isPlaying(0)) {
                return;
            }
            
            System.out.println("inside media manager");
            soundPlaying = true;
            mediaManager.setEnabled(true);
            mediaManager.play(0, slot);      // play channel 0 with requested slot
        } catch (Exception exception) {
            System.out.println(new StringBuffer("error while playing the sound ").append(exception).toString());
        }
    }

    // Stops any active sound and restores state.
    public void stopSound() {
        // If no manager exists, the resulting NullPointerException is caught and printed.
        try {
            soundPlaying = false;
            mediaManager.stop(-1);           // stop all channels
            mediaManager.setEnabled(false);        // deactivate manager
        } catch (Exception exception) {
            System.out.println(new StringBuffer("error while stopping the sound ").append(exception).toString());
        }
    }
}
