/*
 * Holds pending tasks in a list guarded by the handler's own lock and runs them on its looper's
 * thread. Tasks are taken from the end of the list, so the most recently added task runs first.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

class TaskQueueHandler extends Handler {
  
  final MsgManager manager;
  
	private ArrayList taskQueue = new ArrayList();
	
	public TaskQueueHandler(MsgManager m, Looper looper) {
		super(looper);
		manager = m;
	}
	
	public Task pollTask() {
		Task t = null;
		synchronized(this) {
			int lastIdx = taskQueue.size() - 1;
			if(lastIdx < 0) {
				return null;
			}
			t = (Task) taskQueue.get(lastIdx);
			taskQueue.remove(lastIdx);
		}
				
		return t;
	}
	
  public void enqueueTask(Task t) {
  	synchronized (this) {
        taskQueue.add(t);
    }
  }	
  
  /**
   * Keeps every MapLoadTask and each DtmTileTask whose tileKey is in keys. Other DtmTileTasks, or
   * all of them when keys is null, are marked unscheduled and dropped; any other task type is
   * always dropped. The index advances only when an entry stays.
   */
  public void cancelTasks(ArrayList keys) {
  	
  	synchronized(this) {
  		for (int i = 0; i < taskQueue.size();) {
			Task t = (Task) taskQueue.get(i);
			if (t instanceof MapLoadTask) {
				++i;
				continue;
			} else if (t instanceof DtmTileTask) {
				DtmTileTask task = (DtmTileTask) t;
				int j = 0;
				if (keys != null) {
					while (j < keys.size() && 
							!task.tileKey.equals(keys.get(j))) {
						++j;
					}
				}
				if (keys == null || j == keys.size()) {
					task.scheduled = false;
					taskQueue.remove(i);
				} else {
					++i;
				}
			} else {
				taskQueue.remove(i);
			}
		}
  	}
  }
  
  public boolean removeTask(Task t){
  	synchronized(this) {
  		for(int i=0;i<taskQueue.size();i++)
  		{
  			Task queued= (Task) taskQueue.get(i);
  			// Matches by identity and removes only the first occurrence.
  			if(queued==t)
  			{
  				taskQueue.remove(i);
  				return true;
  			}
  		}
  	}
  	return false;
  }
  
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		// Each task runs outside the lock, so tasks added in the meantime are picked up by the
		// same loop.
		for (Task t = pollTask(); t != null; t = pollTask()) {
			t.run();
		}
	}
  
}
