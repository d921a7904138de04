package unnamed;

/*
 * Measures elapsed time between frames and calculates how many frames are displayed per second.
 */
public class FrameTimer {

	 private int sampleWindowMs = 1000; 
	 private int frameCount;
	 private float fps;
	 private long startTime;
	 private long lastTickTime;
	 private int deltaMillis;
	 private float deltaSeconds;
	
	public FrameTimer() {		
		reset();
	}
	
	/*
	 * Resets the timer and restart all counter.
	 */
	public void reset(){
		frameCount = 0;
        fps = 0.0f;
        startTime = System.currentTimeMillis();
        lastTickTime = startTime;
        deltaMillis = 0;
        deltaSeconds = 0.0f;
		
	}
	 /**
	    * Gets the milliseconds elapsed since the last frame.
	    *
	    * @return the elapsed time in ms
	    */
	    public int getElapsedMillis() {
	        return deltaMillis;
	    }

	    /**
	     * Advances the frametimer to the next frame and calculates the time elapsed 
	     * since the previous frame. Counts up frames. If the current window exceeds
	     * its time per sample, the current FPS will be recalculated.
	     */
public void tick(){
	    long now = System.currentTimeMillis();
        // The first tick after reset measures from the reset time. The int cast holds only while
        // ticks are less than about 24 days apart.
        deltaMillis = (int)(now - lastTickTime);
        deltaSeconds = (float)(deltaMillis * 0.001f);
        lastTickTime = now;

        ++frameCount;

        // fps stays 0 until more than one window has passed. For example, 31 frames over 1033 ms
        // gives about 30.0 fps, and then the frame count restarts.
        if ((now - startTime) > sampleWindowMs) {
            long window = (now - startTime);

            if (window > 0) {
                fps = 1000.0f * (float)frameCount/(float)window;                
            }

            frameCount = 0;
            startTime = now;
        }
	}

}
