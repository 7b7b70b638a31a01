/*
 * Shows a dialog for choosing the coin to toss. When CoinRegistry.groups has exactly one key, a
 * custom list of every coin in CoinRegistry.coins is shown, and pressing, dragging and releasing
 * picks the row under the finger. Otherwise an expandable list groups coins by key, and a child
 * click picks one. Either path stores the choice under "LastCoin" in the "com.ralraria.coinflip"
 * preferences, updates CoinRegistry.selectedIndex and hides the dialog. hide runs the dismiss
 * listener first, which tells a CoinFlip host through onCoinSelectDismissed(0).
 */
package com.ralraria.coinflip;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.i;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralraria.coinflip.util.DensityUtil;

import java.util.ArrayList;

public class CoinSelectDialog extends i {

	/**
	 * List that handles touches itself instead of using item clicks. The row is worked out from
	 * the touch y and the height of the first row below the headers, so every row is taken to be
	 * that same height.
	 */
	class CoinListView extends ListView
	{
		
		/**
		 * rowHeight stays 0 until the first touch, which is what triggers measuring it. topOffset
		 * is subtracted from the touch y before dividing by rowHeight.
		 */
		private int rowHeight=0,topOffset=0;
		/**
		 * Both are child indexes with headers counted, so subtracting getHeaderViewsCount gives
		 * the index into CoinRegistry.coins.
		 */
		private int selectedPos,touchPos;
		
		public CoinListView (Context context)
		{
			super(context);
		}
		
		@Override
		public boolean onTouchEvent(final MotionEvent e) {

		    int action = e.getAction();
			boolean result=false;
			
	        // Measured on the first touch rather than at construction, because children have no
	        // measured height before layout.
	        if (rowHeight==0)
	        {
	        	if (getHeaderViewsCount()>0)
	        		topOffset = getChildAt(0).getMeasuredHeight();
	        	
	        	topOffset=0;
	        	rowHeight = getChildAt(getHeaderViewsCount()).getMeasuredHeight();
	        }
			
		    switch (action) 
		    {
		      case MotionEvent.ACTION_DOWN:

		    	// Unchecks the current coin's row, when it is a visible child, before the row
		    	// under the finger is checked.
		    	if (getChildAt(CoinRegistry.selectedIndex+getHeaderViewsCount())!=null)
		    		((CoinItemView)getChildAt(CoinRegistry.selectedIndex+getHeaderViewsCount())).setChecked(false);
		    	
		    	// Example: rowHeight 100, no headers, y 250 gives child 2. The int cast truncates,
		    	// so y from 0 to 99 maps to row 0.
		    	selectedPos = getHeaderViewsCount()+(int) ((e.getY()-topOffset) / (rowHeight));
			    if (getChildAt(selectedPos)!=null)
			    	((CoinItemView)getChildAt(selectedPos)).setChecked(true);
			    result = true;
		        break;
		      case MotionEvent.ACTION_CANCEL:
		      // Cancel commits like release. The choice is only saved when it is a row and differs
		      // from the current coin; the dialog closes either way.
		      case MotionEvent.ACTION_UP:
			    // A release below the last row leaves selectedPos at or past getChildCount, so
			    // nothing is saved. Releasing on the already selected coin also skips the write.
			    if (selectedPos<getChildCount() && CoinRegistry.selectedIndex!=selectedPos-getHeaderViewsCount())
			    {
			    	CoinRegistry.selectedIndex = selectedPos-getHeaderViewsCount();
			    	SharedPreferences.Editor prefsEditor = context.getSharedPreferences("com.ralraria.coinflip", Context.MODE_PRIVATE).edit();
			    	// In this layout LastCoin holds the coin's getId string.
			    	prefsEditor.putString("LastCoin", CoinRegistry.coins.get(selectedPos-getHeaderViewsCount()).getId()).commit();
			    	// Tells CoinFlip that a different coin was picked.
			    	CoinFlip.coinChanged = true;
			    }
		        
		        CoinSelectDialog.this.hide();
			    result = true;
		        break;
		      case MotionEvent.ACTION_MOVE:
		    	// Same row formula as ACTION_DOWN. The check moves only when the finger enters a
		    	// different real row, so headers and the space below the last row are never
		    	// checked.
		    	touchPos = getHeaderViewsCount()+(int) ((e.getY()-topOffset) / (rowHeight));
		    	if (selectedPos!=touchPos && touchPos<getChildCount() && touchPos>=getHeaderViewsCount() )
		    	{
		    		((CoinItemView)getChildAt(selectedPos)).setChecked(false);
		    		((CoinItemView)getChildAt(touchPos)).setChecked(true);
				    selectedPos=touchPos;
		    	}
			    result = true;
		        break;
		    }
		    return result;
		}
	}
	
