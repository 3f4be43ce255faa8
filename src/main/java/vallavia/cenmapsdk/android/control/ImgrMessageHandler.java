/*
 * Routes each message to CNMKAPImgr, then to its search manager, then to its location manager,
 * stopping at the first that handles it.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Handler;
import android.os.Message;

class ImgrMessageHandler extends Handler {

	final CNMKAPImgr imgr;
	
	ImgrMessageHandler(CNMKAPImgr cnmkapImgr) {
		imgr = cnmkapImgr;
	}

	@Override
	public void handleMessage(Message msg) {
		boolean isHandle = imgr.handleMessage(msg);
		isHandle = isHandle ? isHandle : imgr.searchMgr.handleMessage(msg);
		
		if (!isHandle)
			imgr.locationMgr.handleMessage(msg);
	}

}
