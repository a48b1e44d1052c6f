/*
 * Shows a shop screen built on a PinnedHeaderListView: one inflated top layout is added as a list
 * header, and a sectioned adapter supplies the rows. initView wires everything once from onCreate,
 * after setContentView, because every findViewById call needs the inflated layout. MyAdapter
 * reports one section holding one item, so the list shows the header layout, one pinned section
 * header and one detail row. Clicks on a section header or a row arrive through the list's
 * item-click listener. That listener reaches into the clicked view for its getCoupon text and
 * gives it a handler that shows a toast.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.ToastUtil;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;
import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class CouponDetailActivity extends BaseActivity {

    private String TAG = "" + String.valueOf(getClass());
    //head view
    private ImageView head_left, head_right;
    private TextView head_title;

    private PinnedHeaderListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupondetail);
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
                IntentUtil.back_activity(CouponDetailActivity.this);
            }
        });


        listView = (PinnedHeaderListView) findViewById(R.id.listview);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.listitem_coupon_detail_top, null);
        // The header is added before setAdapter because older Android ListView releases throw if a
        // header is added after an adapter is set.
        listView.addHeaderView(view);

        MyAdapter adapter = new MyAdapter();
        listView.setAdapter(adapter);



        // The getCoupon handler is only set when a click arrives here, so tapping that text shows
        // its own toast only after its header or row has been clicked once.
        listView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {
            @Override
            public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {
                ToastUtil.show(getApplicationContext(), "2");

                // The lookup returns null when the clicked view's layout has no view with that id,
                // which is why both branches are handled.
                TextView getCouponTextView= (TextView) view.findViewById(R.id.getCoupon);
                if(getCouponTextView!=null){
                    log("not null 2");
                    getCouponTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ToastUtil.show(getApplication(), "ssss getCouponTextView");
                        }
                    });

                }else{
                    log("null 2");
                }
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                ToastUtil.show(getApplicationContext(), "1");
                TextView getCouponTextView= (TextView) view.findViewById(R.id.getCoupon);
                if(getCouponTextView!=null){
                    log("not null 1");
                    getCouponTextView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ToastUtil.show(getApplication(), "ssss getCouponTextView");
                        }
                    });

                }else{
                    log("null 1");
                }
            }
        });
    }


    private void log(String... strs) {
    }

    private class MyAdapter extends SectionedBaseAdapter {
        /**
         * Built once per adapter from the application context and reused for every row and header.
         */
        LayoutInflater mInflater=LayoutInflater.from(getApplicationContext());
        @Override
        public Object getItem(int section, int position) {
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            // One section with one row, so section 0 at position 0 is the only item the list asks
            // for.
            return 1;
        }

        @Override
        public int getCountForSection(int section) {
            return 1;
        }


        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
                // Each call inflates a new row and does not reuse convertView.
                convertView = mInflater.inflate(R.layout.listitem_coupon_detail_section_detail, null);

            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View view, ViewGroup viewGroup) {
            // The header is also inflated fresh on every call, ignoring the view passed in.
            view = mInflater.inflate(R.layout.listitem_coupon_detail_section_top, null);
            TextView getCouponTextView=(TextView) view.findViewById(R.id.getCoupon);
            return view;
        }
    }
}