	/**
	 * Callback run by notifyDismissed, which hide calls before the dialog closes.
	 */
	public interface CoinSelectListener {
		void onDismissed();
	}

	private CoinSelectListener dismissListener;
	private Context context;
	/**
	 * Chooses the group title indent: exactly 480 gets 18dp, any other width gets 27dp.
	 */
	private int layoutWidth=480;
	private ListView listView;
	private ExpandableListView expandableView;

	/**
	 * Adapter for the grouped layout. Groups are the keys of CoinRegistry.groups in key-set
	 * iteration order, and children are the coins listed under each key. getGroup builds a fresh
	 * key array on every call, so positions hold only while that iteration order stays the same.
	 */
	public class CoinGroupAdapter extends BaseExpandableListAdapter {
		public TextView createGroupView() {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtil.dpToPx(getContext(), 64));
			TextView textView = new TextView(context);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL);

			textView.setPadding(
					layoutWidth == 480 ? DensityUtil.dpToPx(getContext(), 18)
					: DensityUtil.dpToPx(getContext(), 27), 0, 0, 0);
			return textView;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return CoinRegistry.groups.get(this.getGroup(groupPosition).toString()).get(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// The child id is CoinRegistry.coinId of the coin's id string. The click listener
			// treats this id as the coin index, and hasStableIds returning true lets the list rely
			// on it.
			return CoinRegistry.coinId(CoinRegistry.groups.get(this.getGroup(groupPosition).toString()).get(
					childPosition).getId());
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return CoinRegistry.groups.get(this.getGroup(groupPosition).toString()).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new view is built on every call and convertView is ignored. If building
			// CoinItemView throws, null is returned.
			CoinItemView view = null;
			try {
				view = new CoinItemView(CoinSelectDialog.this.context,
						(Coin) getChild(groupPosition, childPosition));
			} catch (Exception ex) {
			}
			return view;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return CoinRegistry.groups.keySet().toArray()[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return CoinRegistry.groups.keySet().size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TextView textView = createGroupView();
			textView.setText(getGroup(groupPosition).toString());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			return textView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	public class CoinListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CoinRegistry.coins.size();
		}

		@Override
		public Object getItem(int position) {
			return CoinRegistry.coins.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CoinItemView view = null;

			try {
				view = new CoinItemView(CoinSelectDialog.this.context,
						(Coin) getItem(position));
				// Keeps parent views from intercepting the row's touch stream.
				view.requestDisallowInterceptTouchEvent(true);
			} catch (Exception ex) {
				return null;
			}
			// The checked row mirrors CoinRegistry.selectedIndex, so list positions and that index
			// must refer to the same order of CoinRegistry.coins.
			if (CoinRegistry.selectedIndex == position)
				view.setChecked(true);
			else
				view.setChecked(false);

			return view;
		}
	}

