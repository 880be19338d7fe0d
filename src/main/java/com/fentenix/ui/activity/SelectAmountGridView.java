/*
 * Builds a grid of selectable amounts from a list of Integers and tracks the current choice.
 * initLayout must run first, because it creates the grid and the adapter that setDataList,
 * getImageAdapter and getGridView rely on. A click stores the position and amount, then reports
 * the position through the callback. While drawing, the adapter highlights the cell at selectPos
 * and copies that cell's amount into selectAmount. MyGridView measures with an effectively
 * unlimited height, so every row is laid out.
 */
package com.fentenix.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.ui.res.ResUtils;

import java.util.List;

public class SelectAmountGridView implements  AdapterView.OnItemClickListener{

	public interface onCallBackGridView {
		public void oncallBack(int position);
	}

	/**
	 * context
	 */
	private Context context;

	ImageAdapter	imageAdapter;
	MyGridView gridView;

	LayoutInflater inflater = null;

	/**
	 * The selected value
	 */
	private int selectPos = 0;
	/**
	 * A value of 0 or less means nothing is chosen, and getSelectedAmount then falls back to the
	 * first amount.
	 */
	private int selectAmount = 0;
	
	/**
	 * Raw list whose elements are cast to Integer when read, so any other element type throws
	 * ClassCastException.
	 */
	List amounts;
	onCallBackGridView	callback;

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public SelectAmountGridView(Context context,List amounts,onCallBackGridView callback) {
		this.context = context;
		this.amounts = amounts;
		this.callback = callback;
		inflater = LayoutInflater.from(context);
	}


	/**
	 * Initialize the entire amount of a large layout
	 * @param columnCount The number of columns
	 * @return
	 */
	public LinearLayout initLayout(int columnCount){

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);

		//The first step to add the first GridView
		gridView = new MyGridView(context, null);
		gridView.setBackgroundResource(ResUtils.getColorId(context, "transparent_all"));
		// columnCount sets the number of columns; rows follow from the list size.
		gridView.setNumColumns(columnCount);
		// GridView spacing is given in pixels, so the gap does not scale with screen density.
		gridView.setHorizontalSpacing(20);
		gridView.setVerticalSpacing(20);
		gridView.setGravity(Gravity.CENTER);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));


		imageAdapter = new ImageAdapter(context);
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(this);

		layout.addView(gridView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		return layout;
	}
	
	
	public ImageAdapter getImageAdapter() {
		return imageAdapter;
	}


	public MyGridView getGridView() {
		return gridView;
	}


	/**
	 * A null list is ignored, and the current list stays. imageAdapter must already exist, so
	 * initLayout has to have run.
	 */
	public void setDataList(List amounts){
		if(amounts != null){
			this.amounts = amounts;
			imageAdapter.notifyDataSetChanged();
		}
	}
	public List getListBeans(){
		return amounts;
	}


	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Position and amount are stored before the callback runs, so the callback can read them.
		// The grid is not redrawn here, so the highlight moves only when the adapter is notified.
		selectPos = position;
		this.selectAmount = (Integer) amounts.get(position);
		callback.oncallBack(position);
	}	
	
	public int getSelectedAmount(){
		// For example, the list [10, 30, 50] with nothing chosen returns 10. An empty list makes
		// get(0) throw.
		if(selectAmount <= 0) selectAmount = (Integer) amounts.get(0);
		return selectAmount;
	}
	public int getSelectPos() {
		return selectPos;
	}
	
	public void setSelectPos(int selectPos) {
		this.selectPos = selectPos;
	}

	public void setSelectAmount(int amount) {
		this.selectAmount = amount;
	}
	
	private final class ViewHolder{
		TextView amountText;
		RelativeLayout layout;
	}
	
	public class ImageAdapter extends BaseAdapter{

		private Context context;
		public ImageAdapter(Context context) {
			this.context = context; 
		}
		@Override
		public int getCount() {
			// The cell count follows the current list, so setDataList changes the grid size on the
			// next redraw.
			return amounts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Newly inflated cells keep their views in a ViewHolder tag, so recycled cells skip
			// the findViewById lookups.
			if (convertView == null) { 
				viewHolder = new ViewHolder();  
				convertView = inflater.inflate(ResUtils.getLayoutId(context, "ipay_ui_select_amount_item"), parent, false);
				viewHolder.layout = (RelativeLayout) convertView.findViewById(ResUtils.getId(context, "line_select_amount")); 
				viewHolder.amountText = (TextView) convertView.findViewById(ResUtils.getId(context, "tv_select_amount"));
				convertView.setTag(viewHolder); 
			} else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Integer amount = (Integer) amounts.get(position);
			
				if(position == selectPos) { 
					// Drawing the selected cell overwrites selectAmount, so after setSelectPos and
					// a redraw, the amount matches the new position.
					setSelectAmount(amount);
					viewHolder.amountText.setBackgroundColor(context.getResources().getColor(ResUtils.getColorId(context, "ipay_color_value_7")));
					viewHolder.amountText.setTextColor(context.getResources().getColor(ResUtils.getColorId(context, "ipay_color_value_1")));
					viewHolder.layout.setVisibility(View.VISIBLE);
				} else {					
					viewHolder.amountText.setBackgroundColor(context.getResources().getColor(ResUtils.getColorId(context, "ipay_color_value_2")));
					viewHolder.amountText.setTextColor((context.getResources().getColor(ResUtils.getColorId(context, "ipay_color_value_6"))));
					viewHolder.layout.setVisibility(View.INVISIBLE);
				}
				// Each amount is shown with the yuan sign appended; for example, 30 is shown as
				// "30元".
				viewHolder.amountText.setText(String.valueOf(amount) + "元");
			return convertView;
		}
	}
	
	
	public class MyGridView extends GridView {
        public MyGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        // 高度不受限，显示全部条目
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold. With AT_MOST, the
            // grid takes the height of all its rows; for example, 10 amounts in 3 columns need 4
            // rows, so it never scrolls inside a parent.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
	
	
}
