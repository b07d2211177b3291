/*
 * Counts down whole seconds on top of a RepeatingTimer: each tick reports the duration and seconds
 * left, then onFinish fires once elapsedSec reaches duration. Because startTime survives stop(),
 * calling start again within duration seconds resumes from real elapsed time instead of
 * restarting.
 */
package unnamed;

import android.os.SystemClock;

public class CountdownTimer implements RepeatingTimer.TickListener {
	
	private int duration;
	private long startTime;
	private int elapsedSec;
	private RepeatingTimer timer;
	private CountdownListener listener;
	
	public CountdownTimer(int duration) {
		this.duration = duration;
		this.timer = new RepeatingTimer();
		this.timer.setListener(this);
	}
	
	public void start() {
		long currentTime = SystemClock.elapsedRealtime() / 1000;
		long diff = currentTime - this.startTime;
		
		// Example: with duration 60, a first start at 100 s and a restart at 130 s give elapsedSec
		// 30, so the next tick reports 30 left; a restart in the same second or after 160 s starts
		// fresh.
		if (this.startTime > 0
				&& diff <= this.duration
				&& diff > 0
				) {
			this.elapsedSec = (int) diff;
		} else {
			this.elapsedSec = 0;
			this.startTime = currentTime;
		}
		
		this.timer.start();
	}
	
	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}
	
	public void stop() {
		this.timer.reset();
	}

	@Override
	public void onTick() {
		// Without a listener, ticks are ignored and elapsedSec does not advance.
		if (this.listener != null) {
			if (this.elapsedSec >= this.duration) {
				listener.onFinish();
				this.timer.reset();
			} else {
				listener.onTick(this.duration, this.duration - this.elapsedSec);
				this.elapsedSec++;
			}
		}

	}

	public interface CountdownListener {
		public void onTick(int duration, int secondsLeft);
		public void onFinish();
	}
}
