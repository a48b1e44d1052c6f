/*
 * Shows the user's favourites in two swipeable pages, each a pull-to-refresh list, with tab titles
 * and an underline indicator above them. Each page's FavFragment stores its list view in this
 * activity and calls getFavClass. getFavClass either starts getFav or rebinds data already loaded.
 * getFav fetches one page of one favourite type off the main thread, parses the reply into the
 * matching list field and calls notityDataChange, which sets a fresh adapter on that type's list
 * view. Page 0 uses favourite type 2, rendered by MyAdapterCarCircle, and page 1 uses type 7,
 * rendered by MyAdapterHostSpace.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltebex.view.AudioPlayButton2;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.http_helper.YouLe;
import cn.teltebex.wenling.managerData.info.CarCircleDetilItem;
import cn.teltebex.wenling.managerData.info.HostSpaceListData;
import cn.teltebex.wenling.managerData.info.HotInfo2;
import cn.teltebex.wenling.util.ImageSizeUtils;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;
import cn.teltebex.wenling.util.OtherUtil;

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
 * 我的收藏
 */
public class MyFavActivity extends BaseFragmentActivity {

    private ImageView head_left, head_right;
    private TextView head_title, text_0, text_1;

    UnderlinePageIndicator indicator;
    ViewPager viewPager;
    /**
     * Filled in by FavFragment.onCreateView from each page's layout, so a list view stays null
     * until the pager has built that page.
     */
    PullToRefreshListView listViewCarCircle, listViewHotTopic, listViewHostSpac;
    /**
     * Created from the application context in onCreate and used by the adapters' getView to
     * inflate rows.
     */
    LayoutInflater inflater;

    /**
     * Shared image loader singleton; every row image goes through it with one of the option sets
     * below.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsBig, options, optionsHead;

    //各类收藏的页码
    int mPageCcircle = 1, mPageHotTopic = 1, mPageHostSpace = 1;

    /**
     * getFav replaces these fields wholesale and the adapters read the fields directly, so a new
     * adapter has to be bound after each replacement before the rows change.
     */
    List<CarCircleDetilItem> listCarCirCle = new ArrayList<>();
    List<HotInfo2> listHotTopic = new ArrayList<>();
    List<HostSpaceListData> listHostSpace = new ArrayList<>();

    private static final String TAG = "MyFavActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fav);

        initView();
        inflater = LayoutInflater.from(getApplicationContext());

