/*
 * Plays one of two bundled MIDI tunes on a background thread. play stops the current player when
 * the tune changes, then either starts a thread that builds and starts a new player or restarts
 * the existing one. The thread idles until stop clears it, and creating and closing the player
 * happen under the object's own monitor.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable {

	private volatile Thread thread;
	private volatile boolean stopped;
	private Player player;
	
	private static final String sounds[] ={"/res/new_msg.mid", "/res/friend_online.mid"};
	public static final String mimeType[] = { "audio/midi", "audio/midi" };
	public int playNum;
	public int loopCount;
	
	private void createPlayer() {
		try {
			
			player = Manager.createPlayer(getClass().getResourceAsStream(sounds[playNum]), mimeType[playNum]);
			player.setLoopCount(loopCount);
		} catch (Exception e) {
			if (player != null) {
				player.close();
			}
			player = null;
		}
	}
	
	private void startThread() {
        thread = new Thread(this);
		stopped = false;
        thread.start();
	}
	
	public final void play(int num) {
		if (	num >= 0 && 
				num < sounds.length &&
				AccountStore.soundSetting != 0) {
		
			if (num != playNum) {
				stop();
			}
			this.playNum = num;
			// A loop count of 1 plays the tune once.
			loopCount = 1;
			if (thread == null || player == null) { startThread(); }
			else {
				try { player.start(); } catch (Exception e) {}
			}
		}
	}
	
	public final void run() {
		 synchronized (this) {
			 // The thread check skips creating a player if stop has already replaced or cleared
			 // this thread.
			 if (player == null && thread == Thread.currentThread()) {
				 try { createPlayer(); player.realize(); player.start(); } catch (Exception e) {}
			 }
		 }
		 while (!stopped && thread == Thread.currentThread()) {
			try { Thread.sleep(100); } catch (Exception e) {}
		 }
	}
	
	private void stop() {
		try {
			stopped = true;
			thread = null;
			// The pause gives the old run loop time to see the stop flag before the player is
			// closed under the same lock used for creation.
			Thread.sleep(100);
			synchronized (this) {
				if (player != null) {
					player.close();
					player = null;
				}
			}
		} catch (Exception e) {}
	}

}
