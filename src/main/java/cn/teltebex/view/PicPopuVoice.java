/*
 * Base menu relabeled for a recorded clip, with all three buttons labeled and the third made
 * visible.
 */
package cn.teltebex.view;

import android.content.Context;
import android.view.View;

/**
 * 已录语音的菜单：重新录音、播放、删除录音
 */
public class PicPopuVoice extends PicPopu {

	public PicPopuVoice(Context context, View.OnClickListener itemsOnClick) {
		super(context, itemsOnClick);
		btn_first.setText("重新录音");
		btn_second.setText("播放录音");
		btn_third.setText("删除录音");
		btn_third.setVisibility(View.VISIBLE);
	}

}
