/*
 * Runs queued tasks on its own HandlerThread through a TaskQueueHandler. start must run before
 * addTask, cancelTasks or removeTask, because it creates the handler they call. stop quits the
 * thread's looper.
 */
package vallavia.cenmapsdk.android.control;

import android.os.HandlerThread;

import vallavia.cenmapsdk.android.map.CNMKMapView;

import java.util.ArrayList;

class MsgManager {

  CNMKMapView mapView; 
  private HandlerThread thread = null;
  private TaskQueueHandler handler = null;
	
	MsgManager(CNMKMapView mv) {
		mapView = mv;
	}
	
	public int start() {
		
		thread = new HandlerThread("vallavia_msgmgrthread");
		thread.start();
		
		handler = new TaskQueueHandler(this, thread.getLooper());
		
		return 0;
	}

	public void cancelTasks(ArrayList keys) {
		handler.cancelTasks(keys);
	}

	public boolean removeTask(Task t)
	{
		return handler.removeTask(t);	
	}
	
	public int stop() {
		try {
			thread.quit();
			thread = null;
		} catch (Exception e) {
		}
		
		return 0;
	}

	public int pause() {
		//not yet
		return 0;
	}

	public int resume() {
		//not yet
		return 0;
	}
	
	public void addTask(Task t) {
		handler.enqueueTask(t);
		// The empty message wakes the handler, which drains the whole queue, so later messages may
		// find the queue already empty.
		handler.obtainMessage().sendToTarget();
	}

}
