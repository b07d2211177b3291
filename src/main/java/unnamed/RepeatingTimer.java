/*
 * Calls a TickListener at a fixed rate on the thread that created the object. A daemon Timer
 * thread runs a TimerTask that only sends an empty message, and the Handler turns that message
 * into onTick. Each schedule call tears down the previous Timer and task before building new ones.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class RepeatingTimer
{
    private Timer timer;
    private TimerTask timerTask;
    private TickListener listener;

    public void start()
    {
        // Uses a default period of one second with no initial delay.
        start(1);
    }

    public void start(long seconds)
    {
        schedule(0, seconds);
    }

    public void schedule(long delaySeconds, long periodSeconds)
    {
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are rebuilt on every
        // call. For example, schedule(2, 5) ticks first after 2000 ms and then every 5000 ms.
        cancelTimer();
        createTimer();
        timer.scheduleAtFixedRate(timerTask, delaySeconds * 1000, periodSeconds * 1000);
    }

    public void setListener(TickListener listener)
    {
        this.listener = listener;
    }

    protected void createTimer()
    {
        timer = new Timer(true);
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                handler.sendEmptyMessage(0);
            }
        };
    }

    // delivers ticks on the thread that created this object
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (listener != null)
            {
                listener.onTick();
            }
        }
    };

    public interface TickListener
    {
        public void onTick();
    }

    public void reset()
    {
        cancelTimer();
    }

    protected void cancelTimer()
    {
        if (timerTask != null)
        {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
