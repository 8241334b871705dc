/*
 * Adapter that lists the names in a shared play list and highlights the selected rows. Selection
 * lives in a SparseBooleanArray keyed by row position. getView reads that array to set each row's
 * selected state and text color. setSelectedItem marks a position and, in single mode, first
 * clears the previous one. The adapter does not notify itself, so the list redraws only after the
 * caller notifies it.
 */
package com.melrivik.fireplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedList;

public class List2 extends BaseAdapter {
	boolean isSingle = true;
	Context context;
	LinkedList<MainActivity.SrcInfo> playList;
	LayoutInflater mInflater;
	SparseBooleanArray selected;
	/**
	 * Starts at 0, so the first single-mode selection also clears position 0, which has no effect
	 * because nothing is marked yet.
	 */
	int old = 0;
	
	@SuppressWarnings("static-access")
	public List2(LinkedList<MainActivity.SrcInfo> playList, Context context) {
		super();
		this.context = context;
		this.playList = playList;
		selected = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		// Reads the shared list at call time, so changes to it appear once the adapter is
		// notified.
		return playList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the list entry, so callers index playList themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHloder hloder = null;
		
		if (convertView == null) {
			hloder = new ViewHloder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.list2, null);			
			convertView.setTag(hloder);
		} else {
			hloder = (ViewHloder) convertView.getTag();
		}
		// The text view is looked up again on every call, both for new and for recycled rows.
		hloder.text = (TextView) convertView.findViewById(R.id.text);
		hloder.text.setText(playList.get(position).srcName);
		
		// Positions never marked read as false, so they get the plain white style.
		if (selected.get(position)) {
			convertView.setSelected(true);
			hloder.text.setTextColor(0xFFFFEB3B);

		} else {
			convertView.setSelected(false);
			hloder.text.setTextColor(Color.WHITE);
		}		
		return convertView;
	}

	public void setSelectedItem(int itemPosition) {		
		// With isSingle false, earlier marks stay set and several rows stay highlighted at once.
		if(isSingle){
			if(old!=-1)
				selected.put(old, false);
			
		}
		 selected.put(itemPosition, true);	
		 old = itemPosition;

	}

	public class ViewHloder {
		TextView text;

	}
}
