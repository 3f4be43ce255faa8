/*
 * A TimerTask that, each time it fires, posts a ClearHotPointTask for its engine to the map
 * manager's request helper instead of clearing on the timer's thread.
 */
package vallavia.cenmapsdk.android.control;

import java.util.TimerTask;

/**
 * The hourly hot-point refresh: clears the engine's hot points, which then load again.
 */
class HotPointTimerTask extends TimerTask {
    final CNMKHotPointEngine engine;

    HotPointTimerTask(CNMKHotPointEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        CNMKHotPointEngine.mapManager.getRequestHelper().post(new ClearHotPointTask(this.engine));
    }
}
