/*
 * A TextView that shows a clip's length and switches download-and-play on click. Every instance
 * shares one static MediaPlayerTools and the static playingButton, so starting one button first
 * stops whichever button played before. play only binds data, which suits reused list rows, and
 * onPlay redraws the selected state and label. Every end of playback (stop, completion, error or
 * detach) goes through finishPlay.
 */
package cn.teltebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.teltebex.wenling.managerData.FileDownInterFace;
import cn.teltebex.wenling.managerData.PlayInterface;
import cn.teltebex.wenling.managerData.inter.PlayInter;
import cn.teltebex.wenling.util.MediaPlayerTools;
import cn.teltebex.wenling.util.ToastUtil;

/**
 * 列表里的语音按钮：显示时长，点一下下载并播放，再点一下停止。同一时间只放一段。
 */
public class AudioPlayButton extends TextView implements PlayInterface {
	private static MediaPlayerTools mediaPlayerTools = new MediaPlayerTools();
	private static AudioPlayButton playingButton;

	private String audioUrl;
	private String audioSeconds;

	public AudioPlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playingButton == AudioPlayButton.this) {
					stopPlay();
				} else {
					startPlay();
				}
			}
		});
	}

	/** 绑定音频地址和时长（秒），不立即播放 */
	public void play(String audioUrl, String audioSeconds) {
		// A reused row that still owns playback but gets a different URL is stopped. With the same
		// URL it keeps playing and the label stays in the stop form.
		if (playingButton == this && !audioUrl.equals(this.audioUrl)) {
			stopPlay();
		}
		this.audioUrl = audioUrl;
		this.audioSeconds = audioSeconds;
		onPlay(playingButton == this);
	}

	@Override
	public void onPlay(boolean isPlay) {
		setSelected(isPlay);
		setText((isPlay ? "■ " : "▶ ") + audioSeconds + "\"");
	}

	private void startPlay() {
		if (playingButton != null) {
			playingButton.stopPlay();
		}
		playingButton = this;
		onPlay(true);
		mediaPlayerTools.play(getContext(), audioUrl, new FileDownInterFace() {
			@Override
			public void success(String msg) {
			}

			@Override
			public void onFailure(String message) {
				ToastUtil.show(getContext(), message);
				finishPlay();
			}

			@Override
			public void onLoading(long total, long current) {
			}
		}, new PlayInter() {
			@Override
			public void onSucces() {
				finishPlay();
			}

			@Override
			public void onFail() {
				// 出错时播放器已停
				mediaPlayerTools.isPlay = false;
				finishPlay();
			}
		});
	}

	private void stopPlay() {
		if (mediaPlayerTools.isPlay()) {
			mediaPlayerTools.stop();
			mediaPlayerTools.isPlay = false;
		}
		finishPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (playingButton == this) {// 离开页面时停止播放
			stopPlay();
		}
	}

	private void finishPlay() {
		// A late callback from a button that no longer owns playback leaves the new owner in place
		// and only resets its own label.
		if (playingButton == this) {
			playingButton = null;
		}
		onPlay(false);
	}
}
