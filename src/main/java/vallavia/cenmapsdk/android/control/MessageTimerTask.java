/*
 * Timer callback that, on each firing, posts a new Message carrying what and payload to handler,
 * and does nothing while handler is null.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class MessageTimerTask extends TimerTask {
	MessageTimerTask(CNMKMapMgr mapMgr) {
		this.mapMgr = mapMgr;
	}

	@Override
	public void run() {
		Message message = new Message();
		message.what = what;
		message.obj = this.payload;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}

	final CNMKMapMgr mapMgr;
	public int what;
	public int arg;
	public Handler handler=null;
	public Object payload=null;
}
