package unnamed;

import java.util.TimerTask;

import xmsn.MsnMIDlet;

/**
 * <p>The SplashTask class is a lightweight TimerTask implementation that
 * calls the MIDlet's <code>initialize()</code> method when it runs.</p>
 *
 */
public final class SplashTask extends TimerTask {

	/**
	 * Reference to the MSN Messenger client MIDlet.
	 */
	private MsnMIDlet midlet;
	
	/**
	 * <p>Creates a new SplashTask object, referencing the main MIDlet
	 * class.</p>
	 *
	 * @param midlet Reference to the MSN Messenger client MIDlet.
	 *
	 */
	public SplashTask(MsnMIDlet midlet) {
		this.midlet = midlet;
	}

	/**
	 * This method will be called by the scheduler.
	 */
	public final void run()
	{
		// Runs on the Timer's own thread, not on the thread that scheduled the task.
		this.midlet.initialize();
	}

}
