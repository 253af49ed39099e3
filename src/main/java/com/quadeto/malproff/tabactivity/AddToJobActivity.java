/*
 * Lets the user pick a project and add the product passed in the launching intent to it with a
 * quantity. init reads the data source and the intent extras, then loadProjects builds one flat
 * list: an "Active" header row, the active projects, an "Archive" header row, then the archived
 * projects, which JobListAdapter renders. Tapping a project row opens a quantity dialog that
 * stores the quantity through the data source, either updating an existing product note or adding
 * a new one. The back and home buttons route to JobGroup, ScanGroup or ProductGroup depending on
 * flags read from the intent.
 */
package com.quadeto.malproff.tabactivity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadeto.malproff.R;
import com.quadeto.malproff.activitygroup.JobGroup;
import com.quadeto.malproff.activitygroup.ProductGroup;
import com.quadeto.malproff.activitygroup.ScanGroup;
import com.quadeto.malproff.library.MalProffDataSource;
import com.quadeto.malproff.library.ProductInfo;
import com.quadeto.malproff.library.ProjectInfo;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.log.Logger;

import java.util.ArrayList;

public class AddToJobActivity extends CustomTabActivity implements View.OnClickListener {

	LayoutInflater inflater;
	ListView activeProjectList, archiveProjectList;
	ProductInfo product;
	ArrayList<ProjectInfo> projects;
	JobListAdapter projectAdapter;
	/**
	 * Static, so one value is shared by every instance of the activity. Each quantity dialog
	 * resets it to 1, the +/- buttons change it, and it is written back into the quantity field
	 * after every button press.
	 */
	public static int productQuantity = 1;
	/**
	 * Set from intent extras in init and false by default. If both are true, the job flag wins,
	 * because it is checked first in every branch that reads them.
	 */
	boolean isComeFromJob = false;
	boolean isComeFromScan = false;
	MalProffDataSource mds = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.addtojoblayout);
		
		
		
		init();
		loadProjects();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	 
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Must run before loadProjects, which uses mds, the list view, the inflater and the empty
	 * projects list created here.
	 */
	private void init() {
		mds = Utils.getDataSource();
		setProducts();
		// Extras are optional, and each key is read only if present, so a missing key keeps the
		// field's default.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			if (data.containsKey("product")) {
				product = (ProductInfo) data.getSerializable("product");
			}
			if (data.containsKey("iscomefromjob")) {
				isComeFromJob = data.getBoolean("iscomefromjob");
			}
			if (data.containsKey("iscomefromscan")) {
				isComeFromScan = data.getBoolean("iscomefromscan");
			}
		}

		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.imgHome).setOnClickListener(this);
		projects = new ArrayList<ProjectInfo>();
		activeProjectList = (ListView) findViewById(R.id.activeJobList);
		inflater = LayoutInflater.from(this);
	}

	/**
	 * Appends to projects without clearing it first. The two headers are synthetic ProjectInfo
	 * rows, not database records.
	 */
	public void loadProjects() {
		ArrayList<ProjectInfo> projectInfos_acitive = new ArrayList<ProjectInfo>();
		ArrayList<ProjectInfo> projectInfos_archived = new ArrayList<ProjectInfo>();
		projectInfos_acitive = mds
				.getProject("SELECT * FROM PROJECTS WHERE TYPE='active'");
		Logger.info("malproffActive size "+projectInfos_acitive.size());
		// The sentinel id "-111" is what getView tests to draw a header instead of a project cell.
		// For example, 2 active projects and 1 archived project give 5 rows: header at 0, active
		// at 1–2, header at 3, archived at 4.
		ProjectInfo activePrj = new ProjectInfo();
		activePrj.id = "-111";
		activePrj.projectName = "Active";
		projects.add(activePrj);
		
		for (int i = 0; i < projectInfos_acitive.size(); i++) {
			projects.add(projectInfos_acitive.get(i));
		}
		
		ProjectInfo archivePrj = new ProjectInfo();
		archivePrj.id = "-222";
		archivePrj.projectName = "Archive";
		projects.add(archivePrj);
		projectInfos_archived = mds
				.getProject("SELECT * FROM PROJECTS WHERE TYPE='archive'");
		
		Logger.info("malproffArchive size "+projectInfos_archived.size());
		for (int i = 0; i < projectInfos_archived.size(); i++) {
			projects.add(projectInfos_archived.get(i));
		}
		
		projectAdapter = new JobListAdapter();
		activeProjectList.setAdapter(projectAdapter);
	}

	public class JobListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return projects.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Parses the string id as an int, so header rows report -111 and -222.
			return Integer.parseInt(projects.get(position).id);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TextView textView;
			View view;
			Logger.info("malproffId  "+projects.get(position).id );
			
			
			// Ids "-111" and "-222" mark the section headers
			if (projects.get(position).id.equalsIgnoreCase("-111")) {
				textView = new TextView(getApplicationContext());
				view = textView;
				textView.setBackgroundColor(Color.argb(255, 174, 0xb8, 0xc0));
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				textView.setTypeface(null, Typeface.BOLD);
				textView.setText("Active");
			}
			else if (projects.get(position).id.equalsIgnoreCase("-222")) {
				textView = new TextView(getApplicationContext());
				view = textView;
				textView.setBackgroundColor(Color.argb(255, 174, 0xb8, 0xc0));
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				textView.setText("Archive");
				textView.setTypeface(null, Typeface.BOLD);
			} 
			else {
				// A new cell is inflated on every call; convertView is not reused.
				RelativeLayout cell = (RelativeLayout) inflater.inflate(
						R.layout.job_list_item_layout, null);
				TextView txtStoreName = (TextView) cell.findViewById(R.id.txtName);
				TextView txtAdd = (TextView) cell.findViewById(R.id.txtDesc);
				txtAdd.setVisibility(View.VISIBLE);
				txtStoreName.setText(projects.get(position).projectName);
				txtAdd.setText(projects.get(position).projectAddress);
				cell.setClickable(true);
				// The position is copied into a final local so the anonymous click listener can
				// capture it.
				final int projectIndex = position;
				cell.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Passes the tapped project's id together with the intent product's item
						// number, name and EAN.
						showAddProductQuantityDialog(
								projects.get(projectIndex).id,
								product.mPRO_ITEMNUMBER, product.mPRO_NAME,
								product.mPRO_EAN);
					}
				});
				view = cell;
			}

			return view;

		}
		
		/**
		 * Checks whether a note already exists once, when the dialog opens. The Add button later
		 * uses that captured answer to choose between update and add.
		 */
		public void showAddProductQuantityDialog(final String projectId,
				final String productId, final String productName, final String productEAN) {
			
			productQuantity = 1;

			final boolean isProductExist = mds.isProductNoteExist(projectId,
					productId);
			final Dialog addProductQuantityDialog = new Dialog(AddToJobActivity.this);
			addProductQuantityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			addProductQuantityDialog.setCancelable(true);
			addProductQuantityDialog.setContentView(R.layout.add_prod_quantity_to_job_dialog_view);
			final EditText edtQuantity = (EditText) addProductQuantityDialog
					.findViewById(R.id.edtQuantity);
			TextView tvLine1 = (TextView) addProductQuantityDialog
					.findViewById(R.id.tvLine1);
			Button btnIncrease = (Button) addProductQuantityDialog
					.findViewById(R.id.btnIncrease);
			Button btnDecrease = (Button) addProductQuantityDialog
					.findViewById(R.id.btnDecrease);
			ImageView closeButton = (ImageView) addProductQuantityDialog
					.findViewById(R.id.btnClose);
			Button btnAddToJob = (Button) addProductQuantityDialog
					.findViewById(R.id.btnAddToJob);

			// One listener serves all four dialog buttons, dispatching on view id. After any case,
			// including close and the invalid-input message, the field is rewritten with
			// productQuantity.
			View.OnClickListener addProdQtyListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					switch (v.getId()) {
					case R.id.btnClose:
						addProductQuantityDialog.dismiss();
						break;
					case R.id.btnDecrease:
						// The +/- buttons work on the static counter, not on the text the user
						// typed. A typed value is therefore replaced by the counter ±1, and the
						// counter is kept within 1..999. At 1, decrease stays at 1; at 999,
						// increase stays at 999.
						if (productQuantity > 1) {
							productQuantity--;
						} else {
							productQuantity = 1;
						}
						break;
					case R.id.btnIncrease:
						if (productQuantity < 999) {
							productQuantity++;
						} else {
							productQuantity = 999;
						}
						break;
		
					case R.id.btnAddToJob:
						String value = edtQuantity.getText().toString();
						// An empty field or a value of zero shows a message dialog and saves
						// nothing; the quantity dialog stays open.
						if (value.length() == 0 || Integer.valueOf(value) == 0
								|| Integer.valueOf(value) == 0 || Integer.valueOf(value) == 0) {
							
							final Dialog alreadyExistsDialog = new Dialog(AddToJobActivity.this);
							alreadyExistsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							alreadyExistsDialog.setCancelable(true);
							alreadyExistsDialog.setContentView(R.layout.custom_dialog_view);
							TextView line1 = (TextView) alreadyExistsDialog.findViewById(R.id.tvLine1);
							line1.setText(AddToJobActivity.this.getResources().getString(R.string.product_quantity));
							ImageView closeButton = (ImageView) alreadyExistsDialog.findViewById(R.id.btnClose);
							alreadyExistsDialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
							closeButton.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Returns focus to the quantity field so the user can correct
									// it.
									edtQuantity.requestFocus();
									alreadyExistsDialog.dismiss();
								}
							});
							alreadyExistsDialog.show();
							
						} else {
							// The typed text, not the +/- counter, is what gets saved here, and it
							// is not bound to the 1..999 range.
							productQuantity = Integer.parseInt(edtQuantity.getText()
									.toString());
							if (isProductExist) {
								mds.updateProductNote(projectId, productId,
										productQuantity);
							} else {
								mds.addProductNote(projectId, productId, productName, productEAN, productQuantity);
							}
							addProductQuantityDialog.dismiss();
		
							// When launched from a job, ProductGroup steps back three times after
							// saving.
							if (isComeFromJob) {
								ProductGroup.group.back();
								ProductGroup.group.back();
								ProductGroup.group.back();
							}
						}
						break;
					default:
						break;
					}
					edtQuantity.setText(Integer.toString(productQuantity));
					edtQuantity.setSelection(edtQuantity.getText().length());
				}
			};
			
			btnAddToJob.setOnClickListener(addProdQtyListener);
			closeButton.setOnClickListener(addProdQtyListener);
			btnDecrease.setOnClickListener(addProdQtyListener);
			btnIncrease.setOnClickListener(addProdQtyListener);

			// For an existing note, the heading changes and the stored quantity is preloaded. A
			// stored quantity of 0 is shown as 1.
			if (isProductExist) {
				tvLine1.setText(getString(R.string.already_exists));
				productQuantity = mds.getProductNoteQuantity(projectId,
						productId);
				Logger.info(TAG + " Already Exist Product's Quantity "+productQuantity);
				if (productQuantity == 0) {
					productQuantity = 1;
				}
			}
			edtQuantity.setText(Integer.toString(productQuantity));
			edtQuantity.setSelection(edtQuantity.getText().length());
			addProductQuantityDialog.show();
		}
	}

	/**
	 * Back steps back one screen in the group that launched this activity; home finishes that
	 * group. Job is checked before scan, and ProductGroup is the fallback.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			if (isComeFromJob) {
				JobGroup.group.back();
			} else if (isComeFromScan) {
				ScanGroup.group.back();
			} else {
				ProductGroup.group.back();
			}
			break;
		case R.id.imgHome:
			if (isComeFromJob) {
				JobGroup.group.finish();
			} else if (isComeFromScan) {
				ScanGroup.group.finish();
			} else {
				ProductGroup.group.finish();
			}
			break;

		default:
			break;
		}

	}
}
