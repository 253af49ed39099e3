/*
 * Renders product rows with name, surface area with unit, and price, and opens a product screen
 * when a row is tapped. The size and unit strings are read from resources once in the constructor.
 * getView inflates a new row on each call and attaches a click listener. That listener starts the
 * product activity inside the ProductGroup host and swaps its view in, passing the tapped product
 * and the from-job flag as extras.
 */
package com.quadeto.malproff.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.tabactivity.ProductActivity;

import java.util.ArrayList;

public class ProductListAdapter extends BaseAdapter {

	Context mcontext;
	ArrayList<ProductInfo> mListProducts;
	
	LayoutInflater mInflater;
	
	String sizeText, unitText;
	/**
	 * Passed through unchanged to ProductActivity as the "iscomefromjob" extra.
	 */
	boolean isComeFromJob;
	
	public ProductListAdapter(Context context, ArrayList<ProductInfo> listProducts, boolean fromJob) {
		
		this.mcontext = context;
		this.mListProducts = listProducts;
		mInflater = LayoutInflater.from(context);
		sizeText = context.getString(R.string.size);
		unitText = context.getString(R.string.unit);
		
		isComeFromJob = fromJob;
	}
	
	@Override
	public int getCount() {
		return mListProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return mListProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		RelativeLayout cell = (RelativeLayout) mInflater.inflate(R.layout.allitem_list_layout, null);
		TextView txtProdName = (TextView) cell.findViewById(R.id.txtName);
		TextView txtSize = (TextView) cell.findViewById(R.id.txtSize);
		TextView txtPrice = (TextView) cell.findViewById(R.id.txtPrice);
		
		try {
			// The name's bytes in the platform charset are decoded as UTF-8. A null name, or any
			// exception, leaves the name view as inflated; an exception is printed.
			String product = mListProducts.get(position).mPRO_NAME;
			
			if(product != null)
				txtProdName.setText(new String(product.getBytes(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String s = "", unit = "", price = "";
		// The literal text "<null>" in the surface-area field is shown as empty, so area "<null>"
		// with unit "m2" shows " m2". The price gets a " kr" suffix, so 250 shows "250 kr".
		s = mListProducts.get(position).mPRO_SURAREA.equalsIgnoreCase("<null>") ? "" : mListProducts.get(position).mPRO_SURAREA;
		unit = mListProducts.get(position).mPRO_UNIT;
		price = mListProducts.get(position).mPRO_PRICE + " kr";
		
		txtSize.setText(s + " " + unit);
		txtPrice.setText(price);
		
		// The click listener reads the product at this captured position when it fires, so it uses
		// the list contents at tap time.
		final int prodIndex = position;
		
		cell.setClickable(true);
		cell.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// open the product activity for this product
				Intent i = new Intent(mcontext, ProductActivity.class);
				i.putExtra("product", mListProducts.get(prodIndex));
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				i.putExtra("iscomefromjob", isComeFromJob);
				
				// The activity is started through the group's LocalActivityManager under the fixed
				// id "ProductListActivity". Its decor view then replaces the group's current view
				// instead of opening a separate screen.
				View view = ProductGroup.group.getLocalActivityManager().startActivity("ProductListActivity", i).getDecorView();
				ProductGroup.group.replaceView(view);
			}
		});
		
		return cell;
	}

}
