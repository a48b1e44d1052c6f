/*
 * Shows the signed-in user's saved items in a two-page swipe view, with each page holding a
 * pull-to-refresh list filled from the server. When a page's fragment is attached, it asks the
 * activity for its data through getFavClass, which either starts getFav or rebinds the list
 * already held. getFav runs the request in the background, parses the reply into one of three
 * lists and then calls notityDataChange. notityDataChange sets a fresh adapter and the tap and
 * refresh listeners on the list. The three lists are activity fields shared by the fetch code, the
 * adapters and the click handlers, so each adapter always reads whichever list object the last
 * fetch stored.
 */
package cn.teltebex.wenling.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltebex.view.AudioPlayButton2;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.info.CarCircleDetilItem;
import cn.teltebex.wenling.managerData.info.HostSpaceListData;
import cn.teltebex.wenling.managerData.info.HotInfo2;
import cn.teltebex.wenling.util.GlobalData;
import cn.teltebex.wenling.util.ImageSizeUtils;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.OtherUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page index and type id map one to one: page 0 is the car-circle list (type 2), page 1 the
 * host-space list (type 7), and index 2 the hot-topic list (type 6), which the two-page pager
 * itself never selects.
 */
public class MyFavActivity2 extends BaseFragmentActivity {

    private static final String TAG = "MyFavActivity2";
    private ImageView head_left;
    private TextView head_title;
    private ImageView head_right;

    private TextView text_0;
    private TextView text_1;
    ViewPager viewPager;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Image-loading presets used by the adapters: options for thumbnails, optionsHead for round
     * avatars, optionsBig for large images.
     */
    private DisplayImageOptions options, optionsBig, optionsHead;
    UnderlinePageIndicator indicator;

    LayoutInflater inflater;

    /**
     * Holds the index of the last page selected in the pager.
     */
    int currentShow = 0;

    /**
     * Page numbers sent with each request; nothing in this class changes them, so every fetch asks
     * for page 1.
     */
    int mPageCcircle = 1;
    int mPageHotTopic = 1;
    int mPageHostSpace = 1;

