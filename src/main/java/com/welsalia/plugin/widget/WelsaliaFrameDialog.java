/*
 * Builds a white dialog, much like AlertDialog, entirely in code: a blue title row, a content row
 * and one button row, separated by one-pixel dividers. The view tree is only created in onCreate,
 * so setTitle, setContent and setPositiveButton touch null views if they are called before the
 * dialog is created. When width and height are positive they override the window size, and a false
 * mCancelAble blocks key and touch handling. By default the button dismisses the dialog.
 */
package com.welsalia.plugin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsalia.plugin.activity.WelsaliaBaseActivity;
import com.welsalia.plugin.resource.Drawables;
import com.welsalia.plugin.util.DrawableUtils;

/**
 *  标准提示框,非常类似于AlertDialog
 *
 */
public class WelsaliaFrameDialog extends Dialog
{

	/**弹出框宽度*/
	private int width;
	/**弹出框高度*/
	private int height;

	/**
	 * When false, onKeyDown and onTouchEvent return false without calling the Dialog defaults, so
	 * neither keys nor outside touches cancel the dialog.
	 */
	public boolean mCancelAble = true;

	private Context mContext;
	private TextView mTitle_tv;
	private TextView mContent_tv;
	private LinearLayout mBottom_ly;
	private LinearLayout mTitle_ly;
	private LinearLayout mContent_ly;
	private Button mPositive_btn;

	public WelsaliaFrameDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * Width and height stay at 0, so onCreate keeps the window's own size.
	 */
	public WelsaliaFrameDialog(Context context,Boolean cancelAble) {
		super(context);
		mContext = context;
		mCancelAble = cancelAble;
	}
	
	public WelsaliaFrameDialog(Context context,int width,int height) {
		this(context);
		this.mContext = context;
		this.width = width;
		this.height = height;
	}
	
	public WelsaliaFrameDialog(Context context,int width,int height,Boolean cancelAble) {
		// Chaining to the one-argument constructor already stores the context, so only the size
		// and the flag are set here.
		this(context);
		this.width = width;
		this.height = height;
		this.mCancelAble = cancelAble;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(getlayoutView());
		Drawable background = DrawableUtils.loadDrawable(mContext.getResources(), WelsaliaBaseActivity.class,
								Drawables.dialogBgImage);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		// Only positive sizes are applied; 0 or negative constants such as FILL_PARENT leave the
		// window's default size.
		if (width > 0) {
			lp.width = width;
		}
		if (height > 0) {
			lp.height = height;
		}
		dialogWindow.setBackgroundDrawable(background);
		// The changed attributes only take effect once they are written back here.
		dialogWindow.setAttributes(lp);
		
		// This is the default action. A later setPositiveButton call with a non-null listener
		// replaces it, and that listener must then dismiss the dialog itself.
		mPositive_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WelsaliaFrameDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * 设置对话框标题
	 * @param title
	 */
	public void setTitle(String title) {
		// This overloads Dialog.setTitle(CharSequence) rather than overriding it, so only String
		// arguments reach this version.
		mTitle_tv.setText(title);
		mTitle_ly.setVisibility(View.VISIBLE);
		mTitle_tv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置内容
	 * @param content
	 */
	public void setContent(String content) {
		mContent_tv.setText(content);
		mContent_ly.setVisibility(View.VISIBLE);
		mContent_tv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置确定按钮和点击监听事件
	 * @param text CharSequence
	 * @param listener OnClickListener
	 */
	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		mPositive_btn.setText(text);
		// A null listener keeps the current one, which is normally the dismiss set in onCreate.
		if (listener != null) mPositive_btn.setOnClickListener(listener);
		mBottom_ly.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false skips Dialog's own key handling, so the back key cannot cancel the
		// dialog.
		if (!mCancelAble) {
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	private LinearLayout getlayoutView() {
		LinearLayout layout = new LinearLayout(mContext);
		// This is the root column; its children are stacked top to bottom in the order they are
		// added below.
		layout.setLayoutParams(getLinearLayoutParam(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		//标题布局
		mTitle_ly = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp = getLinearLayoutParam(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mTitle_ly.setLayoutParams(lp);
		mTitle_ly.setPadding(10, 10, 10, 10);
		layout.addView(mTitle_ly);
		
		//标题
		LinearLayout.LayoutParams lp0 = getLinearLayoutParam(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		mTitle_tv = new TextView(mContext);
		mTitle_tv.setGravity(Gravity.CENTER);
		mTitle_tv.setLayoutParams(lp0);
		mTitle_tv.setTextColor(Color.parseColor("#0c74bd"));
		mTitle_tv.setTextSize(24);
		mTitle_ly.addView(mTitle_tv);
		
		//分割线
		LinearLayout.LayoutParams lp1 = getLinearLayoutParam(LayoutParams.FILL_PARENT,1);
		TextView v = new TextView(mContext);
		v.setBackgroundColor(Color.parseColor("#0c74bd"));
		v.setLayoutParams(lp1);
		layout.addView(v);
		
		//内容布局
		LinearLayout.LayoutParams lp2 = getLinearLayoutParam(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		mContent_ly = new LinearLayout(mContext);
		mContent_ly.setLayoutParams(lp2);
		mContent_ly.setPadding(10, 10, 10, 10);
		layout.addView(mContent_ly);
		
		//内容
		LinearLayout.LayoutParams lp3 = getLinearLayoutParam(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp3.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		mContent_tv = new TextView(mContext);
		mContent_tv.setLayoutParams(lp3);
		mContent_tv.setTextColor(Color.parseColor("#333333"));
		mContent_tv.setTextSize(20);
		mContent_ly.addView(mContent_tv);
		
		//分割线
		LinearLayout.LayoutParams lp4 = getLinearLayoutParam(LayoutParams.FILL_PARENT,1);
		TextView v1 = new TextView(mContext);
		v1.setBackgroundColor(Color.parseColor("#333333"));
		lp4.topMargin = 5;
		v1.setLayoutParams(lp4);
		layout.addView(v1);
		
		//按钮布局
		mBottom_ly = new LinearLayout(mContext);
		LinearLayout.LayoutParams lp5 = getLinearLayoutParam(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lp5.topMargin = 15;
		mBottom_ly.setLayoutParams(lp5);
		mBottom_ly.setOrientation(LinearLayout.HORIZONTAL);
		mBottom_ly.setGravity(Gravity.CENTER);
		layout.addView(mBottom_ly);
		
		// setPositiveButton replaces this label if it is called.
		mPositive_btn = getButton("确定");
		mBottom_ly.addView(mPositive_btn);
		return layout;
	}
	
	private Button getButton(String text) {
		// These three colors are passed to DrawableUtils to build the button's state-based
		// background.
		StateListDrawable stateDrawable = DrawableUtils.createStateDrawable(Color.parseColor("#ffffff"),
				Color.parseColor("#0c74bd"),Color.parseColor("#0c74bd"));
		Button button = new Button(mContext);
		button.setLayoutParams(getLinearLayoutParam(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		button.setBackgroundDrawable(stateDrawable);
		button.setText(text);
		button.setTextColor(Color.parseColor("#333333"));
		button.setTextSize(24);
		return button;
	}
	
	/**
	 * Shorthand for LinearLayout.LayoutParams; width and height take pixels or the FILL_PARENT and
	 * WRAP_CONTENT constants.
	 */
	private LinearLayout.LayoutParams getLinearLayoutParam(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Uses the same guard as onKeyDown and skips Dialog's handling of touches outside the
		// window.
		if (!mCancelAble) {
			return false;
		}else {
			return super.onTouchEvent(event);
		}
	}
	
}
