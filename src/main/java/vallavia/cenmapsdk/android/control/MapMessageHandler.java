/*
 * Runs timer messages on the handler's thread: what 1 advances the scroll animator, what 2 calls
 * updateQuery, and other codes are ignored.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Handler;
import android.os.Message;

class MapMessageHandler extends Handler {
	MapMessageHandler(CNMKMapMgr mapMgr) {
		super();
		this.mapMgr = mapMgr;
	}

	private void handleAnimation(Message message) {
		MapScrollAnimator animator = (MapScrollAnimator) message.obj;
		// A message carrying an animator that has since been replaced cancels timer 1 instead of
		// stepping.
		if (mapMgr.animator == animator) {
			mapMgr.animator.step();
		} else {
			mapMgr.cancelTimer(1);
		}
	}

	private void handleRefresh(Message message) {
		mapMgr.updateQuery();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			handleAnimation(message);
			break;
		case 2:
			handleRefresh(message);
			break;
		}
	}

	final CNMKMapMgr mapMgr;
}
