/*
 * Extends ListView with a stretchable header and a load-more footer. Dragging down from the top
 * grows the header and its image view by the finger's movement and reports a blur factor through
 * ChangeBulr. On release, a 400 ms animation shrinks both back to the configured heights and
 * reports its progress. A wrapping scroll listener forwards events to the caller's listener and
 * calls OnLastItemVisibleListener once the footer is the last visible row. addTop must supply the
 * header and the image view before the first touch.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.managerData.inter.OnLastItemVisibleListener;
import cn.teltebex.wenling.util.LogUtil;

public class ScrollTopListView extends ListView{
	public static final String MAX_TOP_HEIGHT = "maxTopHeight";//声明变量key 头部最高
	public static final String TOP_IMG_HEIGHT = "topImgHeight";//声明变量key 头部中图最高
	public static final String TOP_LAY_HEIGHT = "topLayHeight";//声明变量key 头部高度
	/**
	 * These sizes are in dp. The AttributeSet constructors replace them with unnamespaced
	 * attributes defaulting to 400, 200 and 200, so these values apply only to the Context-only
	 * constructor.
	 */
	private int IMG_HEIGHT = 200;//头部中图 默认高度
	private int LAY_HEIGHT = 245;//头部高度 默认高度
	private int MAX_HEIGHT = 453;//头部最高  默认高度
	private Context mContext;
	View view_top,view_foot;
	RelativeLayout lay_bg_logo;//放大缩小 图片
	TextView listview_foot_more;
	ProgressBar listview_foot_progress;
	int imgH;
	int maxheight;//头部最高 像素
	int view_topH;//切换前头部高
	int IMG_HEIGHT_;//切换后头部中图高度 像素
	int LAY_HEIGHT_;//切换后头部高度 像素
	int imgpxHeiht;//切换后头部中图 最低高度 像素
	float imgSizeChangeRange;//头部中图 放大缩小 范围  像素
	
	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLastItemVisibleListener onLastItemVisibleListener;
	
	public View getView_foot() {
		return view_foot;
	}

	public void addTop(View view,RelativeLayout lay_bg_logo) {
		this.view_top = view;
		this.lay_bg_logo = lay_bg_logo;
		this.addHeaderView(view);
	}

	public void addFoot(View view_foot) {
		this.view_foot = view_foot;
		listview_foot_more = (TextView) this.view_foot
				.findViewById(R.id.listview_foot_more);
		listview_foot_progress = (ProgressBar) this.view_foot
				.findViewById(R.id.listview_foot_progress);
		view_foot.setVisibility(View.INVISIBLE);
		this.addFooterView(view_foot);
		// Installs the internal listener on the real ListView; the overridden setOnScrollListener
		// only stores the caller's listener, which the internal one forwards to.
		super.setOnScrollListener(onScrollListener);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnLastItemVisibleListener(
			OnLastItemVisibleListener onLastItemVisibleListener) {
		this.onLastItemVisibleListener = onLastItemVisibleListener;
	}
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
			LogUtil.t("onScrollStateChanged  ");
			if (view != null) {
				boolean scrollEnd = false;
				// The footer's position equals the last visible position only while the footer is
				// on screen at the bottom; any exception counts as not at the end. The callback
				// can fire again on each state change while the footer stays visible.
				try {
					if (view.getPositionForView(ScrollTopListView.this.view_foot) == view
							.getLastVisiblePosition())
						scrollEnd = true;
					listview_foot_progress.setVisibility(View.VISIBLE);
					listview_foot_more.setText("正在加载中....");
				} catch (Exception e) {
					scrollEnd = false;
				}
				LogUtil.t(scrollEnd + "  ");
				if (scrollEnd) {
					ScrollTopListView.this.view_foot.setVisibility(View.VISIBLE);
					if (onLastItemVisibleListener != null) {
						// 回调函数
						onLastItemVisibleListener.onLastItemVisible();
					}
				}

			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}
	};

	private void init() {
		view_foot = LayoutInflater.from(getContext()).inflate(
				R.layout.listview_footer, null);
		addFoot(view_foot);
		// Pixel limits are computed once: at density 3 with the defaults of 400 and 200 dp,
		// maxheight is 1200 px, and both the minimum image height and the scale range are 600 px.
		maxheight = dip2px(mContext, MAX_HEIGHT);
		imgpxHeiht = dip2px(mContext, IMG_HEIGHT);
		imgSizeChangeRange=dip2px(mContext, MAX_HEIGHT-IMG_HEIGHT);//得到头部中图 放大缩小 范围
	}

	public ScrollTopListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public ScrollTopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		MAX_HEIGHT = attrs.getAttributeIntValue(null, MAX_TOP_HEIGHT, 400);
		IMG_HEIGHT = attrs.getAttributeIntValue(null, TOP_IMG_HEIGHT, 200);
		LAY_HEIGHT = attrs.getAttributeIntValue(null, TOP_LAY_HEIGHT, 200);
		init();
	}

	public ScrollTopListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		MAX_HEIGHT = attrs.getAttributeIntValue(null, MAX_TOP_HEIGHT, 400);
		IMG_HEIGHT = attrs.getAttributeIntValue(null, TOP_IMG_HEIGHT, 200);
		LAY_HEIGHT = attrs.getAttributeIntValue(null, TOP_LAY_HEIGHT, 200);
		init();
	}

	float starY = 0; // 移动开始值
	float endY = 0; // 上一次触摸位置Y轴坐标

	float starY_ = 0;
	float endY_ = 0;

	boolean isTop = false;
	private boolean mIsSupport = true;// 是否支持滑动缩放功能
	private boolean mIsTouchDown = false;
	private boolean mIsScaleImage = false;// 是否需要缩放背景图片
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View v = this.getChildAt(0);
		switch (ev.getAction()) {
		// There is no break, so a down event also runs the move branch; with endY at zero after
		// the last release, that calls changeHeight(0).
		case MotionEvent.ACTION_DOWN:// 按下事件，继续执行移动事件的处理
			// If the list is already scrolled past its top at touch-down, stretching stays off
			// until the first child's top returns to exactly 0 during a move.
			if (v.getTop() < 0) {
				mIsSupport = false;
			}
			starY_ = ev.getY();
			mIsTouchDown = true;
			mIsScaleImage = false;
		case MotionEvent.ACTION_MOVE:// 移动事件
			starY = ev.getY();
			if (mIsSupport) {
				if (endY == 0) {
					changeHeight(0);
				} else {
					// Stretching starts only after the finger is more than 10 px below its down
					// point, and each later move then adds its change since the previous event.
					// E.g. down at 100, then moves to 105 and 115: the first does nothing, and the
					// second grows the header by 115 - 105 = 10 px.
					float add = starY - starY_;
					if (add > 10) {
						mIsScaleImage = true;
					}
					if (mIsScaleImage) {
						changeHeight(starY - endY);
					}
				}
			} else {
				if (v.getTop() == 0) {
					mIsSupport = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:// 抬起事件
			mIsSupport = true;
			endY_ = ev.getY();
			if (starY_ != 0 && starY_ < endY_ && isTop) {
			}
			mIsTouchDown = false;
			mIsScaleImage = false;
			resetHeight();
			break;
		default:
			break;
		}

		endY = starY;
		return super.onTouchEvent(ev);

	}

	/**
	 * Grows the header and image by dy, or shrinks them when dy is negative, while the header is
	 * shorter than maxheight; from maxheight on, moves change nothing. The blur factor is 1 minus
	 * the image's extra height over the range: a laid-out 900 px image with a 600 px minimum and
	 * range gives 1 - 300 / 600 = 0.5.
	 */
	private void changeHeight(float dy) {
		int vh = view_top.getHeight();
		if (vh < maxheight) {
			isTop = true;
			android.widget.AbsListView.LayoutParams params = (android.widget.AbsListView.LayoutParams) view_top.getLayoutParams();
			params.height = (int) (vh + dy);
			view_top.setLayoutParams(params);

			// 增加大图的高度
			RelativeLayout.LayoutParams paramsLogo = (RelativeLayout.LayoutParams) lay_bg_logo.getLayoutParams();
			paramsLogo.height = (int) (lay_bg_logo.getHeight() + dy);
			lay_bg_logo.setLayoutParams(paramsLogo);
			
			imgChageCurrentSize = lay_bg_logo.getHeight()-imgpxHeiht;
			if(mChangeBulrAlpha!=null){//渐变高斯模糊  缩小
				mChangeBulrAlpha.changeDown((1f-(imgChageCurrentSize/imgSizeChangeRange)));
			}

		}
	}
	float imgChageCurrentSize = 0f;
	/**
	 * Takes the current measured heights as start values and the configured heights in pixels as
	 * targets, then zeroes the touch coordinates so the next gesture begins with endY == 0.
	 */
	private void resetHeight() {
		view_topH = view_top.getMeasuredHeight();
		imgH = lay_bg_logo.getMeasuredHeight();
		LAY_HEIGHT_ = dip2px(mContext, LAY_HEIGHT);
		IMG_HEIGHT_ = dip2px(mContext, IMG_HEIGHT);
		endY = starY = endY_ = starY_ = 0;
		animation.setDuration(400);
		lay_bg_logo.startAnimation(animation);
	}

	ChangeBulr mChangeBulrAlpha;//高斯模糊 渐变 接口 回调
	public void setChangeBulr(ChangeBulr mChangeBulrAlpha){
		this.mChangeBulrAlpha = mChangeBulrAlpha;
	}
	
	/*高斯模糊渐变接口*/
	public interface ChangeBulr{
		/**
		 * 还原的时候 发生变化
		 * @param changeNum 变化值 0 ~ 1
		 */
		public void changeUp(float changeNum);//还原的时候 发生变化
		/**
		 * 缩小
		 * @param changeNum 变化值
		 */
		public void changeDown(float changeNum);//缩小的时候 发生变化
	}
	
	/**
	 * Moves both heights linearly from start to target: a 1200 px header returning to 600 px is
	 * 1200 - 600 * 0.5 = 900 px halfway. A new touch sets mIsTouchDown, which cancels the
	 * animation and leaves the heights as they are.
	 */
	Animation animation = new Animation() {
		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			if (!mIsTouchDown) {
				android.widget.AbsListView.LayoutParams params = (android.widget.AbsListView.LayoutParams) view_top.getLayoutParams();
				params.height = (int) (view_topH - (view_topH - LAY_HEIGHT_)
						* interpolatedTime);
				view_top.setLayoutParams(params);
				RelativeLayout.LayoutParams paramsLay_bg = (RelativeLayout.LayoutParams) lay_bg_logo.getLayoutParams();
				paramsLay_bg.height = (int) (imgH - (imgH - IMG_HEIGHT_)
						* interpolatedTime);
				lay_bg_logo.setLayoutParams(paramsLay_bg);
				if(mChangeBulrAlpha!=null){//渐变高斯模糊  还原
					mChangeBulrAlpha.changeUp(interpolatedTime);
				}
			} else {
				animation.cancel();
			}
		}
	};
	
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 5 dp at density 1.5 is
		// 7.5 + 0.5, giving 8 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	private String TAG = "" + String.valueOf(this.getClass());

	private void log(String... msg) {
	}
}
