/*
 * Creates an Assets screen on the first startApp call and makes it the current display. Later
 * starts, pauses and destruction are passed on to that same screen.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Assets;
import unnamed.BitmapFont;

public class ThreeIdiotsMIDlet extends MIDlet {

    private BitmapFont screen;
    public static String triviaProp;
    public static String racingProp;
    public static String actionProp;
 


    public void startApp() {
        if (screen == null) {
            screen = new Assets(this);
            Display.getDisplay(this).setCurrent(screen);
        } else {
            screen.showNotify();
        }
        // getAppProperty returns null for a key absent from the descriptor and manifest; all three
        // values are read again on every start.
        triviaProp = getAppProperty("Trivia");
        racingProp = getAppProperty("Racing");
        actionProp = getAppProperty("Action");
    }

    public void destroyApp(boolean unconditional) {
       screen.shutdown(3);
    }
    
    public void pauseApp(){
    	screen.hideNotify();
    }


}
