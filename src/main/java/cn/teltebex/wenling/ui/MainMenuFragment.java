/*
 * Builds the left sliding menu: the user's avatar and name at the top, and a single-choice list
 * built from the menu_array titles and the icons in imgRes. A click on a row passes its position
 * to the host activity through MenuSelect, which onAttach requires the host to implement. Views
 * are looked up through getActivity() in onActivityCreated, which relies on the fragment's layout
 * already being part of the activity's views. Tapping the avatar opens MyInfoActivity when Utility
 * holds a token, or a dialog offering login otherwise. onResume redraws the avatar from the
 * session.
 */
package cn.teltebex.wenling.ui;

import android.app.Activity;
import android.graphics.Bitmap;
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

import cn.teltebex.view.MyDialog;
import cn.teltebex.wenling.R;
import cn.teltebex.wenling.http_helper.Utility;
import cn.teltebex.wenling.util.ImgURLUtils;
import cn.teltebex.wenling.util.IntentUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer2;

/**
 * 侧滑左边菜单栏
 *
 */
public class MainMenuFragment extends BaseFragmet {

    private static final String TAG = "MainMenuFragment";

    /*
          * 标题
          */
    String[] textTitle;

    ImageView head_img;

    /**
     * 数据
     */
    int[] imgRes = new int[]{R.drawable.meun_1, R.drawable.meun_4,
            R.drawable.meun_2, R.drawable.img_menu_coupon,
            R.drawable.img_menu_activity,R.drawable.meun_5 , R.drawable.meun_6, R.drawable.meun_3};

    // 用于与父容器向通信的回调
    MenuSelect mCallBack;

    /**
     * The layout is inflated without a parent, so layout attributes on the root of fragment_menu
     * are not applied as layout params.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");
        // 左边菜单布局
        View view = inflater.inflate(R.layout.fragment_menu,
                null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        log("onActivityCreated");

        // optionsHead rounds corners with a 90-pixel radius. Both option sets show the placeholder
        // head image while loading, for empty URLs and on failure. Both cache in memory and on
        // disk and decode as RGB_565, which uses 2 bytes per pixel instead of 4.
        optionsHead = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head)//图片正在加载图
				.showImageForEmptyUri(R.drawable.img_people_head) //url为空的时候显示的图片
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true)
                .cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(90))//设置成圆角图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // optionsHeadC differs only in its displayer, RoundedBitmapDisplayer2, and it is the set
        // onResume uses to redraw the avatar.
        optionsHeadC = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_people_head)//图片正在加载图
                .showImageForEmptyUri(R.drawable.img_people_head) //url为空的时候显示的图片
                .showImageOnFail(R.drawable.img_people_head)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer2())//设置成圆角图片
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        head_img = (ImageView)getActivity().findViewById(R.id.head_img);
        TextView username_textview = (TextView)getActivity().findViewById(R.id.username_text);
        // Name and avatar are shown only when there is both a token and a session. The avatar URL
        // is passed through ImgURLUtils.getImg120 before loading.
        if(Utility.hasToken()){
            if(Utility.mSession != null){
                username_textview.setText(Utility.mSession.getMe().getUserName());
                String avatar_url = Utility.mSession.getMe().getAvaUrl();
                if (!TextUtils.isEmpty(avatar_url))
                    imageLoader.displayImage( ImgURLUtils.getImg120(avatar_url), head_img,options);
            }

            head_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentUtil.start_activity(getActivity(), MyInfoActivity.class);
                }
            });
        }else{
            head_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dialog is shared by both button handlers. Each handler sets it back to null
                    // after dismissing, so a later tap starts from null.
                    MyDialog myDialog = new MyDialog();
                    dialog = myDialog.showMyDialog(getActivity());
                    myDialog.text_msg.setText("需要用户登录后，才能使用此功能.");
                    myDialog.text_title.setText("提示");
                    myDialog.btn_ok.setText("登录");
                    myDialog.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            IntentUtil.start_activity(getActivity(), LoginActivity.class);
                        }
                    });
                    myDialog.btn_cancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                                dialog = null;
                            }
                        }
                    });
                }
            });
        }



        // 左边菜单布局中按钮listview控件
        ListView listView = (ListView) getActivity().findViewById(
                R.id.listview_menu);
        // textTitle must have no more entries than imgRes (8), since getView indexes both arrays
        // with the same position.
        textTitle = getResources().getStringArray(R.array.menu_array);
        MenuAdapter menuAdapter = new MenuAdapter();
        listView.setAdapter(menuAdapter);
        // 选择的高亮显示
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Row 0 starts highlighted, and CHOICE_MODE_SINGLE keeps at most one row checked.
        listView.setItemChecked(0, true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                log("点击在" + position);
                // mCallBack is set in onAttach, which runs before this listener can fire.
                mCallBack.onArticleSelected(position);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the fragment, so a changed avatar is redrawn. It is skipped
        // when there is no session or no URL.
        if(Utility.mSession != null){
            String avatar_url=Utility.mSession.getMe().getAvaUrl();
            if(!TextUtils.isEmpty(avatar_url))
                imageLoader.displayImage(ImgURLUtils.getImg120(avatar_url), head_img,optionsHeadC);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * 声明一个可承受activity的接口
     */
    public interface MenuSelect {

        public void onArticleSelected(int position);

    }

    /**
     * onAttach方法中给mCallBack变量赋予一个activity
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement MenuSelect; otherwise attaching fails with a
            // ClassCastException that names the activity.
            mCallBack = (MenuSelect) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " 类的强制转换出现问题。");
        }
    }

    /**
     * Rows are inflated fresh on every getView call, without reusing convertView.
     */
    private class MenuAdapter extends BaseAdapter {

        LayoutInflater inflater = LayoutInflater
                .from(getActivity());

        @Override
        public int getCount() {
            return textTitle.length;
        }

        @Override
        public Object getItem(int position) {
            return textTitle.length;
        }

        @Override
        public long getItemId(int position) {
            return textTitle.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = inflater.inflate(R.layout.listitem_main_menu2, null);
            ImageView img = (ImageView) view.findViewById(R.id.img_menu1);
            TextView text = (TextView) view.findViewById(R.id.tv_menu1);
            // Rows 1 and 5 expose their lay_menul container and text_no_menul label through public
            // fields, and both positions look up the same ids within their own row. Because rows
            // are re-inflated, these references point to the most recently built view for that
            // position.
            if (position == 1) {
                text_no_menul = (TextView) view
                        .findViewById(R.id.text_no_menul);
                lay_menul = view.findViewById(R.id.lay_menul);
            }
            if (position == 5) {
                text_no_menu5 = (TextView) view
                        .findViewById(R.id.text_no_menul);
                lay_menu5 = view.findViewById(R.id.lay_menul);
            }
            text.setText(textTitle[position]);
            // Icon and title share the position index, so entry n of menu_array pairs with
            // imgRes[n].
            img.setImageDrawable(getResources().getDrawable(
                    imgRes[position]));
            return view;
        }

    }

    //下载图片加载缓存
    private DisplayImageOptions options;

    /**
     * Shared ImageLoader singleton used for all avatar loads in this menu.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    //下载头像加载配置
    private DisplayImageOptions optionsHead;

    //下载头像加载配置
    private DisplayImageOptions optionsHeadC;

    public View lay_menul, lay_menu5;
    public TextView text_no_menul, text_no_menu5;

    private void log(String... strings){
    }
}
