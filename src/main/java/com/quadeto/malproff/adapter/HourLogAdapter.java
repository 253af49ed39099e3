/*
 * Presents a list of NoteInfo entries as rows showing each entry's name and path. getView reuses a
 * recycled row when the list offers one. It keeps that row's child views in a ViewHolder stored as
 * the row's tag, so they are looked up only when a row is first inflated. Each row hides the icon,
 * edit, delete and date views and shows only the two text fields.
 */
package com.quadeto.malproff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.library.NoteInfo;

import java.util.ArrayList;

public class HourLogAdapter extends BaseAdapter{

	Context mContext;
	LayoutInflater mInflater;
	ArrayList<NoteInfo> mListHours;
	
	public HourLogAdapter(Context context, ArrayList<NoteInfo> listHours) {
		mContext = context;
		mListHours = listHours;
		mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mListHours.size();
	}

	@Override
	public Object getItem(int position) {
		return mListHours.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		NoteInfo info = mListHours.get(position);
		
		ViewHolder holder;
		View rowView = convertView;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder attached. Otherwise the holder set earlier is read back from the tag.
		if(rowView == null){
			rowView = mInflater.inflate(R.layout.note_list_item_layout, null);
			holder = new ViewHolder();
			holder.viewCatIcon = (ImageView)rowView.findViewById(R.id.imgIcon);
			holder.viewDelete = (ImageView)rowView.findViewById(R.id.imgDelete);
			holder.viewEdit = (ImageView)rowView.findViewById(R.id.imgEdit);
			holder.viewHours = (TextView)rowView.findViewById(R.id.txtInterval);
			holder.viewName = (TextView)rowView.findViewById(R.id.txtName);
			holder.viewDate = (TextView)rowView.findViewById(R.id.txtDate);
			rowView.setTag(holder);
		}
		else{
			holder = (ViewHolder)rowView.getTag();
		}
		
		// Visibility is set on every call, not only on inflation, so a recycled row never carries
		// the state of its earlier position.
		holder.viewCatIcon.setVisibility(View.GONE);
		holder.viewDelete.setVisibility(View.GONE);
		holder.viewEdit.setVisibility(View.GONE);
		holder.viewHours.setVisibility(View.VISIBLE);
		holder.viewName.setVisibility(View.VISIBLE);
		holder.viewDate.setVisibility(View.GONE);
		
		holder.viewName.setText(info.noteName);
		
		// The view held as viewHours is filled with the entry's path field.
		holder.viewHours.setText(info.path);
		
		return rowView;
	}
	
	static class ViewHolder{
		public ImageView viewCatIcon;
		public TextView viewName;
		public TextView viewHours;
		public TextView viewDate;
		public ImageView viewEdit;
		public ImageView viewDelete;
	}

}
