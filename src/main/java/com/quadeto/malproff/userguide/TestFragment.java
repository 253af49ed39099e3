/*
 * Shows one user-guide page built from three resource ids: a title, a description and an image.
 * The ids travel through a save and restore cycle under three bundle keys, so a recreated fragment
 * shows the same page. onCreateView fills the inflated layout from the ids, and a zero id switches
 * parts of the page off.
 */
package com.quadeto.malproff.userguide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadeto.malproff.R;

public final class TestFragment extends Fragment {
  private static final String KEY_CONTENT = "TestFragment:Content";
  private static final String KEY_IMAGE = "TestFragment:Image";
  private static final String KEY_TITLE = "TestFragment:Title";

  private int imageId;
  private int titleId;
  private int descId;

  /**
   * The ids are set on fields, not arguments; onSaveInstanceState keeps them for a recreated
   * fragment.
   */
  public static TestFragment newInstance(int title,int imgId, int desc) {
	  TestFragment fragment = new TestFragment();
	  fragment.imageId = imgId;
	  fragment.titleId = title;
	  fragment.descId = desc;
	  return fragment;
  }

  @Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
    // Restores the ids written by onSaveInstanceState.
    if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
    	imageId = savedInstanceState.getInt(KEY_IMAGE);
    	titleId = savedInstanceState.getInt(KEY_TITLE);
    	descId = savedInstanceState.getInt(KEY_CONTENT);
    }

  }

  @Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  LinearLayout llView = (LinearLayout)inflater.inflate(R.layout.user_guide_layout, null);
	  // A title id of 0 leaves the inflated layout untouched, and the description and image are
	  // not set. A non-zero title therefore requires descId to be a valid string id.
	  if(titleId!=0){
		  TextView textTitle = (TextView)llView.findViewById(R.id.tvTextTitle);
		  textTitle.setText(getActivity().getString(titleId));
		  
		  TextView textDesc = (TextView)llView.findViewById(R.id.tvDesc);
		  textDesc.setText(getActivity().getString(descId));
		  
		  //add scroll to textDesc
		  textDesc.setMovementMethod(ScrollingMovementMethod.getInstance());
		  
		  ImageView imgView = (ImageView)llView.findViewById(R.id.imgInfo);
		  // Image id 0 sets the image view to GONE, so it takes no space. Any other id is shown
		  // with 20 px padding on all sides.
		  if(imageId!=0){
			  imgView.setImageResource(imageId);
			  imgView.setPadding(20, 20, 20, 20);
		  }else{
			  imgView.setVisibility(View.GONE);
		  }
		  
	  }

	  return llView;
  }

  @Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt(KEY_IMAGE, imageId);
    outState.putInt(KEY_TITLE, titleId);
    // KEY_CONTENT holds the description id and is also the key onCreate checks before restoring
    // all three ids.
    outState.putInt(KEY_CONTENT, descId);
  }
}
