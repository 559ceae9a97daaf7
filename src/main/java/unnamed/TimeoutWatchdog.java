package unnamed;

/**
 * Background thread that checks for inactivity every 50 seconds. The first idle period sends a
 * ping, and a second idle period marks it expired and reports the connection stale.
 */
public final class TimeoutWatchdog extends Thread
{
    private volatile boolean stopped;          //if thread is stopped
    public volatile boolean expired;          //set after the second timeout, reset in touch
    public volatile boolean warned;           //set when first warning is sent, reset in touch
    private volatile long lastActivity;
    private MsnClient callback;

    public TimeoutWatchdog(MsnClient callback) {
        super();
        this.callback = callback;
        this.expired = false;
        this.stopped = false;
    }

    public final void resetAndStart() {
        this.touch();
        start();
    }

    public final void requestStop() {
        this.warned = false;
        this.stopped = true;
        this.expired = false;
    }

    /**
     * Resets the watchdog, reporting the connection back if it had expired.
     */
    public final void touch() {
        this.warned = false;
        this.lastActivity = System.currentTimeMillis();
        if (this.expired) {
            this.expired = false; // the redraw on reconnect offers the contact commands again
            this.callback.notifyConnectionBack();
        }
        this.expired = false;
    }

    public final void run() {
        int timeout = 50000;
        long currentTime;
        int seconds = 0;

        while (!this.stopped) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // Checks are made only every 50 one-second sleeps, so detection can lag the real
            // timeout by up to another 50 seconds.
            if (++seconds * 1000 < timeout) {
                continue;
            }
            seconds = 0;
            currentTime = System.currentTimeMillis();
            //first timeout sends a warning, the next one marks the watchdog expired
            if (currentTime - this.lastActivity < timeout) {
                continue;
            }
            if (!this.warned) {
                this.warned = true;
                // Pushing lastActivity forward gives a full further timeout before the expired
                // stage.
                this.lastActivity = currentTime;
                if (!this.stopped) {
                    this.callback.sendPing();
                }
                continue;
            }
            if (!this.expired) {
                this.warned = false;
                this.lastActivity = System.currentTimeMillis();
                this.expired = true;
                this.callback.notifyConnectionStale();
            }
        }
    }
}
