package cn.teltebex.wenling.managerData.inter;

/**
 * Interface definition for a callback to be invoked when a refresh is
 * requested;
 * 
 * 
 */
public interface OnRefreshListener {
	/**
	 * Called when pull to refresh view start refreshing;
	 * 
	 */
	public void onRefresh();
}
