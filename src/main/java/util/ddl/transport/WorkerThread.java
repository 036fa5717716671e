package util.ddl.transport;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Class that extends {@link HandlerThread}
 */
@SuppressWarnings("WeakerAccess")
public class WorkerThread extends HandlerThread
{

    /**
     * Constructs a Worker Thread
     *
     * @param name Name of the thread
     */
    public WorkerThread(String name)
    {
        super(name);
    }


    private Handler handler = null;

    private Handler getHandler()
    {
        synchronized (this) {
            if (handler == null) {
                handler = new Handler(getLooper());
            }
            return handler;
        }

    }

    /**
     * Posts a task to this thread's handler.
     *
     * @param runnable the task to run
     */
    public void post(Runnable runnable)
    {
        getHandler().post(runnable);
    }

}
