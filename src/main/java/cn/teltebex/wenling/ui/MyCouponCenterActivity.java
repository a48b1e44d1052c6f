/*
 * Shows a menu screen with a back button and two image buttons. One button opens
 * MerchantCouponListActivity and the other opens the ZXing CaptureActivity to scan a code, both
 * through IntentUtil.start_activity.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.IntentUtil;

import com.google.zxing.CaptureActivity;

public class MyCouponCenterActivity extends BaseActivity {
    private ImageView head_left;
    private TextView head_title;
    private ImageView head_right;
    private ImageView img_coupon_list;
    private ImageView img_qr;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon_center);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(){
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        // Only the left header image gets a drawable and a click handler; head_right is looked up
        // and left as the layout defines it.
        head_right = (ImageView) findViewById(R.id.head_right_img);

        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_title.setText("天天抽奖");
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.back_activity(MyCouponCenterActivity.this);
            }
        });

        img_coupon_list  = (ImageView) findViewById(R.id.img_coupon_list);
        img_qr = (ImageView) findViewById(R.id.img_qr);

        // No extras are passed to either screen; each click only names the target activity class.
        img_coupon_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.start_activity(MyCouponCenterActivity.this, MerchantCouponListActivity.class);
            }
        });
        img_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.start_activity(MyCouponCenterActivity.this, CaptureActivity.class);
            }
        });
    }
}
