/*
 * Shows the nearby-deals screen by setting its layout; it has no other behaviour of its own.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;

import cn.teltebex.wenling.R;

public class NearByDealsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearbydeals);
    }
}
