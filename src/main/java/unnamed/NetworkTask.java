/*
 * Runs one request off the main thread and hands its result back on the main thread. execute()
 * claims a slot for the request type in the shared TaskManager under the manager's lock, then
 * passes the task to the manager's pool. run() sets the per-thread session captured at
 * construction, calls the subclass's request(), and in its finally block clears the session and
 * releases the slot. Only then does it post the result to the listener. If request() throws, the
 * slot is still released, but nothing is posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.renvevan.stock.mode.BaseRes;

/**
 * One request: request() runs on a TaskManager pool and its result reaches the listener on the
 * main thread, with the type and request code it was started with.
 */
public abstract class NetworkTask implements Runnable {

    public interface ResponseListener {
        void onResult(RequestType requestType, BaseRes response, int requestCode);
    }

    /**
     * Built once on the main looper, so every onResult runs on the UI thread, whichever pool
     * thread ran the task.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final RequestType requestType;
    private final ResponseListener listener;
    private final int requestCode;
    private final boolean priority;
    /** The session when the request was made: a logout right after it doesn't take it away. */
    private final String sessionId = com.renvevan.stock.App.getAppStore().getSessionId();

    public NetworkTask(RequestType requestType, ResponseListener listener, int requestCode, boolean priority) {
        this.requestType = requestType;
        this.listener = listener;
        this.requestCode = requestCode;
        this.priority = priority;
    }

    protected abstract BaseRes request();

    /** Queues the task; a normal task whose type is already queued is dropped. */
    public void execute() {
        TaskManager manager = TaskManager.getInstance();
        // The check and the add share one lock on the manager, so two threads can't both pass
        // canAddTask for the same type before either adds it.
        synchronized (manager) {
            if (!manager.canAddTask(requestType, priority)) {
                return;
            }
            manager.addTask(requestType, priority);
        }
        // Runs outside the lock; the slot is already taken, so a duplicate that arrives now is
        // refused.
        manager.execute(this, priority);
    }

    @Override
    public void run() {
        BaseRes response = null;
        // requestSession is per thread, so the pool thread sets it before request() and removes it
        // after; otherwise a later task on the same thread would inherit this session.
        NetworkManager.requestSession.set(sessionId);
        try {
            response = request();
        } finally {
            NetworkManager.requestSession.remove();
            TaskManager manager = TaskManager.getInstance();
            synchronized (manager) {
                // Releasing in finally lets the type be queued again even when request() throws.
                manager.removeTask(requestType, priority);
            }
        }
        // A final copy, so the anonymous Runnable can capture it.
        final BaseRes result = response;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(requestType, result, requestCode);
            }
        });
    }
}
