package cn.teltebex.wenling.managerData.inter;

/**
 * Interface definition for a callback to be invoked when last item visible;
 * 
 * 
 */
public interface OnLastItemVisibleListener {
	/**
	 * Called when scroll to last item;
	 */
	public void onLastItemVisible();
}
