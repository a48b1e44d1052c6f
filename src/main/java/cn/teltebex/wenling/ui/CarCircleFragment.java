/*
 * Shows a pull-to-refresh list of car forums and opens a chosen forum's post list. On start, a
 * background task reads the cached forum list and shows it, and only then is page 1 fetched from
 * the network. Pulling from the top reloads page 1 and pulling from the bottom asks for the next
 * page. A fresh page 1 replaces the list when it differs, and later pages are appended. The shared
 * fields mPage, listCarForm and isLoadingNextPage carry the state between the refresh listener,
 * ForumTask and CarAdapter. Tapping a forum copies every listed forum's membership flag into
 * MyApplication.listCCState and sets GlobalData.forumId before starting CarCircleListActivity2.
 */
package cn.teltebex.wenling.ui;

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

import cn.teltebex.utils.EventStatistics;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.LocalData;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.SharedPref.SharedPref;
import cn.teltebex.wenling.managerData.info.CarFormInfo;
import cn.teltebex.wenling.util.GlobalData;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.LogUtil;
import cn.teltebex.wenling.util.OtherUtil;
import cn.teltebex.wenling.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车友圈的页面
 * 车友圈是所有车圈的列表
 */
public class CarCircleFragment extends BaseFragmet {
    /**
     * Intent extra keys for the forum screen started on tap: the forum name, the forum id and the
     * forum's is_member value.
     */
    public static final String CarCircleName = "CarCircleName";
    public static final String FORUMID = "FORUMID";
    public static final String MEMBER = "member";
    CarAdapter adapter;
    /**
     * Backing list read by CarAdapter on every call. It is replaced outright by cached data or by
     * a changed page 1, and grown in place by later pages.
     */
    List<CarFormInfo> listCarForm = new ArrayList<CarFormInfo>();
    private TextView head_title;
    private ImageView head_left;
    private ImageView head_right;
    private PullToRefreshListView listView;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    /**
     * Page of the latest request. A pull from the end raises it, a pull from the start sets it
     * back to 1, and an empty later page steps it back down.
     */
    int mPage = 1;
    /**
     * Set in ForumTask.onPreExecute and cleared when the task finishes or is cancelled; refresh
     * gestures made in between are ignored, so only one fetch runs at a time.
     */
    public boolean isLoadingNextPage = false;

