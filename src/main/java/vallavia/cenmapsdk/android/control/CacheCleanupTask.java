/*
 * A TimerTask whose run does no work on the timer's thread; it only posts a DtmTitleChecker for
 * its engine to the manager's request helper.
 */
package vallavia.cenmapsdk.android.control;

import java.util.TimerTask;

/**
 * The five-minute traffic refresh: checks the traffic data, which clears the engine's caches and
 * loads the traffic tiles again.
 */
class CacheCleanupTask extends TimerTask {
    final CNMKAnnoteCoreEngine engine;

    CacheCleanupTask(CNMKAnnoteCoreEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        CNMKAnnoteCoreEngine.manager.getRequestHelper().post(new DtmTitleChecker(this.engine));
    }
}
