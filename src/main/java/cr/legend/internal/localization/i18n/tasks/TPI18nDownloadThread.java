package cr.legend.internal.localization.i18n.tasks;

import android.util.Log;

import cr.legend.internal.localization.i18n.globals.TPI18nGlobals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One background thread that runs the enqueued download tasks in order. After each task it tells
 * the listener, which compares the queued and completed counts and calls requestStop once every
 * task is done.
 */
public class TPI18nDownloadThread extends Thread {

    /**
     * Queued by requestStop; the thread ends when it reaches this marker, after the tasks queued
     * before it.
     */
    private static final Runnable STOP = new Runnable() {
        @Override
        public void run() {
        }
    };

    private final BlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
    private final TPI18nDownloadThreadListener mListener;

    private int mTotalQueued = 0;
    private int mTotalCompleted = 0;

    public TPI18nDownloadThread(TPI18nDownloadThreadListener listener) {
        super("TPI18nDownloadThread");
        mListener = listener;
    }

    @Override
    public void run() {
        try {
            while (true) {
                Runnable task = mQueue.take();
                // Compared by identity, so only this marker object ends the loop. Its empty run()
                // is never called.
                if (task == STOP) {
                    break;
                }
                task.run();
                synchronized (this) {
                    mTotalCompleted++;
                }
                // The completed count is raised first, so the listener sees this task as done when
                // it compares the totals.
                mListener.handleDownloadThreadUpdate();
            }
        } catch (InterruptedException e) {
            // Only take() can be interrupted here. An interrupt ends the thread and leaves any
            // tasks still queued unrun.
            Log.e(TPI18nGlobals.TAG, "TPI18nDownloadThread interrupted", e);
        }
        Log.i(TPI18nGlobals.TAG, "TPI18nDownloadThread stopped");
    }

    /**
     * Tasks may be enqueued before or after start(); they run in the order given.
     */
    public synchronized void enqueue(TPI18nDownloadTask task) {
        // Both steps run under the same lock that guards mTotalCompleted. Through the getters,
        // completed can therefore never exceed queued.
        mTotalQueued++;
        mQueue.add(task);
    }

    public synchronized int getTotalQueued() {
        return mTotalQueued;
    }

    public synchronized int getTotalCompleted() {
        return mTotalCompleted;
    }

    /**
     * Lets the tasks already queued finish, then ends the thread. Calling it more than once is
     * harmless.
     */
    public void requestStop() {
        // The marker is not counted in mTotalQueued, so the listener's comparison ignores it.
        // Tasks enqueued after it are never run.
        mQueue.add(STOP);
    }

    public interface TPI18nDownloadThreadListener {
        /**
         * Called on the download thread after each task completes.
         */
        void handleDownloadThreadUpdate();
    }
}