    private String TAG = "CarCircleFragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        log("onCreateView");
        return inflater.inflate(R.layout.fragment_car_circle, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log("onActivityCreated");
        // Logo images are cached in memory and on disk and decoded as RGB_565; one placeholder
        // covers both loading and an empty URI, and a separate image covers failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        R.drawable.img_loading_big_noword)
                .showImageForEmptyUri(
                        R.drawable.img_loading_big_noword)
                .showImageOnFail(
                        R.drawable.img_loading_failed_noword)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // The header views are looked up through getActivity() because they belong to the host
        // activity's layout, so this has to run after the activity exists, as it does from
        // onActivityCreated.
        head_left = (ImageView) getActivity().findViewById(R.id.head_left_img);
        head_title = (TextView) getActivity().findViewById(R.id.head_title_text);
        head_right = (ImageView) getActivity().findViewById(R.id.head_right_img);
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.ic_drawer_));
        ((TextView) getActivity().findViewById(R.id.head_left_text)).setText("菜单");
        // The left header button toggles the sliding menu; the host activity has to be a
        // SlidingFragmentActivity or the cast throws.
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SlidingFragmentActivity)getActivity()).toggle();
            }
        });
        head_title.setText("车友圈");


        listView = (PullToRefreshListView) getActivity().findViewById(R.id.listview_car_circle);
        // With BOTH, onRefresh tells a pull from the top from a pull from the bottom by the view's
        // current mode.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.onRefreshComplete();

        // The cached data is applied in onPostExecute on the main thread, which only runs after
        // initView returns, so the adapter created below already exists by then.
        loadLocalData();
        adapter = new CarAdapter();
        listView.setAdapter(adapter);
        listView.setRefreshing(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Position 0 is the pull-to-refresh header row, so the data index is position
                // minus one.
                CarFormInfo carFormInfo = listCarForm.get(position - 1);
                GlobalData.forumId = carFormInfo.getForum_id();
                LogUtil.t("CarFormInfo:"+carFormInfo);

                // Membership flags of the whole list are written to the shared map before leaving,
                // so the next screen can look them up by forum id.
                storeCCState();

                Intent intent = new Intent();
                intent.setClass(getActivity(), CarCircleListActivity2.class);
                intent.putExtra(CarCircleName, carFormInfo.getName());//车圈名称
                intent.putExtra(FORUMID, carFormInfo.getForum_id());//车圈ID
                intent.putExtra(MEMBER, carFormInfo.getIs_member());
                intent.putExtra("image_url", carFormInfo.getLogo_url());
                IntentUtil.start_activity(getActivity(), intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("顶部刷新" + isLoadingNextPage + "  " + mPage);
                if (!isLoadingNextPage) {
                    // Example: with mPage at 2, a pull from the bottom requests page 3 and a pull
                    // from the top requests page 1.
                    if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                        mPage++;
                    } else {
                        mPage = 1;
                    }
                    getItem(mPage);
                }
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
    }

    /**
     * Puts each listed forum's is_member value into MyApplication.listCCState under its forum id.
     * Existing entries are overwritten, and forums not in the current list keep their earlier
     * entries.
     */
    private void storeCCState() {
        String old = "";
        for (CarFormInfo temp : listCarForm) {
            old = MyApplication.listCCState.get(temp.getForum_id());
            MyApplication.listCCState.put(temp.getForum_id(), temp.getIs_member());
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            EventStatistics.kUMClubCount(getActivity());
        }
    }

    //加载网络数据
    private void getItem(int page) {
        // When there is no network, a toast is shown only if the fragment is still attached, and
        // the refresh indicator is stopped so the spinner does not keep running.
        if (OtherUtil.is3gWifi(getActivity())) {
            new ForumTask().execute(page);
        } else {
            if (getActivity() != null) ToastUtil.show(getActivity(), R.string.net_no);
            listView.onRefreshComplete();

        }
    }

    //加载本地数据
    private void loadLocalData() {
        // The cache is read off the main thread. A null or empty result leaves the list as it is,
        // and either way getItem(mPage) then starts the network fetch, so the fetch always follows
        // the cache read.
        new AsyncTask<String, Void, List<CarFormInfo>>() {
            @Override
            protected List<CarFormInfo> doInBackground(String... strings) {

                List<CarFormInfo> car_froms = null;
                if (getActivity() != null)
                    car_froms = LocalData.getCarForumListData(getActivity());
                return car_froms;
            }

            @Override
            protected void onPostExecute(List<CarFormInfo> carFormInfos) {
                super.onPostExecute(carFormInfos);
                if (carFormInfos != null && carFormInfos.size() > 0) {
                    log("第一次加载本地数据:" + carFormInfos);
                    listCarForm = carFormInfos;
                    adapter.notifyDataSetChanged();

                }
                getItem(mPage);

            }
        }.execute();
    }

    /**
     * Runs after listCarForm changes. It refreshes the shared membership map, stops the spinner
     * and redraws the rows.
     */
    private void notifyDataChange() {
        storeCCState();
        //刷新当前
        listView.onRefreshComplete();
        adapter.notifyDataSetChanged();
    }

    /**
     * Every method reads the current listCarForm field, so assigning a new list and then calling
     * notifyDataSetChanged is enough to switch what is shown.
     */
    private class CarAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public CarAdapter() {
            mInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return listCarForm.size();
        }

        @Override
        public Object getItem(int position) {
            return listCarForm.size();
        }

        @Override
        public long getItemId(int position) {
            return listCarForm.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and recycled, and their child views are kept in a ViewHolder
            // tag so they are not looked up again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.car_from_item_6, null);
                viewHolder = new ViewHolder();
                viewHolder.img_logo = (ImageView) convertView.findViewById(R.id.car_form_item_img);
                viewHolder.text_Title = (TextView) convertView.findViewById(R.id.car_form_item_title);
                viewHolder.car_form_item_summary = (TextView) convertView.findViewById(R.id.car_form_item_summary);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CarFormInfo carFormInfo = listCarForm.get(position);
            //车圈名称
            viewHolder.text_Title.setText(carFormInfo.getName());
           //车圈图片
            if (!TextUtils.isEmpty(carFormInfo.getLogo_url())) {
                // getLogo_url is only checked for emptiness; the image URL itself is built from
                // the nested logos prefix and file name joined by a slash and then passed through
                // ImgURLUtils.getImg640.
                String url = ImgURLUtils.getImg640(carFormInfo.logos.uri_prefix + "/" + carFormInfo.logos.logo);
                imageLoader.displayImage(url, viewHolder.img_logo, options, animateFirstListener);
            } else {
                viewHolder.img_logo.setImageDrawable(getResources().getDrawable(R.drawable.img_loading_big));
            }
            //车圈描述
            viewHolder.car_form_item_summary.setText(carFormInfo.getSummary());
            return convertView;
        }
    }

    /**
     * Fetches one forum page in the background and merges it into listCarForm on the main thread.
     */
    private class ForumTask extends AsyncTask<Integer, Void, List<CarFormInfo>> {
        @Override
        protected void onCancelled() {
            super.onCancelled();
            isLoadingNextPage = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoadingNextPage = true;
        }

        @Override
        protected void onPostExecute(List<CarFormInfo> carFormInfos) {
            super.onPostExecute(carFormInfos);
            isLoadingNextPage = false;
            listView.onRefreshComplete();
            // A null result leaves the list untouched and only stops the spinner. That happens on
            // a non-999 reply.
            if (carFormInfos != null) {

                if (mPage == 1) {
                    if (carFormInfos != null && carFormInfos.size() > 0) {

                        int len = carFormInfos.size();
                        // A page-1 result of the same length is compared item by item through
                        // toString, and any mismatch swaps in the new list. A different length
                        // swaps it at once. Identical data causes no redraw.
                        if (carFormInfos.size() == listCarForm.size()) {
                            for (int i = 0; i < len; i++) {
                                if (!carFormInfos.get(i).toString().equals(listCarForm.get(i).toString())) {
                                    listCarForm = carFormInfos;
                                    notifyDataChange();
                                }
                            }
                            listView.onRefreshComplete();
                        } else {
                            listCarForm = carFormInfos;
                            notifyDataChange();
                        }


                    }
                } else {
                    // An empty later page means the end of the data. mPage is stepped back so the
                    // next pull from the bottom asks for the same page again; for example, an
                    // empty page 4 returns mPage to 3.
                    if (carFormInfos.size() == 0) {
                        mPage--;
                        return;
                    }
                    if (carFormInfos != null && carFormInfos.size() > 0) {
                        listCarForm.addAll(carFormInfos);
                    }

                    notifyDataChange();
                }
            }

        }

        @Override
        protected List<CarFormInfo> doInBackground(Integer... params) {
            List<CarFormInfo> car_froms = null;
            String result;
            int page = params[0];
            // The radio id stored in shared preferences is sent with the page number and selects
            // the forum set the server returns.
            int radio_id = new SharedPref(getActivity()).getRadioId();
            result = YouLe.getForumsByPage(getActivity(), radio_id, page + "");
            LogUtil.i(TAG, result);
            String data = null;
            // A reply that starts with "999" counts as a success. Those three characters are
            // removed and the rest is parsed as a JSON object whose "forums" field holds the array
            // of CarFormInfo.
            if (!OtherUtil.isNullOrEmpty(result) && result.startsWith("999")) {
                data = result.substring(3);
                String forme = null;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    forme = jsonObject.getString("forums");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                car_froms = JSONArray.parseArray(forme, CarFormInfo.class);
                //第一次加载保存到本地数据
                if (page == 1) {
                    LocalData.writeCarForumListData(car_froms, getActivity());
                }

            }

            return car_froms;

        }
    }


    static class ViewHolder {
        ImageView img_logo;
        TextView text_Title;
        TextView car_form_item_summary;

    }

    /**
     * Sends a join request for the forum id passed as the first parameter. A reply starting with
     * "999" or equal to "401" shows the success toast. The exact incomplete-profile text opens
     * SetMyInfoActivity with request code 80.
     */
    class ApplyCircle extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            LogUtil.d("add", s);
            if (!OtherUtil.isNullOrEmpty(s)) {

                if (s.startsWith("999") || s.equals("401")) {
                    //success
                    ToastUtil.show(getActivity(), R.string.apply_success);
                } else if (s.equals("user profile must be filled out completely")) {
                    ToastUtil.show(getActivity(), R.string.please_com);
                    startActivityForResult(new Intent(getActivity(), SetMyInfoActivity.class), 80);
                }
            }else{
                ToastUtil.showToast(getActivity(),s);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String forum_id = params[0];
            return YouLe.applyCarCircle(getActivity(), forum_id);
        }
    }

    /**
     * log does nothing, so the log calls above have no output.
     */
    private void log(String... s) {
    }
}
