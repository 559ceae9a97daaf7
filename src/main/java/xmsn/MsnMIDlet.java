/*
 * Manages the MIDlet lifecycle: startApp shows an about canvas once and schedules a SplashTask for
 * three seconds later, and initialize then builds the shared AccountStore and logs how long that
 * took. The started flag, the static instance and the static core store are shared across these
 * calls.
 */
package xmsn;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutCanvas;
import unnamed.AccountStore;
import unnamed.DisplayManager;
import unnamed.SplashTask;

public class MsnMIDlet extends MIDlet 
{

    private Timer timer;

    public static AccountStore core;
    private static boolean started = false;
    private AboutCanvas canvas;
    public static MsnMIDlet instance = null;

    public MsnMIDlet() {
        instance = this;
        
    }
    
    /**
     * Needs startApp to have created timer first; a second call fails on the null timer.
     */
    public final void initialize() {
    	timer.cancel();
    	timer = null;
        long startTime = System.currentTimeMillis();
    	started = true;
        core = new AccountStore();
    	core.init();
        long endTime = System.currentTimeMillis();
        System.out.println("Launching time : " + (endTime-startTime) + "ms");
    }
    
    public void destroyApp(boolean unconditional) {
    	AccountStore.stopAll();
    	started = false;
    }
    public void pauseApp(){}
    
    /**
     * Uses the instance set by the constructor, then clears it, so a second call fails.
     */
    public static void quit()
    {
    	instance.destroyApp(true);
    	instance.notifyDestroyed();
    	instance = null;
    	started = false;
    }

    public void startApp()
    {
        // Skips setup when the platform calls startApp again after pauseApp.
        if(started) return;

        DisplayManager.initialize(this);

        canvas = new AboutCanvas();
        DisplayManager.getDisplay().setCurrent(canvas);
        canvas.repaint();
        // Forces the pending paint to finish before the timer is scheduled.
        canvas.serviceRepaints();
                
        // the splash screen stays up for three seconds before initialization runs
        timer = new Timer();
        timer.schedule(new SplashTask(this), 3000);
    }
}
