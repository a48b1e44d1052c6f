/*
 * Shows a full-screen popup with a translucent backdrop and a bottom panel that slides in,
 * offering three share targets plus fav, delete and top actions. The share icons build a text from
 * the given content and link and pass it to ShareDataUtils with a platform name. The other three
 * icons only report a type constant to the caller's ShareOnClick. Cancel plays a slide-out
 * animation and dismisses shortly after it ends, while releasing a touch above the panel dismisses
 * at once.
 */
package cn.teltebex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.ShareDataUtils;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

public class PopupShare extends PopupWindow {
	public View rootView;
	LinearLayout lay_bottom;
	public LinearLayout lay_img_1,lay_text_1;
	public TextView text_cancle,text_share_fav,text_share_delete,text_share_top;
	public ImageView img_share_sina,img_share_tx,img_share_weixin,img_share_fav,img_share_delete,img_share_top;
	private Handler mHandler = new Handler();
	private Context mContext;
	public static final String SHARE_TOP = "SHARE_TOP";
	public static final String SHARE_DEL = "SHARE_DEL";
	public static final String SHARE_FAV = "SHARE_FAV";
	/**
	 * Receives one of the three type constants; the callback may be null, and the fav, delete and
	 * top icons then do nothing.
	 */
	public interface ShareOnClick{
		void onClick(String type);
	};

	/**
	 * The listeners capture the content, image and link and read them only when an icon is
	 * clicked; shareContent must not be null by then, because showShare calls length() on it.
	 */
	public PopupShare(Context context,final ShareOnClick shareOnClick,final String shareContent,final String shareImg,final String share_uri) {
		super(context);
		this.mContext=context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.popup_share_view, null);
		Animation animationIn = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_in);
		
		lay_bottom = (LinearLayout) rootView.findViewById(R.id.lay_bottom);
		lay_img_1 = (LinearLayout) rootView.findViewById(R.id.lay_img_1);
		lay_text_1 = (LinearLayout) rootView.findViewById(R.id.lay_text_1);
		lay_bottom.startAnimation(animationIn);
		text_cancle = (TextView) rootView.findViewById(R.id.text_cancle);//取消
		text_share_fav = (TextView) rootView.findViewById(R.id.text_share_fav);//收藏/删除
		text_share_delete = (TextView) rootView.findViewById(R.id.text_share_delete);
		text_share_top = (TextView) rootView.findViewById(R.id.text_share_top);//置顶
		img_share_sina = (ImageView) rootView.findViewById(R.id.img_share_sina);//新浪
		img_share_tx = (ImageView) rootView.findViewById(R.id.img_share_tx);//腾讯微博
		img_share_weixin = (ImageView) rootView.findViewById(R.id.img_share_weixin);//微信朋友圈
		img_share_fav = (ImageView) rootView.findViewById(R.id.img_share_fav);//收藏/删除
		img_share_delete = (ImageView) rootView.findViewById(R.id.img_share_delete);
		img_share_top = (ImageView) rootView.findViewById(R.id.img_share_top);
		img_share_sina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare(SinaWeibo.NAME,shareContent,shareImg,share_uri);
			}
		});
		img_share_tx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare(TencentWeibo.NAME,shareContent,shareImg,share_uri);
			}
		});
		img_share_weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare(WechatMoments.NAME,shareContent,shareImg,share_uri);
			}
		});
		img_share_fav.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shareOnClick!=null)shareOnClick.onClick(PopupShare.SHARE_FAV);
			}
		});
		img_share_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shareOnClick!=null)shareOnClick.onClick(PopupShare.SHARE_DEL);
			}
		});
		img_share_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(shareOnClick!=null)shareOnClick.onClick(PopupShare.SHARE_TOP);
			}
		});
		// Dismissal waits for the slide-out animation to end and then 100 ms more via the handler,
		// so the window closes only after the panel has moved off.
		text_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation animationOut = AnimationUtils.loadAnimation(mContext,
						R.anim.push_bottom_out);
				lay_bottom.startAnimation(animationOut);
				animationOut.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissPopup();
							}
						}, 100);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

			}
		});

		// 设置弹出窗体的View
		this.setContentView(rootView);
		// 设置弹出窗体的宽
		this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation_share);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x30000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// The listener returns true for every event, so the backdrop consumes all touches that
		// reach it; only an ACTION_UP above the panel's top edge closes the popup, and a release
		// at or below that edge does nothing here.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int height = rootView.findViewById(R.id.lay_bottom).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {// 在底部面板以上抬起时关闭
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	
	
	private void dismissPopup() {
		dismiss();
	}
	
	/**
	 * Reduces the panel to one delete entry. The top and delete icons and labels become invisible
	 * but keep their space, the first image and text rows are removed, and the fav icon gets the
	 * delete image and label. Clicks on that icon still report SHARE_FAV.
	 */
	public void setDel(){
		
		img_share_top.setVisibility(View.INVISIBLE);
		img_share_delete.setVisibility(View.INVISIBLE);
		text_share_delete.setVisibility(View.INVISIBLE);
		text_share_top.setVisibility(View.INVISIBLE);
		
		lay_img_1.setVisibility(View.GONE);
		lay_text_1.setVisibility(View.GONE);
		text_share_fav.setText("删除");
		img_share_fav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_share_delete));
	}
	
	/**
	 * Turns the top slot into a delete entry with the delete image and hides the other delete
	 * icon; clicks on the slot still report SHARE_TOP.
	 */
	public void setCarCircleDel(){
		img_share_delete.setVisibility(View.INVISIBLE);
		text_share_delete.setVisibility(View.INVISIBLE);
		text_share_top.setText("删除");
		img_share_top.setImageDrawable(mContext.getResources().getDrawable(R.drawable.img_share_delete));
	}
	
	/**
	 * Builds the text as the share_key string wrapped in # signs, then the content, then the link
	 * with no separator. Content over 120 characters is cut to its first 120. Content of 120 or
	 * fewer gets two trailing spaces, which end up between it and the link. E.g. 200 characters of
	 * content give 120 characters followed directly by the link.
	 */
	private void showShare(String name,String shareContent,String shareImg,String url) {
		
		StringBuffer textSb=new StringBuffer(); 
		textSb.append("#"+mContext.getResources().getString(R.string.share_key)+"# ");
		if(shareContent.length()>120)shareContent=shareContent.substring(0, 120);
		else shareContent = shareContent+"  ";
		textSb.append(shareContent);
		ShareDataUtils.showShare(mContext, false,name,  mContext.getResources().getString(R.string.share_key), textSb.toString()+url, shareImg);
	}

}
