/*
 * A recording popup from dialog_recording with a tappable image and two text views. It is as wide
 * as the screen and slides in with PopupAnimation. Its background is partly see-through. A release
 * above the pop_layout panel dismisses it.
 */
package cn.teltebex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltebex.wenling.R;

public class VoicePoup extends PopupWindow {

    /**
     * Public so code outside can change the recording icon and the two texts while the popup is
     * showing.
     */
    public ImageView btn_vocie;
    public TextView text_time;
    public TextView text_time_time;

    public VoicePoup(Context context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewRecordingDialog = inflater.inflate(R.layout.dialog_recording, null);
        btn_vocie = (ImageView) viewRecordingDialog.findViewById(R.id.img_recording);
        text_time = (TextView) viewRecordingDialog.findViewById(R.id.text_vocie);
        text_time_time= (TextView) viewRecordingDialog.findViewById(R.id.text_vocie_time);

        // Only the image gets the caller's listener; the two text views take no clicks here.
        btn_vocie.setOnClickListener(itemsOnClick);

        // 设置弹出窗体的View
        this.setContentView(viewRecordingDialog);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // viewRecordingDialog添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        viewRecordingDialog.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Both values are relative to the inflated root: a release whose y is above the
                // panel's top edge dismisses.
                int height = viewRecordingDialog.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch on the root, whether or not the popup is dismissed.
                return true;
            }
        });

    }

}
