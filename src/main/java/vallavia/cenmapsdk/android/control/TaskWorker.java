/*
 * A Handler for one worker thread. The dispatcher marks the worker busy, sets its task and sends a
 * message; handleMessage runs the task, clears it and marks the worker idle so findIdleWorker can
 * choose it again.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class TaskWorker extends Handler {
    final MessageThreadManager owner;
    private Task task = null;
    private boolean busy = false;

    public TaskWorker(MessageThreadManager owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    public void setTask(Task task) {
        synchronized (this) {
            this.task = task;
        }
    }

    public boolean isBusy() {
        boolean result;
        synchronized (this) {
            result = this.busy;
        }
        return result;
    }

    public void markBusy() {
        synchronized (this) {
            this.busy = true;
        }
    }

    public void markIdle() {
        synchronized (this) {
            this.busy = false;
        }
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.task != null) {
            // If run throws, the lines below are skipped and the worker stays busy.
            this.task.run();
        }
        this.task = null;
        markIdle();
    }
}
