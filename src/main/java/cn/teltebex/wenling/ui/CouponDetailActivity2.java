/*
 * Keeps a copy of the buy bar pinned to the top of a scrolling shop page, so the copy follows the
 * scroll once the offset passes the real bar's position. The scroll view reports each scroll to
 * onScoll through its listener. A global layout listener also calls onScoll after every layout
 * pass, using the current offset.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltebex.view.SectionScrollView;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.IntentUtil;

public class CouponDetailActivity2 extends BaseActivity implements SectionScrollView.OnScrollListener {
    private String TAG = "" + String.valueOf(getClass());
    //head view
    private ImageView head_left, head_right;
    private TextView head_title;

    LinearLayout  lay_buy_top;
    SectionScrollView myscollview;
    LinearLayout lay_buy;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_shop);
        initView();
    }

    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        head_title.setText("店铺");
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(CouponDetailActivity2.this);
            }
        });

        myscollview=(SectionScrollView)findViewById(R.id.myscollview);
        lay_buy=(LinearLayout)findViewById(R.id.buy_layout);

        lay_buy_top=(LinearLayout)findViewById(R.id.top_buy_layout);


        myscollview.setOnScrollListener(this);

        findViewById(R.id.lay_root).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A layout pass puts lay_buy_top back where its parent places it, undoing the
                // manual layout call, so the pinned position is reapplied here.
                onScoll(myscollview.getScrollY());

            }
        });
    }


    public void onScoll(int scrollY) {

        // The copy never sits above the real bar; with the bar's top at 300 px, scrollY 100 gives
        // 300 and scrollY 500 gives 500, so the copy tracks the visible top.
        int mLay_ParentTop=Math.max(scrollY,lay_buy.getTop());
        log("onScoll "+scrollY +"  " +lay_buy.getTop() );
        // Width stays the copy's own, while height comes from the real bar so both cover the same
        // band.
        lay_buy_top.layout(0, mLay_ParentTop, lay_buy_top.getWidth(), mLay_ParentTop + lay_buy.getHeight());
    }

    private void log(String... strs) {
    }

}
