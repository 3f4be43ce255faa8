package vallavia.cenmapsdk.android.control;

/**
 * Task that clears the engine's hot points and then sends MSG_HOTPOINT_CLEARED through the shared map
 * manager.
 */
class ClearHotPointTask implements Task{

	final CNMKHotPointEngine engine;
	
	ClearHotPointTask(CNMKHotPointEngine engine)
	{
		this.engine=engine;
	}
	
	@Override
	public int run() {
		engine.clearHotPoint();
		CNMKHotPointEngine.mapManager.sendMessage(CNMKManager.MSG_HOTPOINT_CLEARED,CNMKHotPointEngine.mapManager);
		return 0;
	}

}