        // 大图小图的压缩策略
        optionsBig = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading_big).showImageForEmptyUri(R.drawable.img_loading_big).showImageOnFail(R.drawable.img_loading_failed_big).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The same placeholder is used for loading, empty address and failure, and memory plus
        // disk caching let recycled rows redisplay without fetching again.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_loading).showImageForEmptyUri(R.drawable.img_loading).showImageOnFail(R.drawable.img_loading).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // RoundedBitmapDisplayer(90) rounds corners with a 90-pixel radius, so an avatar 180
        // pixels across shows as a circle.
        optionsHead = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_people_head).showImageForEmptyUri(R.drawable.img_people_head).showImageOnFail(R.drawable.img_people_head).cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(90)).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Fetches page 0's data (type 2); the list view for that page is only filled in when
        // FavFragment builds its view, and that view then calls getFavClass again.
        getFavClass(0);
    }

    /**
     * Binds the header and tab views, wires the back and tab taps, and attaches the two-page
     * adapter and underline indicator to the pager.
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
                IntentUtil.back_activity(MyFavActivity.this);
            }
        });

        initFragment();

        MyAdapter adapter = new MyAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // With fading off, the underline stays visible instead of disappearing after a swipe
        // stops.
        indicator.setFades(false);
        indicator.setSelectedColor(getResources().getColor(R.color.bg_head));

        //ViewPager的页面切换时，变化对应的标题的颜色
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The initial title colours come from the layout; they change only here, when a
                // page is selected, whether by a swipe or by a tab tap.
                setViewPagerTitleColor(position);
                log(">>>onPageSelected " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        text_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumping the pager fires onPageSelected above, which recolours the titles.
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

    private void initFragment() {

    }

    /**
     * Each position gets a new FavFragment whose "ID" argument equals the position.
     * FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
     * position, so a page seen before is reused.
     */
    class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            log(">>>>>>" + position);

            Bundle bundle = new Bundle();
            FavFragment fragment = new FavFragment();

            bundle.putInt("ID", position);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, matching the tab titles text_0 and text_1 and the two positions
            // getFavClass handles.
            return 2;
        }
    }

    /**
     * Static, so the system can recreate it through the no-argument constructor. Its state comes
     * only from the "ID" argument and from the hosting activity.
     */
    public static class FavFragment extends Fragment {
        LinearLayout lay_root;
        int id;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The cast requires MyFavActivity as host, because the inflated list view is written
            // back into that activity's fields.
            MyFavActivity activity = (MyFavActivity) getActivity();

            Bundle bundle = getArguments();
            // 0 for the first page and 1 for the second, as set by MyAdapter.getItem.
            id = bundle.getInt("ID");

            View view = inflater.inflate(R.layout.fragment_fav_listview, container, false);
            lay_root = (LinearLayout) view.findViewById(R.id.lay_root);

            activity.log("开始设置背景.." + id);

            // Any id other than 0 is treated as the second page.
            if (id == 0) activity.listViewCarCircle = (PullToRefreshListView) view.findViewById(R.id.listview);
            else activity.listViewHostSpac = (PullToRefreshListView) view.findViewById(R.id.listview);
            // The list view must be stored first. If the data has already arrived, getFavClass
            // goes straight to notityDataChange, which needs the field set; otherwise the fetch it
            // starts binds the list when it completes.
            activity.getFavClass(id);

            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }
    }

    /**
     * Maps a pager position to a favourite type: 0 to type 2 and 1 to type 7, while other
     * positions do nothing. An empty list triggers a fetch of the stored page number; otherwise
     * the cached list is rebound without a request. A list is still empty while its fetch is in
     * flight or after an empty reply, so calls made then send another request.
     */
    private void getFavClass(int type_id) {
        switch (type_id) {

            case 0:
                if (listCarCirCle.size() == 0) getFav(2, mPageCcircle);
                else notityDataChange(2);
                break;

            case 1:
                if (listHostSpace.size() == 0) getFav(7, mPageHostSpace);
                else notityDataChange(7);
                break;
        }
    }

    /**
     * The selected page's title gets bg_head and the other gets font_9. Position 2 greys both, and
     * any other position leaves the colours unchanged.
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
     * The request runs in doInBackground and the reply is handled in onPostExecute on the main
     * thread, so list fields and adapters are only touched there. Type and page are sent as
     * decimal strings; type 2, page 1 becomes "2" and "1".
     */
    public void getFav(final int type_id, final int mPage) {
        new AsyncTask<Integer, String, String>() {
            @Override
            protected String doInBackground(Integer... params) {
                return YouLe.getMyFavByTypeId(getApplicationContext(), type_id + "", mPage + "");
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                log("返回的收藏的信息..." + result);
                // Only a reply starting with "999" is parsed: the three characters are cut off and
                // the rest is read as JSON, so "999{"posts":[...]}" becomes "{"posts":[...]}". A
                // null or other reply skips parsing, but still reaches notityDataChange, which
                // rebinds whatever the list held before.
                if (result != null && result.startsWith("999")) {
                    JSONObject jsonObject = new JSONObject(); // 解析失败时当作没有posts
                    try {
                        jsonObject = new JSONObject(result.substring(3));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Type 2 fills listCarCirCle, 6 fills listHotTopic and 7 fills listHostSpace;
                    // other types parse nothing. Each branch assigns a whole new list, so a
                    // fetched page replaces earlier items instead of adding to them.
                    switch (type_id) {
                        case 2: // 车圈

                            try {
                                // getString throws JSONException when "posts" is missing,
                                // including after a failed parse above; the catch then keeps the
                                // previous list.
                                listCarCirCle = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("posts"), CarCircleDetilItem.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;

                        case 6: // 热门话题

                            try {
                                listHotTopic = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("posts"), HotInfo2.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 7:

                            try {
                                listHostSpace = com.alibaba.fastjson.JSONObject.parseArray(jsonObject.getString("posts"), HostSpaceListData.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
                // Runs for every finished fetch, parsed or not, so the matching list view is
                // rebound each time.
                notityDataChange(type_id);
            }
        }.execute();
    }


    /**
     * Keeps a row's child views in the row's tag so a recycled row skips findViewById. Both
     * row-building adapters share it and inflate the same listview_myfav layout.
     */
    static class ViewHolder {
        TextView reply_text, title_text, content_text, time_text;
        ImageView avatar_img, img_more, img_thumbnail;
        AudioPlayButton2 audio_play_btn;
    }


    /**
     * Binds a new adapter instead of notifying the old one. The adapters read the activity's list
     * fields on each call, so the list object that getFav just assigned is the one shown.
     */
    private void notityDataChange(int type_id) {
        log("改变数据..." + type_id);
        switch (type_id) {

            case 2: //车圈数据的改变

                MyAdapterCarCircle adapterCarCircle = new MyAdapterCarCircle();
                if (listViewCarCircle != null) listViewCarCircle.setAdapter(adapterCarCircle); // 页面还没建好时，建好后再显示
                break;

            case 6: //热门话题数据的改变

                MyAdapterHotTopic adapterHotTopic = new MyAdapterHotTopic();
                listViewHotTopic.setAdapter(adapterHotTopic);
                break;

            case 7:

                MyAdapterHostSpace adapterHostSpace = new MyAdapterHostSpace();
                listViewHostSpac.setAdapter(adapterHostSpace);
                break;

            default:
                break;
        }
    }


    /**
     * 车圈
     */
    class MyAdapterCarCircle extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads listCarCirCle on every call rather than holding a copy, so the count follows
            // the list that getFav last stored.
            return listCarCirCle.size();
        }

        @Override
        public Object getItem(int position) {
            return listCarCirCle.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView and its tagged holder when one is passed in; otherwise it inflates a
         * row with a null parent and tags it. Every field, visibility and listener is set on each
         * call, because a recycled row still carries the previous item's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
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

            // Final so the click listeners below capture this row's item.
            final CarCircleDetilItem info = listCarCirCle.get(position);

            holder.title_text.setText(info.username);
            holder.time_text.setText(YouLe.formatDate(info.created));
            holder.reply_text.setText(info.replies);

            // A new listener is attached on each bind, so a recycled row opens the user of its
            // current item. The current user's own avatar opens MyInfoActivity; anyone else's
            // opens UserSpaceActivity with username and user_id extras.
            holder.avatar_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currenUserId = Utility.mSession.getUserId(); // 当前用户的id
                    if (currenUserId.equals(info.user_id)) {
                        IntentUtil.start_activity(MyFavActivity.this, MyInfoActivity.class);
                    } else {
                        Intent intent = new Intent(MyFavActivity.this, UserSpaceActivity.class);
                        intent.putExtra("username", info.username);
                        intent.putExtra("user_id", info.user_id);
                        IntentUtil.start_activity(MyFavActivity.this, intent);
                    }
                }
            });

            // Blank content and the literal text "null" both hide the text view. Content longer
            // than 65 characters is cut to its first 60 plus eight dots, so 70 characters show as
            // 60 + 8 = 68. Content of 61 to 65 characters shows in full.
            if (!OtherUtil.isEmpty(info.content) && !info.content.equals("null")) {
                holder.content_text.setVisibility(View.VISIBLE);
                String s;
                if (info.content.length() > 65) {
                    s = info.content.substring(0, 60) + "........";
                } else {
                    s = "" + info.content;
                }
                holder.content_text.setText(s);
            } else holder.content_text.setVisibility(View.GONE);

            //音频专区
            if (TextUtils.isEmpty(info.audio_url)) {
                holder.audio_play_btn.setVisibility(View.GONE);
            } else {
                // Visibility is set in both branches so a recycled row never keeps the previous
                // item's player; audio_time is passed as a string.
                holder.audio_play_btn.setVisibility(View.VISIBLE);
                holder.audio_play_btn.play(info.audio_url, info.audio_time + "");
            }

            //图片专区
            if (TextUtils.isEmpty(info.image_url)) {
                holder.img_thumbnail.setVisibility(View.GONE);
            } else {
                // The width and height from image_size[0] and image_size[1], truncated to int, go
                // to ImageSizeUtils.setImageSize together with the view. The string it returns is
                // the address loaded below.
                holder.img_thumbnail.setVisibility(View.VISIBLE);

                holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap opens the original image_url, not the sized address used for the
                        // thumbnail.
                        IntentUtil.start_to_img(MyFavActivity.this, info.image_url);
                    }
                });

                //计算图片的大小
                String img_url_qn = ImageSizeUtils.setImageSize(
                        holder.img_thumbnail,
                        (int) info.image_size[0],
                        (int) info.image_size[1],
                        info.image_url);

                log("qiniu 计算后的图片的大小  " + img_url_qn);

                //加载车圈的图片
                imageLoader.displayImage(img_url_qn, holder.img_thumbnail, options, animateFirstListener);
            }


            // An empty avatar_url sets the default drawable directly, without the loader.
            // Otherwise the address from ImgURLUtils.getImg120 is loaded with the rounded
            // optionsHead, so a recycled row's old avatar is replaced in both cases.
            if (TextUtils.isEmpty(info.avatar_url)) {
                holder.avatar_img.setImageDrawable(getResources().getDrawable(R.drawable.mg_head_head));
            } else {
                //设置头像
                imageLoader.displayImage(ImgURLUtils.getImg120(info.avatar_url),
                        holder.avatar_img, optionsHead, animateFirstListener);
            }

            return convertView;
        }
    }


    /**
     * 热门话题
     */
    class MyAdapterHotTopic extends BaseAdapter {

        @Override
        public int getCount() {
            // Backed by listHotTopic, which getFav fills for type 6.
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
            return null;
        }
    }

    /**
     * Builds the second page's rows from listHostSpace with the same layout and per-row steps as
     * MyAdapterCarCircle, but takes the portrait from the avatar field instead of avatar_url.
     */
    class MyAdapterHostSpace extends BaseAdapter {
        @Override
        public int getCount() {
            return listHostSpace.size();
        }

        @Override
        public Object getItem(int position) {
            return listHostSpace.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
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

            // Final so the avatar and thumbnail listeners capture this row's HostSpaceListData.
            final HostSpaceListData info = listHostSpace.get(position);

            holder.title_text.setText(info.username);
            holder.time_text.setText(YouLe.formatDate(info.created));
            holder.reply_text.setText(info.replies);

            holder.avatar_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currenUserId = Utility.mSession.getUserId(); // 当前用户的id
                    if (currenUserId.equals(info.user_id)) {
                        IntentUtil.start_activity(MyFavActivity.this, MyInfoActivity.class);
                    } else {
                        Intent intent = new Intent(MyFavActivity.this, UserSpaceActivity.class);
                        intent.putExtra("username", info.username);
                        intent.putExtra("user_id", info.user_id);
                        IntentUtil.start_activity(MyFavActivity.this, intent);
                    }
                }
            });

            // Same rule as the first list: blank or "null" hides the text, and more than 65
            // characters keeps the first 60 followed by eight dots.
            if (!OtherUtil.isEmpty(info.content) && !info.content.equals("null")) {
                holder.content_text.setVisibility(View.VISIBLE);
                String s;
                if (info.content.length() > 65) {
                    s = info.content.substring(0, 60) + "........";
                } else {
                    s = "" + info.content;
                }
                holder.content_text.setText(s);
            } else holder.content_text.setVisibility(View.GONE);

            //音频专区
            if (TextUtils.isEmpty(info.audio_url)) {
                holder.audio_play_btn.setVisibility(View.GONE);
            } else {
                // Set in both branches so a recycled row never shows a player left over from
                // another item.
                holder.audio_play_btn.setVisibility(View.VISIBLE);
                holder.audio_play_btn.play(info.audio_url, info.audio_time + "");
            }

            //图片专区
            if (TextUtils.isEmpty(info.image_url)) {
                holder.img_thumbnail.setVisibility(View.GONE);
            } else {
                // The thumbnail address comes from ImageSizeUtils.setImageSize, called with
                // image_size[0] and image_size[1] truncated to int, while a tap opens the unsized
                // image_url.
                holder.img_thumbnail.setVisibility(View.VISIBLE);

                holder.img_thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtil.start_to_img(MyFavActivity.this, info.image_url);
                    }
                });

                //计算图片的大小
                String img_url_qn = ImageSizeUtils.setImageSize(
                        holder.img_thumbnail,
                        (int) info.image_size[0],
                        (int) info.image_size[1],
                        info.image_url);

                log("qiniu 计算后的图片的大小  " + img_url_qn);

                //加载图片
                imageLoader.displayImage(img_url_qn, holder.img_thumbnail, options, animateFirstListener);
            }


            // An empty avatar gets the default drawable directly; otherwise the address from
            // getImg120 is loaded round through optionsHead.
            if (TextUtils.isEmpty(info.avatar)) {
                holder.avatar_img.setImageDrawable(getResources().getDrawable(R.drawable.mg_head_head));
            } else {
                //设置头像
                imageLoader.displayImage(ImgURLUtils.getImg120(info.avatar),
                        holder.avatar_img, optionsHead, animateFirstListener);
            }
            return convertView;
        }
    }


    /**
     * Takes any number of strings, but with an empty body every call in this class leaves output
     * and state unchanged.
     */
    private void log(String... msg) {
    }

}
