/*
 * Lays out ten square image cells as a ring around a grid four cells wide and three high, sized
 * from the screen width. It puts the start text over the two middle cells and moves a highlight
 * cursor onto any cell on request. Each constructor inflates the layout into this view and then
 * runs setup in order: cell size and positions, then the images, then the text. change(int) reads
 * the same position table and cell size to place the cursor.
 */
package cn.teltebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.util.OtherUtil;

public class MyMarqueeLayout extends AbsoluteLayout {
	/**
	 * Pixel offsets {x, y} of the ten cells, indexed the same as imgs; cell 0 is the top-left
	 * corner and the index runs clockwise round the ring.
	 */
	int[][] postions = new int[10][2];
	ImageView rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl8, rl9, rl10, img_cursor;
	public ImageView[] imgs;
	public TextView text_start;
	Context mContext;
	public int imgWith;
	int marginLef = 0, marginRight = 0, imgPadding;
	int width;
	AttributeSet attrs;

	public MyMarqueeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.attrs = attrs;
		init();
	}

	public MyMarqueeLayout(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public MyMarqueeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		this.attrs = attrs;
		init();
	}

	private void init() {
		System.out.println("init");
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view_root = inflater.inflate(R.layout.layout_marquee_abs, this);
		rl1 = (ImageView) view_root.findViewById(R.id.lay1);
		rl2 = (ImageView) view_root.findViewById(R.id.lay2);
		rl3 = (ImageView) view_root.findViewById(R.id.lay3);
		rl4 = (ImageView) view_root.findViewById(R.id.lay4);
		rl5 = (ImageView) view_root.findViewById(R.id.lay5);
		rl6 = (ImageView) view_root.findViewById(R.id.lay6);
		rl7 = (ImageView) view_root.findViewById(R.id.lay7);
		rl8 = (ImageView) view_root.findViewById(R.id.lay8);
		rl9 = (ImageView) view_root.findViewById(R.id.lay9);
		rl10 = (ImageView) view_root.findViewById(R.id.lay10);
		text_start = (TextView) view_root.findViewById(R.id.start);
		img_cursor = (ImageView) view_root.findViewById(R.id.img_cursor);

		imgs = new ImageView[] { rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl8, rl9,
				rl10 };

		// This must run first, because drawImgs, locationTextView and change all read imgWith and
		// postions, which stay zero until it has run.
		calculteImgsLocation();

		drawImgs();

		locationTextView();

	}

	private void calculteImgsLocation() {
		marginLef = OtherUtil.dip2px(mContext, 10);
		marginRight = marginLef;
		imgPadding = OtherUtil.dip2px(mContext, 2);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

		int layWith = width - marginLef - marginRight;

		// Four cells span the screen width minus both margins, truncated. E.g. a 1080 px screen
		// with 30 px margins gives 1020 / 4.0 = 255 px per cell; the x offsets below start at 0.
		imgWith = (int) (layWith / 4.0);
		for (int i = 0; i <= 3; i++) {
			postions[i][0] = imgWith * i;
			postions[i][1] = 0;
		}

		// The bottom row runs right to left to keep the ring clockwise: with 255 px cells, cells 5
		// to 8 sit at x = 765, 510, 255, 0 with y = 510.
		for (int i = 5; i <= 8; i++) {
			if (i == 5)
				postions[i][0] = imgWith * 3;
			if (i == 6)
				postions[i][0] = imgWith * 2;
			if (i == 7)
				postions[i][0] = imgWith * 1;
			if (i == 8)
				postions[i][0] = 0;
			postions[i][1] = imgWith * 2;
		}

		// The two middle-row cells close the ring: cell 4 on the right follows the top row, and
		// cell 9 on the left follows the bottom row.
		postions[4][0] = imgWith * 3;
		postions[4][1] = imgWith;

		postions[9][0] = 0;
		postions[9][1] = imgWith;

	}

	private void drawImgs() {
		int count = postions.length;
		for (int i = 0; i < count; i++) {
			LayoutParams layoutParams = (LayoutParams) imgs[i]
					.getLayoutParams();
			layoutParams.width = imgWith;
			layoutParams.height = imgWith;
			layoutParams.x = postions[i][0];
			layoutParams.y = postions[i][1];
			imgs[i].setLayoutParams(layoutParams);
		}
	}

	private void locationTextView() {
		LayoutParams layoutParams = (LayoutParams) text_start
				.getLayoutParams();
		// The text spans the two middle cells of row two; 8 dp less height and a 4 dp lower y
		// leave a 4 dp gap at its top and bottom.
		layoutParams.width = imgWith * 2;
		layoutParams.height = imgWith - OtherUtil.dip2px(mContext, 8);
		layoutParams.x = imgWith;
		layoutParams.y = imgWith + OtherUtil.dip2px(mContext, 4);
		text_start.setLayoutParams(layoutParams);

	}

	/**
	 * Shows the cursor over cell what, which must be 0 to 9 or the array access throws. The cursor
	 * is 6 dp larger than a cell and shifted 4 dp up and left, so it overhangs the cell by 4 dp at
	 * top and left and by 2 dp at bottom and right.
	 */
	public void change(int what) {
		img_cursor.setVisibility(View.VISIBLE);
		LayoutParams layoutParams = (LayoutParams) img_cursor
				.getLayoutParams();
		layoutParams.height = imgWith + OtherUtil.dip2px(mContext, 6);
		layoutParams.width = imgWith + OtherUtil.dip2px(mContext, 6);
		layoutParams.x = postions[what][0] - OtherUtil.dip2px(mContext, 4);
		layoutParams.y = postions[what][1] - OtherUtil.dip2px(mContext, 4);
		img_cursor.setLayoutParams(layoutParams);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
