/*
 * Lists coupons page by page, either for the merchant id passed in the intent or, when none is
 * given, through a request that takes only a page. Every load goes through getItems, which starts
 * a MyAsynTask for a page number. onResume and pull-to-refresh ask for page 1, and reaching the
 * last row asks for the next page. The fields list, mPage and isLoadingNextPage tie these
 * together: the task replaces or extends list according to mPage, and the adapter reads list on
 * every call. isLoadingNextPage keeps both gesture triggers from starting a second task while one
 * is running.
 */
package cn.teltebex.wenling.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.info.MerchantsList;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个商家优惠券
 */
public class MerchantCouponListActivity extends BaseActivity {
    private ImageView head_left, head_right;
    private TextView head_title;
    private PullToRefreshListView listView;
    String merchant_id;
    MyAdapter adapter;
    private DisplayImageOptions options;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Replaced by page 1 results and extended by later pages; the adapter always reads this field,
     * so a replacement shows after notifyDataSetChanged.
     */
    List<MerchantsList> list = new ArrayList<MerchantsList>();
    /**
     * 1-based number of the last page requested; onPostExecute reads it to choose between
     * replacing and appending.
     */
    int mPage = 1;
    /**
     * True from a task's onPreExecute until its onPostExecute.
     */
    boolean isLoadingNextPage = false;

    private String TAG = "" + String.valueOf(this.getClass());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchamt_coupon_list);
        merchant_id = getIntent().getStringExtra("merchant_id");
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading_fail)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        initView();
        adapter = new MyAdapter();
        // The adapter is attached before the first load, so the list starts out empty.
        listView.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        mPage = 1;// 回到本页时重新加载第一页，不再把当前页重复加到列表
        getItems(mPage);

    }

    private void getItems(int page) {
        // Offline, only a toast is shown and mPage keeps whatever value the caller set.
        if (OtherUtil.is3gWifi(this)) {
            // The page number is sent as a string, the task's parameter type.
            new MyAsynTask().execute(page + "");
        } else {
            ToastUtil.show(this, R.string.net_no);
        }
    }

    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        head_title.setText("商家列表");
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(MerchantCouponListActivity.this);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(MerchantCouponListActivity.this, CouponDetailInfoActivity.class);
                // The click position is shifted down by one before indexing list, so position 1
                // opens list.get(0), whose delivery_id is passed as coupon_id.
                intent.putExtra("coupon_id", list.get(i - 1).delivery_id);
                IntentUtil.start_activity(MerchantCouponListActivity.this, intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("顶部刷新" + isLoadingNextPage + "  " + mPage);
                // Ignored while a task runs. mPage is set before the request so onPostExecute
                // treats the reply as page 1.
                if (!isLoadingNextPage) {
                    mPage = 1;
                    getItems(mPage);
                }
            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                log("下一页" + isLoadingNextPage + "  " + mPage);
                // Example: with page 2 shown, the last row becoming visible raises mPage to 3 and
                // requests page 3; further triggers are ignored until that task finishes.
                if (!isLoadingNextPage) {
                    mPage++;
                    getItems(mPage);
                }
            }
        });
    }


    private class MyAsynTask extends AsyncTask<String, String, String> {
        Dialog loadingDialog;

        @Override
        protected String doInBackground(String... strings) {
            String page = strings[0];
            String result;
            // A null or empty merchant_id selects the request that sends only the page; otherwise
            // the merchant id is sent with the page.
            if (TextUtils.isEmpty(merchant_id))
                result = YouLe.getMyMerchantCouponDetailByID(getApplicationContext(), page);
            else
                result = YouLe.getMerchantCouponListDetailByID(getApplicationContext(), merchant_id, page);

            log(">>>" + result);
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts, so both list triggers are
            // blocked from this point on.
            isLoadingNextPage = true;
            loadingDialog = LoadingDialog.show(MerchantCouponListActivity.this);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            loadingDialog.dismiss();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Cleared, and the refresh header closed, for every reply including null, so the list
            // can be pulled or paged again.
            isLoadingNextPage = false;
            listView.onRefreshComplete();
            loadingDialog.dismiss();
            if (s != null) {
                // Only "999"-prefixed replies are parsed. The rest is an object whose "coupons"
                // value holds an array of MerchantsList.
                if (s.startsWith("999")) {
                    s = s.substring(3);
                    JSONObject jsonObject = JSONObject.parseObject(s);
                    s = jsonObject.getString("coupons");
                    List<MerchantsList> merchantsLists = JSONObject.parseArray(s, MerchantsList.class);
                    log(String.valueOf(merchantsLists));
                    // For page 1, a non-empty reply replaces list; an empty or null one keeps the
                    // previous rows.
                    if (mPage == 1) {
                        if (null == merchantsLists || merchantsLists.size() <= 0) {

                        } else
                            list = merchantsLists;
                        notifyDataChange();
                    } else {
                        // An empty later page steps mPage back: a request for page 3 that returns
                        // nothing resets it to 2, so the next last-row trigger asks for page 3
                        // again.
                        if (null == merchantsLists || merchantsLists.size() == 0) {

                            mPage--;
                        } else {
                            if (null == merchantsLists || merchantsLists.size() <= 0) {

                            } else
                                list.addAll(merchantsLists);
                            notifyDataChange();
                        }
                    }
                    log(s);
                }
            }
        }


        private void notifyDataChange() {
            adapter.notifyDataSetChanged();
        }

    }

    ;

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter() {
            mInflater = LayoutInflater.from(MerchantCouponListActivity.this);
        }

        @Override
        public int getCount() {
            // Counts whatever object the list field holds at the moment, so replacing list needs
            // no adapter change.
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // The click handler reads list directly, so this adapter's item and id values go
            // unused there.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated and its holder stored as the tag; a recycled row reuses the
            // holder from its tag.
            if (view == null) {
                view = mInflater.inflate(R.layout.listitem_merchant_coupon_list, null);
                holder = new ViewHolder(view);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            MerchantsList item = list.get(i);
            holder.text_title.setText(item.name);
            holder.text_used.setText("使用:" + item.used);
            holder.text_gotten.setText("领取:" + item.gotten);
            holder.text_total.setText("总数:" + item.remains);
            // An empty image_url skips the loader and leaves img_left as it was.
            if (!TextUtils.isEmpty(item.image_url))
                imageLoader.displayImage(item.image_url, holder.img_left, options);
            return view;
        }

    }

    /**
     * Caches the five child views of one row so recycled rows skip repeated findViewById lookups.
     */
    class ViewHolder {
        public ImageView img_left;
        public TextView text_title, text_used, text_gotten, text_total;

        public ViewHolder(View view) {
            img_left = (ImageView) view.findViewById(R.id.img_left);
            text_title = (TextView) view.findViewById(R.id.text_title);
            text_used = (TextView) view.findViewById(R.id.text_used);
            text_gotten = (TextView) view.findViewById(R.id.text_gotten);
            text_total = (TextView) view.findViewById(R.id.text_total);

        }
    }


    /**
     * Discards every message, so the log calls in this class produce no output.
     */
    private void log(String... mes) {
    }
}
