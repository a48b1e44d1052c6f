/*
 * Shows the members of one forum, whose id arrives in the "forum_id" extra, in a paged
 * pull-to-refresh list. A pull from the top reloads page 1, and reaching the last row asks for the
 * next page. The isLoadingNextPage flag keeps these from overlapping. MyTask parses each reply,
 * replaces the list for page 1, appends later pages and steps mPage back on an empty page. Tapping
 * a row opens MyInfoActivity for the signed-in user's own entry and UserSpaceActivity, with
 * username and user_id, for anyone else.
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
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.info.CarMembers;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LoadingDialog;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CarMemberListActivity extends BaseActivity {
    private TextView head_title;
    private ImageView head_left;
    private ImageView head_right;


    /**
     * Adapter data. Page 1 replaces this list and later pages are appended to it.
     */
    List<CarMembers> list = new ArrayList<CarMembers>();

    MyAdapter adapter;

    //加载中
    public boolean isLoadingNextPage = false;
    /**
     * Page of the latest request. A top pull resets it to 1, reaching the last row raises it, and
     * an empty later page lowers it again.
     */
    private int mPage = 1;
    private PullToRefreshListView listView;
    Dialog dialog;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsHead;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Forum id taken from the launching intent and sent with every member request.
     */
    String formId;

    /**
     * Stays true until the first task completes, so the loading dialog appears only for the first
     * load.
     */
    boolean isFirst = true;
    private String TAG = "CarMemberListActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_member_list);
        formId = getIntent().getStringExtra("forum_id");

        // Avatar options: one placeholder covers loading, empty URI and failure, and images are
        // cached in memory and on disk and drawn through RoundedBitmapDisplayer2.
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        R.drawable.img_people_head)
                .showImageForEmptyUri(
                        R.drawable.img_people_head).showImageOnFail(

                        R.drawable.img_people_head).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer2())
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        R.drawable.img_people_head)
                .showImageForEmptyUri(
                        R.drawable.img_people_head).showImageOnFail(

                        R.drawable.img_people_head).cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        log(">>>>>>>" + formId);
        initView();
    }


    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_title.setText("会员列表");

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));

        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A pull from the top always restarts at page 1 unless a load is already running.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("顶部刷新" + isLoadingNextPage + "  " + mPage);
                if (!isLoadingNextPage) {
                    mPage = 1;
                    getItem(mPage);
                }
            }
        });

        // Reaching the last row requests the following page, so mPage goes from 2 to 3, for
        // example.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                log("下一页" + isLoadingNextPage + "  " + mPage);
                if (!isLoadingNextPage) {
                    mPage++;
                    getItem(mPage);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header row takes position 0, so the data index is position
                // minus one.
                CarMembers carMembers = list.get(position - 1);
                // The member's id is compared with the signed-in user's id from Utility.mSession
                // to decide which profile screen to open.
                String currenUserId = Utility.mSession.getUserId();
                if (currenUserId.equals(carMembers.user_id)) {
                    IntentUtil.start_activity(CarMemberListActivity.this, MyInfoActivity.class);
                } else {
                    Intent intent = new Intent(CarMemberListActivity.this, UserSpaceActivity.class);
                    intent.putExtra("username", carMembers.username);
                    intent.putExtra("user_id", carMembers.user_id);
                    IntentUtil.start_activity(CarMemberListActivity.this, intent);
                }
            }
        });
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // The first request is made only after the adapter is attached, so its result has an
        // adapter to notify.
        getItem(mPage);
    }

    private void getItem(int page) {
        // When offline, a toast is shown and the refresh indicator is stopped instead of starting
        // a task.
        if (OtherUtil.is3gWifi(CarMemberListActivity.this)) {
            new MyTask().execute(page);
        } else {
            ToastUtil.show(this, R.string.net_no);
            listView.onRefreshComplete();
        }
    }

    private class MyTask extends AsyncTask<Integer, Void, List<CarMembers>> {

        @Override
        protected List<CarMembers> doInBackground(Integer... params) {
            int page = params[0];
            List<CarMembers> car_members = null;
            List<CarMembers> car_members_status = null;
            String result = YouLe.getCarMember(getApplicationContext(), formId, page);
            // A reply starting with "999" is a success. The prefix is removed, and the "members"
            // array of the remaining JSON object is parsed into CarMembers.
            if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")) {
                try {
                    JSONObject jsonObject = new JSONObject(result.substring(3));
                    String members = jsonObject.getString("members");
                    car_members = JSONArray.parseArray(members, CarMembers.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                car_members_status = new ArrayList<CarMembers>();
                if (car_members != null) {
                    for (CarMembers carMembers : car_members) {
                        if (carMembers.status.equals("1")) {
                            car_members_status.add(carMembers);
                        }
                    }
                }
            }
            // Returns the parsed list, or null when the reply is empty or does not start with
            // "999".
            return car_members;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created only while isFirst is true.
            if (isFirst)
                dialog = LoadingDialog.show(CarMemberListActivity.this);
            isLoadingNextPage = true;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dialog.dismiss();
            isLoadingNextPage = false;
        }

        @Override
        protected void onPostExecute(List<CarMembers> car_members) {
            super.onPostExecute(car_members);
            isLoadingNextPage = false;
            isFirst = false;
            dialog.dismiss();
            listView.onRefreshComplete();
            // A null result changes nothing. Page 1 replaces the list, and a later page is
            // appended.
            if (car_members != null) {
                if (mPage == 1) {
                    list = car_members;
                    notifyDataChange();
                } else {
                    // An empty later page steps mPage back, so the next scroll to the bottom asks
                    // for that page again; for example, an empty page 3 returns mPage to 2.
                    if (car_members.size() == 0) {
                        mPage--;
                        return;
                    }
                    list.addAll(car_members);
                    notifyDataChange();
                }
            }
        }
    }

    /**
     * Stops the spinner and redraws the rows after the list changes.
     */
    private void notifyDataChange() {
        log(list.toString());
        //刷新当前
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }

    /**
     * Every method reads the current list field, so replacing the field and then notifying is
     * enough to show the new page.
     */
    private class MyAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater.from(CarMemberListActivity.this);

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.size();
        }

        @Override
        public long getItemId(int position) {
            return list.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and recycled, with their child views kept in a ViewHolder
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_car_member, null);
                viewHolder = new ViewHolder();
                viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_head);
                viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
                viewHolder.text_Identity = (TextView) convertView.findViewById(R.id.text_Identity);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CarMembers car = list.get(position);
            //会员名称
            viewHolder.text_name.setText(car.username);
            if (!TextUtils.isEmpty(car.role)) {
                viewHolder.text_Identity.setText(car.role);
            }
            //会员头像
            if (!TextUtils.isEmpty(car.avatar_url)) {
                imageLoader.displayImage(car.avatar_url, viewHolder.img_head, optionsHead);
            }
            return convertView;
        }
    }

    static class ViewHolder {
        public ImageView img_head;
        public TextView text_name;
        public TextView text_Identity;
    }

    private void log(String... s) {
    }

}
