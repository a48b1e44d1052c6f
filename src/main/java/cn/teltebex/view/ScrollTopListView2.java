/*
 * A ListView with a loading footer and a stretchable header. Each constructor inflates a footer
 * that stays invisible until a scroll-state change finds it in the last visible row; then it is
 * shown and the listener is called. A header and image given to addTop grow while the finger drags
 * down. On release they animate back to fixed heights over 300 ms. addTop must run before any
 * drag, because the touch code resizes view_top and img without checks.
 */
package cn.teltebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.managerData.inter.OnLastItemVisibleListener;
import cn.teltebex.wenling.util.LogUtil;

/**
 * 可以滚动布局的ListView
 *
 */
public class ScrollTopListView2 extends ListView {

    /**
     * Heights in dp; resetHeight turns them into pixels as the header and image heights that the
     * release animation ends at.
     */
    private static final int LAY_HEIGHT = 211;
    private static final int IMG_HEIGHT = 200;
    View view_top;
    View view_foot;

    /** 展示更多视图所在的TextView */
    TextView listview_foot_more;
    /** 正在加载时显示的ProgressBar */
    ProgressBar listview_foot_progress;
    /** ListView最后一个Item是否到达 */
    private OnLastItemVisibleListener onLastItemVisibleListener;
    /**
     * Kept for dip2px, which reads the screen density from its resources.
     */
    private Context mContext;

    ImageView img;

    public ScrollTopListView2(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ScrollTopListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ScrollTopListView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    /**
     * The footer is inflated with no parent and then handed to addFoot, which adds it and installs
     * the scroll listener.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.listview_footer, null);
        addFoot(view);


    }

    public View getView_foot() {
        return view_foot;
    }

    /**
     * 添加一个头的布局
     */
    public void addTop(View view ,ImageView img) {
        this.view_top = view;
        this.img = img;
        addHeaderView(view);
    }


    public void addFoot(View view) {
        view_foot = view;
        // The footer layout must hold these two ids; if a lookup returns null, the scroll callback
        // fails inside its try block and treats the state as not at the bottom.
        listview_foot_more = (TextView) view_foot
                .findViewById(R.id.listview_foot_more);
        listview_foot_progress = (ProgressBar) view_foot
                .findViewById(R.id.listview_foot_progress);

        // INVISIBLE rather than GONE, so the footer keeps its row and its position can still be
        // compared with the last visible position.
        view.setVisibility(INVISIBLE);
        addFooterView(view);
        setOnScrollListener(onScrollListener);
    }

    /**
     * 设置到达底部时的监听
     *
     * @param onLastItemVisibleListener
     */
    public void setOnLastItemVisibleListener(
            OnLastItemVisibleListener onLastItemVisibleListener) {
        this.onLastItemVisibleListener = onLastItemVisibleListener;
    }

    //底部滚动变化监听
    OnScrollListener onScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            LogUtil.t("onScrollStateChanged  ");
            if (view != null) {
                boolean islaststate = false;
                try {
                    islaststate = view.getPositionForView(view_foot) == view
                            .getLastVisiblePosition();
                    listview_foot_progress.setVisibility(VISIBLE);
                    listview_foot_more.setText("正在加载中....");
                } catch (Exception e) {
                    islaststate = false;
                }
                LogUtil.t(islaststate + "  ");
                if (islaststate) {
                    view_foot.setVisibility(VISIBLE);
                    if (onLastItemVisibleListener != null) {

                        onLastItemVisibleListener.onLastItemVisible();
                    }
                }
            }
        }

        // Does nothing; only state changes drive the footer.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    /*********** 控制Listview 的上下拉的高度变化 *****************/

    float starY = 0;
    /**
     * starY is this MOVE's Y and endY is the previous one; endY of 0 means no earlier sample in
     * this gesture.
     */
    float endY = 0;

    /**
     * The Y of the first MOVE and of the release; isFirst is cleared on that first MOVE and is not
     * set back anywhere in this class.
     */
    float starY_ = 0;
    float endY_ = 0;
    boolean isFirst = true;
    boolean isTop = false;

    /**
     * Heights measured at release, the start values of the shrink animation.
     */
    int view_topH;
    int imgH;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (isFirst) {
                    starY_ = ev.getY();
                    isFirst = false;

                }

                starY = ev.getY();
                // The first MOVE after a reset only records its Y. After that the change is
                // measured between moves: previous y 300, now 320, gives changeHeight(20).
                if (endY == 0) {
                    changeHeight(0);
                } else {

                    changeHeight(starY - endY);
                }
                break;
            case MotionEvent.ACTION_UP:
                endY_ = ev.getY();
                if (starY_ != 0 && starY_ < endY_) {
                    if (isTop) {

                    }


                }
                // Every release animates back, whichever way the finger moved.
                resetHeight();


                break;
        }
        // Runs after every action, so the next MOVE measures from this one; after a release
        // resetHeight has zeroed starY, so endY is 0 again.
        endY = starY;
        return super.onTouchEvent(ev);
    }


    private void changeHeight(float dy) {
        int vh = view_top.getHeight();
        // Only downward steps over 10 px count, and only while the header is below 453 dp in
        // pixels. The check comes before the step, so one step can pass the cap: at density 2 the
        // cap is 906, and vh 900 with dy 30 gives 930.
        if (dy > 10 && vh < dip2px(mContext, 453)) {
            isTop = true;
            AbsListView.LayoutParams layoutParams = (LayoutParams) view_top.getLayoutParams();
            layoutParams.height = (int) (vh + dy);
            view_top.setLayoutParams(layoutParams);
            // The image's params are cast to RelativeLayout.LayoutParams, so img must sit inside a
            // RelativeLayout.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) img.getLayoutParams();
            layoutParams2.height = (int) (img.getHeight() + dy);
            img.setLayoutParams(layoutParams2);
        }
    }

    /**
     * Moves both heights linearly from their measured values to the targets; view_topH 600 and
     * target 422 give 511 at interpolatedTime 0.5. It runs on img but resizes the header too.
     */
    Animation animation = new Animation() {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            AbsListView.LayoutParams layoutParams = (LayoutParams) view_top.getLayoutParams();
            layoutParams.height = (int) (view_topH - (view_topH - LAY_HEIGHT_) * interpolatedTime);
            view_top.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) img.getLayoutParams();
            layoutParams2.height = (int) (imgH - (imgH - IMG_HEIGHT_) * interpolatedTime);
            img.setLayoutParams(layoutParams2);

        }
    };
    /**
     * Pixel targets, set in resetHeight before the animation starts.
     */
    int LAY_HEIGHT_;
    int IMG_HEIGHT_;

    private void resetHeight() {
        // Snapshot first, so the animation starts from the stretched sizes; the four Y fields are
        // then cleared so the next drag starts fresh.
        view_topH = view_top.getMeasuredHeight();
        imgH = img.getMeasuredHeight();
        LAY_HEIGHT_ = dip2px(mContext, LAY_HEIGHT);
        IMG_HEIGHT_ = dip2px(mContext, IMG_HEIGHT);

        endY = 0;
        starY = 0;
        endY_ = 0;
        starY_ = 0;
        animation.setDuration(300);
        img.startAnimation(animation);
    }


    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 211 dp at density 1.5 is 316.5, giving
        // 317.
        return (int) (dpValue * scale + 0.5f);
    }

    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
