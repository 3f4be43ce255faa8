/*
 * A Handler on the dispatch thread. It keeps pending Tasks in a list guarded by its own lock and
 * assigns them to the owner's idle TaskWorkers.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

class TaskDispatcher extends Handler {
    final MessageThreadManager owner;
    private ArrayList<Task> pending;

    public TaskDispatcher(MessageThreadManager mgr, Looper looper) {
        super(looper);
        this.pending = new ArrayList();
        this.owner = mgr;
    }

    /**
     * Takes tasks from the end of the list, so they are handed out newest first: after A, B and C
     * are queued, C runs first.
     */
    public Task pollTask() {
        Task task;
        synchronized (this) {
            int last = this.pending.size() - 1;
            if (last < 0) {
                task = null;
            } else {
                task = this.pending.get(last);
                this.pending.remove(last);
            }
        }
        return task;
    }

    public void enqueue(Task task) {
        synchronized (this) {
            this.pending.add(task);
        }
    }

    public int pendingCount() {
        int size;
        synchronized (this) {
            size = this.pending.size();
        }
        return size;
    }

    /**
     * Removes only the first entry that is the same object; a task already handed to a worker is
     * not stopped.
     */
    public boolean cancel(Task t) {
        synchronized (this) {
            int i = 0;
            while (i < this.pending.size()) {
                if (this.pending.get(i) == t) {
                    this.pending.remove(i);
                    return true;
                }
                i++;
            }
            return false;
        }
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // While every worker is busy, this loop keeps calling findIdleWorker without waiting.
        // markBusy comes before the message, so the next pass does not choose the same worker.
        while (pendingCount() != 0) {
            int idle = this.owner.findIdleWorker();
            if (idle != -1) {
                Task currentTask = pollTask();
                if (currentTask == null) {
                    return;
                }
                TaskWorker w = this.owner.workers[idle];
                w.markBusy();
                w.setTask(currentTask);
                w.obtainMessage().sendToTarget();
            }
        }
    }
}
