/*
 * Builds and shows two kinds of dialog and returns each one already showing. The first is an alert
 * whose title, message and row of buttons are built from the arguments; the second is a wait
 * dialog with a single message. Both report back through DialogCallback and pass the caller's tag
 * through unchanged. Button clicks carry the clicked index into buttonText, and cancels arrive
 * only when the dialog is cancelable. The callback may be null; clicks then only dismiss the
 * dialog when isDismissAfterClickBtn is set.
 */
package com.quaneno.three.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneno.three.R;
import com.quaneno.three.util.DensityKit;
import com.quaneno.three.util.StringKit;

/**
 * used:对话框控件<br/><br/><br/>
 */
public class DialogMaker {

    public static Dialog showCommonaAlertDialog(Context context, final String title, final String msg, final String[] buttonText,
    		final DialogCallback callback, boolean isRespondCancel, final boolean isDismissAfterClickBtn, final Object tag) {
        final Dialog dialog = new Dialog(context, R.style.DialogNoTitleAndTranslucenStyle);

        // 得到视图
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_common_alert_dialog, null);
        
        // 标题
        TextView titleTv = (TextView) contentView.findViewById(R.id.yi_dialog_title);
        // 内容
        TextView contentTv = (TextView) contentView.findViewById(R.id.yi_dialog_content);
        
        // 监听点击事件
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The Integer tag set on each button is its index in buttonText, so the caller
                    // learns which button was pressed.
                    callback.onButtonClicked(dialog, (Integer) v.getTag(), tag);
                }
                // With isDismissAfterClickBtn false the dialog stays open, and the caller must
                // dismiss it from the callback.
                if (isDismissAfterClickBtn) {
                    dialog.dismiss();
                }
            }
        };
        // Cancel fires on back press or outside touch, only when isRespondCancel is true. It does
        // not fire for button clicks that dismiss the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dia) {
                if (callback != null) {
                    callback.onCancelDialog(dialog, tag);
                }
            }
        });
        dialog.setCancelable(isRespondCancel);

        if (buttonText != null && buttonText.length > 0) {
            int length = buttonText.length;
            LinearLayout buttonLayout = (LinearLayout) contentView
                    .findViewById(R.id.yi_dialog_button_lay);

            // One params object is shared by all buttons; zero width with weight 1 splits the row
            // evenly, so three buttons each take a third.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, DensityKit.dip2px(context,40));
            params.weight = 1;
            for (int i = 0; i < length; i++) {
                Button button = new Button(context);
                button.setText(buttonText[i]);
                button.setTag(Integer.valueOf(i));

                button.setSingleLine(true);
                button.setEllipsize(TextUtils.TruncateAt.END);

                button.setOnClickListener(listener);

                // The size is set in raw pixels from the converted value, so it does not follow
                // the system font scale.
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityKit.dip2px(context, 16));
                button.setTextColor(0xff007cff);
                button.setGravity(Gravity.CENTER);

                // The background is chosen by position. A lone button gets the single style; two
                // buttons get left then right; three get left, mid, right.
                if (i==0&&1==length) {
                    button.setBackgroundResource(R.drawable.yd_alert_dialog_single_button_selector);
                } else if(i==0) {
                	button.setBackgroundResource(R.drawable.yd_alert_dialog_left_button_selector);
                } else if (i > 0 && length > 2 && length-1!=i) {
                	button.setBackgroundResource(R.drawable.yd_alert_dialog_mid_button_selector);
                } else if (length - 1 == i) {
                	button.setBackgroundResource(R.drawable.yd_alert_dialog_right_button_selector);
                }
                button.setPadding(10, 10, 10, 10);
                buttonLayout.addView(button, params);
                
                View lineView = new View(context);
                lineView.setBackgroundColor(Color.parseColor("#b2b2b2"));
                
                // A one-pixel divider goes after every button except the last, so three buttons
                // get two dividers.
                if((i < (length -1))&&(length>1)){
                	LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT);
                	buttonLayout.addView(lineView, lineParam);
                }
            }
        }

        // 赋值
        if (StringKit.isNotEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setText("提示");
            titleTv.setVisibility(View.VISIBLE);
        }
        if (StringKit.isNotEmpty(msg)) {
            contentTv.setText(msg);
            contentTv.setVisibility(View.VISIBLE);
        } else {
        	// With no message, the title text is also shown as the body; if both are empty the
        	// body is hidden.
        	if (StringKit.isNotEmpty(title)) {
                contentTv.setText(title);
                contentTv.setVisibility(View.VISIBLE);
            } else {
            	contentTv.setVisibility(View.GONE);
            }
        }
        dialog.setContentView(contentView);
        dialog.show();

        return dialog;
    }

    public static Dialog showCommonWatiDialog(Context context,String msg,
            DialogCallback callback, boolean isRespondCancel,Object tag) {
		final Dialog pg = new Dialog(context, R.style.progress_dialog);
		// The content view must be set before the dialog's findViewById below can find the message
		// view.
		pg.setContentView(R.layout.layout_progress_dialog);
		pg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (callback != null) {
                    callback.onCancelDialog(pg, tag);
                }
			}
		});
		pg.setCancelable(isRespondCancel);
		// A transparent window background leaves only the layout's own drawing visible.
		pg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msgTv = (TextView) pg.findViewById(R.id.id_tv_loadingmsg);
		
		msgTv.setText(msg);
		pg.show();
		return pg;
    }

    /**
     * 对话框按钮回调
     */
    public interface DialogCallback {
        /**
         * 点击事件
         *
         * @param dialog 对话框
         * @param index  buttonText字符数组的下标
         * @param tag    dialog调用处传递过来的tag
         */
        public void onButtonClicked(Dialog dialog, int index, Object tag);

        /**
         * 取消回调函数
         *
         * @param dialog
         * @param tag    dialog调用处传递过来的tag
         */
        public void onCancelDialog(Dialog dialog, Object tag);
    }
}
