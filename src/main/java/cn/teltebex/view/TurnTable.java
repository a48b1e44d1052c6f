/*
 * A RelativeLayout that inflates layout_turn_table into itself and gathers its ten ImageViews,
 * lay1 to lay10, into a public array. Every constructor ends in init, so the array is filled once
 * the view is built.
 */
package cn.teltebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teltebex.wenling.R;

public class TurnTable extends RelativeLayout {
    Context mContext;

    public TurnTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public TurnTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public TurnTable(Context context) {
        super(context);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children to this layout, and the returned
        // view is this layout itself, so the id lookups below search this view's children.
        view_root = inflater.inflate(R.layout.layout_turn_table, this);
        initICO();
    }

    View view_root;

    ImageView rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl8, rl9, rl10;

    public ImageView[] imgs;

    private void initICO() {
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
        // Order follows the ids, so imgs[i] holds lay(i+1): imgs[0] is lay1 and imgs[9] is lay10.
        // The field is public so other code can read and change each image by index.
        imgs = new ImageView[]{rl1, rl2, rl3, rl4, rl5, rl6, rl7, rl8, rl9, rl10};
    }
}