	public CoinSelectDialog(Context ctx, int width) {
		super(ctx);

		this.context = ctx;
		// Read later by CoinGroupAdapter for the group title indent.
		layoutWidth = width;
		TextView titleTextView = new TextView(ctx);
		titleTextView.setText("Select Coins");
		
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		titleTextView.setTextColor(Color.WHITE);
		setTitle("  Select Coins");
		
		int padding = DensityUtil.dpToPx(getContext(), 10);
		titleTextView.setPadding(DensityUtil.dpToPx(getContext(), 33), padding, padding,
				padding);
		
		// construct listview of all coins.

		if (CoinRegistry.groups.keySet().size() == 1) {
			// Flat layout used when there is a single group: CoinListView with CoinListAdapter
			// over all of CoinRegistry.coins.
			listView = new CoinListView(ctx);
			listView.setScrollingCacheEnabled(true);

			listView.setPadding(0, DensityUtil.dpToPx(getContext(), 5), 0,
					DensityUtil.dpToPx(getContext(), 20));
			listView.setAdapter(new CoinListAdapter());
			listView.setDivider(null);
			listView.setBackgroundResource(R.drawable.dialog_bg);			
			listView.invalidate();

			setDismissListener(new CoinSelectListener() {
				@Override
				public void onDismissed() {
					if(CoinSelectDialog.this.context instanceof CoinFlip)
						((CoinFlip) CoinSelectDialog.this.context)
							.onCoinSelectDismissed(0);
				}
			});

			setContentView(listView);
			
		} else {
			// Grouped layout for two or more groups. Selection here comes from child clicks, not
			// from raw touch handling.
			expandableView = new ExpandableListView(ctx);
			expandableView.setScrollingCacheEnabled(true);
			expandableView.setAdapter(new CoinGroupAdapter());
			expandableView.setBackgroundColor(Color.BLACK);
			expandableView.setCacheColorHint(0);

			int listPadding = DensityUtil.dpToPx(getContext(), 5);
			expandableView.setPadding(listPadding, 0, listPadding, 0);			

			expandableView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							// The host switches coin first, then the id is saved and becomes
							// selectedIndex. Returning false leaves the click unconsumed.
							if(CoinSelectDialog.this.context instanceof CoinFlip)
								((CoinFlip) CoinSelectDialog.this.context)
										.selectCoin((int) id);
							SharedPreferences.Editor prefsEditor = context
									.getSharedPreferences(
											"com.ralraria.coinflip",
											Context.MODE_PRIVATE).edit();
							// Here LastCoin holds the child id number as text, while the flat list
							// stores the coin's getId string.
							prefsEditor.putString("LastCoin", String.valueOf((int)id));
							prefsEditor.commit();
							CoinRegistry.selectedIndex = (int)id;
							CoinSelectDialog.this.hide();
							return false;
						}
					});

			expandableView.invalidate();
			setDismissListener(new CoinSelectListener() {
				@Override
				public void onDismissed() {
					if(CoinSelectDialog.this.context instanceof CoinFlip)
						((CoinFlip) CoinSelectDialog.this.context)
								.onCoinSelectDismissed(0);
				}
			});
			setContentView(expandableView);
		}
	}

	/**
	 * Opens the group holding the current coin and selects that child. It returns early in the
	 * flat layout, where expandableView is never built. The search compares ids against the coin
	 * at selectedIndex and keeps the last match; with no match it falls back to group 0, child 0.
	 */
	public void expandToCurrentCoin()
	{
		if (CoinRegistry.groups.keySet().size() == 1) 
			return;
		
		ArrayList<String> keyArray = new ArrayList<String> ();
		keyArray.addAll(CoinRegistry.groups.keySet());
		
		int posX = 0, posY = 0;
		for (int i = 0; i < keyArray.size(); i++) {
			for (int j = 0; j < CoinRegistry.groups.get(keyArray.get(i))
					.size(); j++) {
				if (CoinRegistry.groups.get(keyArray.get(i)).get(j).getId()
						.equals(CoinRegistry.coins.get(CoinRegistry.selectedIndex)
								.getId())) {
					posX = j;
					posY = i;
				}
			}
		}

		expandableView.expandGroup(posY);
		expandableView.setSelectedChild(posY, posX, false);
	}

	public void setDismissListener(CoinSelectListener listener) {
		this.dismissListener = listener;
	}

	/**
	 * Relies on a listener being set; the constructor installs one in both layouts.
	 */
	public void notifyDismissed() {
		this.dismissListener.onDismissed();
	}

	@Override
	public void hide() {
		notifyDismissed();
		super.hide();
	}
}
