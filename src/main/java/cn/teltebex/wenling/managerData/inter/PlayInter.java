/*
 * Callback pair reporting whether an operation succeeded or failed.
 */
package cn.teltebex.wenling.managerData.inter;

public interface PlayInter {
	public abstract void onSucces();
	public abstract void onFail();
}
