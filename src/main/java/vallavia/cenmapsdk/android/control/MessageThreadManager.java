/*
 * Runs Tasks on a pool of HandlerThreads. post queues a task in the dispatcher and wakes its
 * thread, which hands the task to an idle TaskWorker. start must run before post or cancel,
 * because start creates the dispatcher.
 */
package vallavia.cenmapsdk.android.control;

import android.os.HandlerThread;

class MessageThreadManager {
    /**
     * The pool size scales with mapScale and is truncated to an int: 1.5 gives 12 workers, 1.3
     * gives 10.
     */
    private static int threadCount = (int) (8.0f * CNMKAPImgr.mapScale);
    private HandlerThread[] workerThreads = null;
    TaskWorker[] workers = null;
    private HandlerThread dispatchThread = null;
    private TaskDispatcher dispatcher = null;

    MessageThreadManager() {
        workerThreads = new HandlerThread[threadCount];
        workers = new TaskWorker[threadCount];
    }

    public int start() {
        for (int i = 0; i < threadCount; i++) {
            workerThreads[i] = new HandlerThread("vallavia_msgthread" + i);
            workerThreads[i].start();
            workers[i] = new TaskWorker(this, workerThreads[i].getLooper());
        }
        this.dispatchThread = new HandlerThread("vallavia_msgmgrthread");
        this.dispatchThread.start();
        this.dispatcher = new TaskDispatcher(this, this.dispatchThread.getLooper());
        return 0;
    }

    public boolean cancel(Task t) {
        return this.dispatcher.cancel(t);
    }

    public int stop() {
        try {
            int i;
            for (i = 0; i < threadCount; i++) {
                this.workerThreads[i].quit();
                this.workerThreads[i] = null;
            }
            this.dispatchThread.quit();
            this.dispatchThread = null;
            return 0;
        } catch (Exception e) {
        }
        return 0;
    }

    public void post(Task t) {
        this.dispatcher.enqueue(t);
        // The empty message only wakes the dispatcher thread; its handleMessage then drains the
        // whole queue.
        this.dispatcher.obtainMessage().sendToTarget();
    }

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    /**
     * Returns the lowest index whose worker is not busy, or -1 when every worker is busy.
     */
    protected int findIdleWorker() {
        int i = 0;
        while (i < threadCount && this.workers[i].isBusy()) {
            i++;
        }
        if (i == threadCount) {
            return -1;
        }
        return i;
    }
}
