/*
 * Callback that receives one flag saying whether playback is on.
 */
package cn.teltebex.wenling.managerData;

public interface PlayInterface {
	public void onPlay(boolean isPlay);
}
