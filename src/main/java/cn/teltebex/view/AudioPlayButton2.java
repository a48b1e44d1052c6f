/*
 * Subclass of AudioPlayButton that adds no behavior and offers only the constructor used when
 * inflating from XML.
 */
package cn.teltebex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 语音按钮（新页面用），同 AudioPlayButton
 */
public class AudioPlayButton2 extends AudioPlayButton {

	public AudioPlayButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
