/*
 * Stand-in for ZXing's Barcode Scanner CaptureActivity (com.google.zxing), a camera QR scanner that no
 * registry serves: no camera can be had here, so it shows an empty screen.
 */
package com.google.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new View(this));
	}
}
