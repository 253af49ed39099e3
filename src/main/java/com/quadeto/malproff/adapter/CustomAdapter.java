/*
 * Supplies rows to an Android list whose elements may be SubGroupInfo, ProductInfo or
 * SubSubGroupInfo objects. getCount and getItem read the list directly, getItemId returns the
 * position, and getView builds one text row per element, choosing the label by the element's
 * runtime type.
 */
package com.quadeto.malproff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.SubGroupInfo;
import com.quadeto.malproff.library.SubSubGroupInfo;

import java.util.ArrayList;

public class CustomAdapter extends BaseAdapter {

	private static final String TAG = "CustomAdapter - ";
	Context mContext;
	/**
	 * The caller's list is stored as given, not copied, and is typed with a wildcard so the one
	 * adapter can hold any of the three element types.
	 */
	ArrayList<?> mList;
	
	LayoutInflater mInflater;
	
	public CustomAdapter(Context context, ArrayList<?> list) {
		Global.logInfo(TAG + "CustomAdapter - ");
		
		this.mContext = context;
		this.mList = list;
		
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Passing parent with attachToRoot false lets the layout's parameters apply without adding
		// the row to the parent; the list adds it itself.
		View rowView = mInflater.inflate(R.layout.list_item_layout, parent, false);
		TextView textvItemName = (TextView) rowView.findViewById(R.id.txtName);
		
		// Group rows show the name plus the product count, so NAVN "Tak" with TOTALPRO 12 gives
		// "Tak (12)". Product rows show only the name. An element of any other type leaves the
		// text as the layout defines it.
		if(mList.get(position) instanceof SubGroupInfo){
			SubGroupInfo subgroup = (SubGroupInfo)mList.get(position);
			textvItemName.setText(subgroup.NAVN + " (" + subgroup.TOTALPRO + ")");
		}else if(mList.get(position) instanceof ProductInfo){
			ProductInfo product = (ProductInfo)mList.get(position);
			
			textvItemName.setText(product.mPRO_NAME);
		}else if(mList.get(position) instanceof SubSubGroupInfo){
			SubSubGroupInfo subgroup = (SubSubGroupInfo)mList.get(position);
			textvItemName.setText(subgroup.subCatName + " (" + subgroup.TOTALPRO + ")");
		}
		
		
		
		return rowView;
	}

}