    /**
     * The fetch step swaps in new list objects rather than filling these, so adapters and click
     * handlers must read the fields at use time and not keep their own copy.
     */
    List<CarCircleDetilItem> listCarCirCle = new ArrayList<>();
    List<HotInfo2> listHotTopic = new ArrayList<>();
    List<HostSpaceListData> listHostSpace = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_fav);

        // Builds the header, the pager and its indicator before the image presets exist; that
        // order holds up because the presets are read only when list rows are drawn, after a fetch
        // returns.
        initView();

        // Shared by all three adapters to inflate list rows.
        inflater = LayoutInflater.from(getApplicationContext());
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory of
        // each cached bitmap at the cost of the alpha channel.
        optionsBig = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_big
                )
                .showImageForEmptyUri(R.drawable.img_loading_big)
                .showImageOnFail(R.drawable.img_loading_failed_big)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading)
                .showImageForEmptyUri(R.drawable.img_loading)
                .showImageOnFail(R.drawable.img_loading)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // RoundedBitmapDisplayer(90) rounds the corners with a 90-pixel radius, so avatars up to
        // about 180 pixels wide come out as circles.
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head)
                .showImageForEmptyUri(R.drawable.img_people_head)
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(90))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Binds the title bar, the two tab labels and the pager; tapping a label jumps to its page,
     * and swiping recolors the labels.
     */
    private void initView() {
        head_left = (ImageView) findViewById(R.id.head_left_img);
        head_title = (TextView) findViewById(R.id.head_title_text);
        head_right = (ImageView) findViewById(R.id.head_right_img);
        head_title.setText("我的收藏");
        head_left.setImageDrawable(getResources().getDrawable(R.drawable.img_back));
        text_0 = (TextView) findViewById(R.id.text_0);
        text_1 = (TextView) findViewById(R.id.text_1);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.back_activity(MyFavActivity2.this);
            }
        });
        // Each page's fragment triggers its own fetch once it is created, so no data is requested
        // here.
        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.setFades(false);
        indicator.setSelectedColor(getResources().getColor(R.color.bg_head));
        // The listener is registered on the indicator, which is bound to the pager above, rather
        // than on the pager itself.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setViewPagerTitleColor(position);

                log(">>>onPageSelected " + position);

                currentShow = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        text_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        text_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * When isRefresh is false and the list already holds items, only the adapter is rebound, so
     * returning to a page redraws it without a new request. An empty list or a pull-to-refresh
     * always fetches again. For example, index 1 with 3 stored items and isRefresh false calls
     * notityDataChange(7, listView).
     */
    private void getFavClass(int index, PullToRefreshListView listView, boolean isRefresh) {
        switch (index) {
            case 0:
                if (listCarCirCle.size() == 0 || isRefresh) {
                    getFav(2, mPageCcircle,listView);
                } else {
                    notityDataChange(2,listView);
                }
                break;
            case 1:
                if (listHostSpace.size() == 0 || isRefresh) {
                    getFav(7, mPageHostSpace,listView);
                } else {
                    notityDataChange(7,listView);
                }
                break;
            case 2:
                if (listHotTopic.size() == 0 || isRefresh) {
                    getFav(6, mPageHotTopic,listView);
                } else {
                    notityDataChange(6,listView);
                }
                break;

        }
    }

    /**
     * Runs the request in an AsyncTask: the network call happens off the UI thread, and parsing
     * plus list binding happen in onPostExecute on the UI thread. The list view is carried along
     * so the result is bound to the same page that asked for it.
     */
    public void getFav(final int type_id, final int mPage, final PullToRefreshListView listView) {
        AsyncTask<Integer, String, String> task = new AsyncTask<Integer, String, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                // Type id and page number are sent as strings.
                return YouLe.getMyFavByTypeId(getApplicationContext(), (type_id + ""), (mPage + ""));
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                log("返回的收藏的信息..." + result);
                if (result != null) {
                    // Only a reply beginning with "999" is parsed; those three characters are cut
                    // off and the rest is read as JSON. Any other reply, or null, leaves the
                    // stored lists as they were.
                    if (result.startsWith("999")) {
                        // If the JSON does not parse, this empty object makes getString("posts")
                        // throw JSONException below, which is caught, so the matching list keeps
                        // its old contents.
                        JSONObject jsonObject = new JSONObject(); // 解析失败时当作没有posts
                        try {
                            jsonObject = new JSONObject(result.substring(3));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The "posts" array is mapped with fastjson into the element class that
                        // matches the type id; a type id other than 2, 6 or 7 parses nothing.
                        switch (type_id) {
                            case 2://车友
                                try {
                                    listCarCirCle = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("posts"), CarCircleDetilItem.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 6://最热话题
                                try {
                                    listHotTopic = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("posts"), HotInfo2.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 7://主播空间
                                try {
                                    listHostSpace = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("posts"), HostSpaceListData.class);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
                // Rebinding and ending the refresh run even when the request failed, so the
                // spinner always stops and the list shows whatever data is held.
                notityDataChange(type_id,listView);
                log(">>>>>>>" + type_id);
                listView.onRefreshComplete();
            }
        };
        task.execute();
    }

    /**
     * Installs a new adapter for the type's list, then replaces the item-tap and pull-to-refresh
     * listeners so they act on the same type id. This is called after every fetch and every cached
     * rebind, so the listeners are set again each time.
     */
    private void notityDataChange(final int type_id,final PullToRefreshListView listView) {
        log("改变数据..." + type_id);
        switch (type_id) {
            case 2:
                // A new adapter is made on each call instead of notifying the old one; since it
                // reads the list field directly, it shows the list most recently stored.
                MyAdapterCarCircle adapterCarCircle = new MyAdapterCarCircle();
                listView.setAdapter(adapterCarCircle);
                break;
            case 6:
                MyAdapterHotTopic adapterHotTopic = new MyAdapterHotTopic();
                listView.setAdapter(adapterHotTopic);
                break;
            case 7:
                MyAdapterHostSpace adapterHostSpace = new MyAdapterHostSpace();
                listView.setAdapter(adapterHostSpace);
                break;
            default:
                break;
        }

        // The list positions handed to this listener are one ahead of the data index, so position
        // 1 opens element 0. The matching model object is then passed to the detail screen for its
        // type.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log(">>>" + position);
                switch (type_id) {
                    case 2:
                        Intent it = new Intent(MyFavActivity2.this, CarCircleReplyActivity.class);
                        // The car-circle screen gets the forum state that
                        // MyApplication.listCCState holds under the post's forum_id, the global
                        // forum id, and the post id.
                        it.putExtra("member", MyApplication.listCCState.get(listCarCirCle.get(position - 1).forum_id));
                        it.putExtra("forum_id", GlobalData.forumId);
                        it.putExtra("post_id", listCarCirCle.get(position - 1).post_id);
                        IntentUtil.start_activity(MyFavActivity2.this, it);
                        break;
                    case 6:
                        Intent intent6 = new Intent();
                        HotInfo2 hotInfo = listHotTopic.get(position - 1);
                        intent6.putExtra("HOT", hotInfo);
                        intent6.setClass(MyFavActivity2.this, HotDetailActivity2.class);
                        startActivity(intent6);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        break;
                    case 7:
                        HostSpaceListData hostSpaceListData = listHostSpace.get(position - 1);
                        Intent intent7 = new Intent(MyFavActivity2.this,HostTopicDetailActivity.class);
                        intent7.putExtra("HOSTINFODETAIL",hostSpaceListData);
                        IntentUtil.start_activity(MyFavActivity2.this, intent7);
                        break;
                }
            }
        });

        // A pull maps the type id back to its page index and forces a new fetch: type 2 goes to
        // index 0, 6 to index 2, and 7 to index 1.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                log("setOnRefreshListener " + type_id);
                switch (type_id) {
                    case 2:
                        getFavClass(0, listView, true);
                        break;
                    case 6:
                        getFavClass(2, listView, true);
                        break;
                    case 7:
                        getFavClass(1, listView, true);
                        break;
                }
            }
        });
    }

    /**
     * Makes one FavFragment per page, passing the page number as the "ID" argument; the count of 2
     * limits the pager to pages 0 and 1.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            FavFragment fragment = new FavFragment();
            bundle.putInt("ID", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }

    /**
     * Only holds its page index and the list view; loading is left to the activity, which this
     * fragment requires as its host because of the cast to MyFavActivity2.
     */
    public static class FavFragment extends Fragment {
        int id;
        PullToRefreshListView listViewCarCircle;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reads the page index that MyAdapter.getItem stored under "ID".
            id = getArguments().getInt("ID");
            View view = inflater.inflate(R.layout.fragment_fav_listview, container, false);
            listViewCarCircle = (PullToRefreshListView) view.findViewById(R.id.listview);
            return view;
        }

        /**
         * onActivityCreated runs after onCreateView, so the list view is already inflated when the
         * activity is asked to fill it.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((MyFavActivity2) getActivity()).getFavClass(id, listViewCarCircle, false);
        }
    }

    /**
     * The body is empty, so every log call in this class does nothing.
     */
    private void log(String... msg) {
    }

    /**
     * Colors the selected tab label with the header color and greys the other; index 2 has no
     * label of its own, so both turn grey.
     */
    private void setViewPagerTitleColor(int position) {
        switch (position) {
            case 0:
                text_0.setTextColor(getResources().getColor(R.color.bg_head));
                text_1.setTextColor(getResources().getColor(R.color.font_9));
                break;
            case 1:
                text_0.setTextColor(getResources().getColor(R.color.font_9));
                text_1.setTextColor(getResources().getColor(R.color.bg_head));
                break;
            case 2:
                text_0.setTextColor(getResources().getColor(R.color.font_9));
                text_1.setTextColor(getResources().getColor(R.color.font_9));
                break;
        }
    }

    /**
     * Caches the row's views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolderHotTopic {
        TextView text_title;
        TextView text_time;
        TextView text_reply_no;
        TextView text_content;
        ImageView img_item_img;
    }

    /**
     * Binds the hot-topic list to rows showing subject, date, reply count, summary and an optional
     * image.
     */
    class MyAdapterHotTopic extends BaseAdapter {
        @Override
        public int getCount() {
            return listHotTopic.size();
        }

        @Override
        public Object getItem(int position) {
            return listHotTopic.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderHotTopic holder = null;
            // A new row is inflated only when there is no view to reuse; otherwise the holder
            // stored in the view's tag is used again.
            if (convertView == null) {
                holder = new ViewHolderHotTopic();
                convertView = inflater.inflate(R.layout.listitem_hot2, null);
                holder.text_title = (TextView) convertView.findViewById(R.id.text_title);
                holder.text_time = (TextView) convertView.findViewById(R.id.text_time);
                holder.text_reply_no = (TextView) convertView.findViewById(R.id.text_reply_noo);
                holder.text_content = (TextView) convertView.findViewById(R.id.text_content);
                holder.img_item_img = (ImageView) convertView.findViewById(R.id.img_item_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderHotTopic) convertView.getTag();
            }
            HotInfo2 hotInfo = listHotTopic.get(position);
            holder.text_title.setText(hotInfo.subject);
            holder.text_time.setText(YouLe.formatDate(hotInfo.created));
            holder.text_reply_no.setText(hotInfo.replies + "");
            holder.text_content.setText(hotInfo.summary);
            // Visibility is set in both branches because a recycled row may still hold the state
            // of the item it last showed.
            if (TextUtils.isEmpty(hotInfo.image_url)) {
                holder.img_item_img.setVisibility(View.GONE);
            } else {
                holder.img_item_img.setVisibility(View.VISIBLE);
                // The image URL is passed through ImgURLUtils.getImg120 before loading.
                imageLoader.displayImage(ImgURLUtils.getImg120(hotInfo.image_url), holder.img_item_img, options);
            }

            return convertView;
        }
    }

    /**
     * Shared by the host-space and car-circle adapters, which inflate the same row layout and bind
     * the same fields.
     */
    static class ViewHolder {
        ImageView avatar_img;//头像
        ImageView img_thumbnail, img_more;
        TextView title_text;//名称，标题
        TextView time_text;//时间
        TextView reply_text;//回复数量
        TextView content_text;//发帖内容
        AudioPlayButton2 audio_play_btn;
    }

    /**
     * Binds the host-space list. The avatar opens the user's own profile or another user's space,
     * an image opens a viewer, and audio gets a play button.
     */
    class MyAdapterHostSpace extends BaseAdapter {

        @Override
        public int getCount() {
            return listHostSpace.size();
        }

        @Override
        public Object getItem(int i) {
            return listHostSpace.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_myfav, null);
                holder = new ViewHolder();
                holder.avatar_img = (ImageView) convertView.findViewById(R.id.head_img);
                holder.title_text = (TextView) convertView.findViewById(R.id.name_text);
                holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
                holder.reply_text = (TextView) convertView.findViewById(R.id.reply_no_text);
                holder.content_text = (TextView) convertView.findViewById(R.id.text_content);
                holder.img_thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
                holder.audio_play_btn = (AudioPlayButton2) convertView.findViewById(R.id.audio_play_btn);
                holder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Declared final so the click listeners created below can still read this item after
            // getView returns.
            final HostSpaceListData info = listHostSpace.get(i);

            holder.title_text.setText(info.username);

            holder.time_text.setText(YouLe.formatDate(info.created));

            holder.reply_text.setText(info.replies);

            // The listener is set again on each bind so that a recycled row opens the user of the
            // item it now shows. If the session user id equals the item's user_id the profile
            // screen opens; otherwise UserSpaceActivity gets the username and user_id.
            holder.avatar_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currenUserId = Utility.mSession.getUserId();
                    if (currenUserId.equals(info.user_id)) {
                        IntentUtil.start_activity(MyFavActivity2.this, MyInfoActivity.class);
                    } else {
                        Intent intent = new Intent(MyFavActivity2.this, UserSpaceActivity.class);
                        intent.putExtra("username", info.username);
                        intent.putExtra("user_id", info.user_id);
                        IntentUtil.start_activity(MyFavActivity2.this, intent);
                    }
                }
            });
            // Content that is empty or the literal text "null" hides the text view.
            if (OtherUtil.isEmpty(info.content) || info.content.equals("null")) {
                holder.content_text.setVisibility(View.GONE);
            } else {
                holder.content_text.setVisibility(View.VISIBLE);
                String s = "";
                // Content longer than 65 characters is cut to its first 60 plus eight dots. A
                // 70-character post shows as 68 characters, while one of exactly 65 is shown
                // whole.
                if (info.content.length() > 65) {
                    s = info.content.substring(0, 60) + "........";
                } else {
                    s += info.content;
                }
                holder.content_text.setText(s);
            }


            // Audio play button shows only when the item has an audio URL; the play call gets the
            // URL and the audio time as a string.
            if (!TextUtils.isEmpty(info.audio_url)) {
                holder.audio_play_btn.setVisibility(View.VISIBLE);
                holder.audio_play_btn.play(info.audio_url, info.audio_time + "");
            } else {
                holder.audio_play_btn.setVisibility(View.GONE);
            }

            // The thumbnail is shown and made clickable only when there is an image URL. In both
            // cases the visibility is set again, because recycled rows keep it.
            if (!TextUtils.isEmpty(info.image_url)) {
                holder.img_thumbnail.setVisibility(View.VISIBLE);
                holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtil.start_to_img(MyFavActivity2.this, info.image_url);
                    }
                });
                // ImageSizeUtils.setImageSize gets the view and the item's two stored size values
                // cast to int, and returns the URL that is then loaded.
                String img_url_qn = ImageSizeUtils.setImageSize(holder.img_thumbnail, (int) info.image_size[0], (int) info.image_size[1], info.image_url);
                log("qiniu 计算后的图片的大小  " + img_url_qn);
                imageLoader.displayImage(img_url_qn, holder.img_thumbnail, options, animateFirstListener);
            } else {
                holder.img_thumbnail.setVisibility(View.GONE);
            }
            // With no avatar URL, a bundled head image is set directly instead of going through
            // the loader.
            if (TextUtils.isEmpty(info.avatar)) {
                holder.avatar_img.setImageDrawable(getResources().getDrawable(R.drawable.mg_head_head));
            } else {
                imageLoader.displayImage(ImgURLUtils.getImg120(info.avatar), holder.avatar_img, optionsHead, animateFirstListener);
            }
            return convertView;
        }
    }

    /**
     * Same row binding as the host-space adapter, applied to car-circle posts; the avatar comes
     * from avatar_url instead of avatar.
     */
    class MyAdapterCarCircle extends BaseAdapter {

        @Override
        public int getCount() {
            return listCarCirCle.size();
        }

        @Override
        public Object getItem(int i) {
            return listCarCirCle.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Builds or reuses a row with the ViewHolder pattern, then binds every field each time,
         * because recycled rows keep the last item's views.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_myfav, null);
                holder = new ViewHolder();
                holder.avatar_img = (ImageView) convertView.findViewById(R.id.head_img);
                holder.title_text = (TextView) convertView.findViewById(R.id.name_text);
                holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
                holder.reply_text = (TextView) convertView.findViewById(R.id.reply_no_text);
                holder.content_text = (TextView) convertView.findViewById(R.id.text_content);
                holder.img_thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
                holder.audio_play_btn = (AudioPlayButton2) convertView.findViewById(R.id.audio_play_btn);
                holder.img_more = (ImageView) convertView.findViewById(R.id.img_more);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the avatar and thumbnail listeners can capture this post.
            final CarCircleDetilItem info = listCarCirCle.get(i);

            holder.title_text.setText(info.username);

            holder.time_text.setText(YouLe.formatDate(info.created));

            holder.reply_text.setText(info.replies);

            holder.avatar_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currenUserId = Utility.mSession.getUserId();
                    if (currenUserId.equals(info.user_id)) {
                        IntentUtil.start_activity(MyFavActivity2.this, MyInfoActivity.class);
                    } else {
                        Intent intent = new Intent(MyFavActivity2.this, UserSpaceActivity.class);
                        intent.putExtra("username", info.username);
                        intent.putExtra("user_id", info.user_id);
                        IntentUtil.start_activity(MyFavActivity2.this, intent);
                    }
                }
            });
            // Truncation works as in the host-space adapter: more than 65 characters becomes the
            // first 60 plus eight dots.
            if (OtherUtil.isEmpty(info.content) || info.content.equals("null")) {
                holder.content_text.setVisibility(View.GONE);
            } else {
                holder.content_text.setVisibility(View.VISIBLE);
                String s = "";
                if (info.content.length() > 65) {
                    s = info.content.substring(0, 60) + "........";
                } else {
                    s += info.content;
                }
                holder.content_text.setText(s);
            }


            if (!TextUtils.isEmpty(info.audio_url)) {
                holder.audio_play_btn.setVisibility(View.VISIBLE);
                holder.audio_play_btn.play(info.audio_url, info.audio_time + "");
            } else {
                holder.audio_play_btn.setVisibility(View.GONE);
            }

            // Visibility of the thumbnail is reset on both branches so a recycled row does not
            // keep the previous post's image.
            if (!TextUtils.isEmpty(info.image_url)) {
                holder.img_thumbnail.setVisibility(View.VISIBLE);
                holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtil.start_to_img(MyFavActivity2.this, info.image_url);
                    }
                });
                String img_url_qn = ImageSizeUtils.setImageSize(holder.img_thumbnail, (int) info.image_size[0], (int) info.image_size[1], info.image_url);
                log("qiniu 计算后的图片的大小  " + img_url_qn);
                imageLoader.displayImage(img_url_qn, holder.img_thumbnail, options, animateFirstListener);
            } else {
                holder.img_thumbnail.setVisibility(View.GONE);
            }
            // Falls back to the bundled head image when the post has no avatar_url.
            if (TextUtils.isEmpty(info.avatar_url)) {
                holder.avatar_img.setImageDrawable(getResources().getDrawable(R.drawable.mg_head_head));
            } else {
                imageLoader.displayImage(ImgURLUtils.getImg120(info.avatar_url), holder.avatar_img, optionsHead, animateFirstListener);
            }
            return convertView;
        }
    }
}
