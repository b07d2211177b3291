/*
 * Wraps a RepeatingTimer so that each of its ticks reaches a callback along with a fixed integer
 * tag, which lets one callback tell several timers apart. setRunning starts or stops the wrapped
 * timer, and RepeatTimerGroup switches a list of these timers together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RepeatTimer implements RepeatingTimer.TickListener {
    private RepeatingTimer timer;
    private boolean running;
    private RepeatCallback callback;
    private int interval;
    private int tag;

    public RepeatTimer(RepeatCallback callback, int interval) {
        this(callback, interval, 0);
    }

    public RepeatTimer(RepeatCallback callback, int interval, int tag) {
        this.callback = callback;
        this.interval = interval;
        this.tag = tag;
        this.timer = new RepeatingTimer();
        this.timer.setListener(this);
    }

    /**
     * Acts only when the requested state differs from the current one, so a repeated true does not
     * restart the timer.
     */
    public void setRunning(boolean value) {
        if (value) {
            if (!this.running) {
                this.timer.reset();
                this.running = true;
                this.timer.start(this.interval);
            }
        } else if (this.running) {
            this.running = false;
            this.timer.reset();
        }

    }

    @Override
    public void onTick() {
        // A null callback is allowed, and ticks are then ignored.
        if (callback != null) {
            callback.onTick(this.tag);
        }
    }

    public static interface RepeatCallback {
        public abstract void onTick(int tag);
    }

    /**
     * Timers are switched in the order they were added; duplicates are harmless, since setRunning
     * ignores repeated states.
     */
    public static class RepeatTimerGroup {
        private List<RepeatTimer> timers = new ArrayList<RepeatTimer>();

        public void startAll() {
            Iterator<RepeatTimer> iterator = this.timers.iterator();

            while (iterator.hasNext()) {
                RepeatTimer repeatTimer = iterator.next();
                repeatTimer.setRunning(true);
            }

        }

        public void add(RepeatTimer timer) {
            this.timers.add(timer);
        }

        public void stopAll() {
            Iterator<RepeatTimer> iterator = this.timers.iterator();

            while (iterator.hasNext()) {
                RepeatTimer repeatTimer = iterator.next();
                repeatTimer.setRunning(false);
            }

        }
    }

}
