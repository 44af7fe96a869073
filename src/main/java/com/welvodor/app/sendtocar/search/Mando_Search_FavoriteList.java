/*
 * Shows the saved destinations loaded from SendToCarDB and lets the user pick, rename, delete or
 * send one, or send the stored home and company destinations as a QR code. onCreate loads the rows
 * into results, and SearchListAdapter uses that same list as its data, so removals through the
 * adapter also shrink results. One mIsModify flag decides in getView whether each row shows its
 * edit controls or its send button. The edit button flips that flag and Back clears it. Row
 * controls share mListItemClickListener, which finds its entry through the position stored in each
 * view's tag. Picking a row hands the entry back through the static g_result with RESULT_OK.
 */
package com.welvodor.app.sendtocar.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.eltenix.lib.GeoCodingJNI;
import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.library.log.AppLog;
import com.skplanet.tmap.ResultInfo;

import java.util.ArrayList;

public class Mando_Search_FavoriteList extends SearchCommonActivity implements
		View.OnClickListener {

	private ImageButton btnBack;

	private ImageButton btnModify;
	/**
	 * True while the list is in edit mode. getView reads it on every redraw, so it must change
	 * before the adapter is invalidated.
	 */
	private boolean mIsModify = false;

	private View mBtnHome;
	private View mBtnCompany;

	private ArrayList<ResultInfo> results;
	private SearchListAdapter mAdapter;
	private ListView mListView;

	private UserFontTextView mNotiMsg;

	/**
	 * Set to the tapped entry just before finishing with RESULT_OK, so the calling screen reads
	 * the choice from here rather than from an Intent.
	 */
	public static ResultInfo g_result;
	private SendToCarDB mDBManager;
	private GeoCodingJNI mGeoCoding = new GeoCodingJNI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The title feature must be requested before setContentView, and the layout is already in
		// place when the parent onCreate runs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_search_favorite_list);

		super.onCreate(savedInstanceState);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnModify = (ImageButton) findViewById(R.id.btnEdit);

		mBtnHome = findViewById(R.id.btnHome);
		mBtnCompany = findViewById(R.id.btnCompany);

		btnBack.setOnClickListener(this);
		btnModify.setOnClickListener(this);

		mBtnHome.setOnClickListener(this);
		mBtnCompany.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.sendList);
		mNotiMsg = (UserFontTextView)findViewById(R.id.notiMsg);

		mDBManager = new SendToCarDB(this);
		// The notice view is shown only when this query returns no rows.
		results = mDBManager.SelectHistory(true);
		mNotiMsg.setVisibility((results.isEmpty()) ? View.VISIBLE : View.INVISIBLE);
		// The adapter keeps this same list object, so results and the adapter's data never
		// diverge.
		mAdapter = new SearchListAdapter(this, results);
		mListView.setAdapter(mAdapter);		
	}

	@Override
	protected void onDestroy() {
		mDBManager.Close();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode and restores the edit icon; only a second Back closes the
		// screen.
		if (mIsModify) {
			mIsModify = false;
			btnModify.setImageDrawable(getResources().getDrawable(
					R.drawable.search_title_ic_edit));
			mAdapter.notifyDataSetInvalidated();
		} else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnEdit:
			// Each press flips the mode and swaps the title icon between edit and check. It then
			// invalidates the list so getView rebuilds every row with the new visibility.
			mIsModify = !mIsModify;
			// Btn Toggle
			if (mIsModify) {
				btnModify.setImageDrawable(getResources().getDrawable(
						R.drawable.search_title_ic_check));
			} else {
				btnModify.setImageDrawable(getResources().getDrawable(
						R.drawable.search_title_ic_edit));
			}

			mAdapter.notifyDataSetInvalidated();
			break;
		case R.id.btnHome:
			// An empty stored value means no home destination is set, so an alert is shown instead
			// of a QR code; the company case below follows the same pattern. The audio flag is
			// true only when GetAudioMode returns more than zero.
			String strTemp = mDBManager.GetQuickHome();
			if (strTemp.length() > 0) {
				GenerateQR(strTemp, (mDBManager.GetAudioMode() > 0)
						? true : false);
			} else {
				AlertDialogEx alert = new AlertDialogEx(this, true);
				alert.setTitle("목적지 확인");
				alert.setAlertText("집으로 등록된 목적지가 존재하지 않습니다.");
				alert.show();
			}
			break;
		case R.id.btnCompany:
			strTemp = mDBManager.GetQuickCompany();
			if (strTemp.length() > 0) {
				GenerateQR(strTemp, (mDBManager.GetAudioMode() > 0)
						? true : false);
			} else {
				AlertDialogEx alert = new AlertDialogEx(this, true);
				alert.setTitle("목적지 확인");
				alert.setAlertText("회사로 등록된 목적지가 존재하지 않습니다.");
				alert.show();
			}
			break;
		default:
			break;
		}
	}

	private class SearchListAdapter extends ArrayAdapter<ResultInfo> {
		private ArrayList<ResultInfo> itemList;

		/**
		 * A resource id of 0 works because getView inflates its own row layout and never falls
		 * back to the ArrayAdapter default view.
		 */
		public SearchListAdapter(Context context, ArrayList<ResultInfo> objects) {
			super(context, 0, objects);
			itemList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled row views are reused as they are, so every child's visibility, tag and
			// listener is reset below for the current position.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mando_search_favorite_list_item, null,
						false);
			}

			View itemLayout = v.findViewById(R.id.itemLayout);
			UserFontTextView itemFeatureName = (UserFontTextView) itemLayout
					.findViewById(R.id.itemFeatureName);
			UserFontTextView itemAddress = (UserFontTextView) itemLayout
					.findViewById(R.id.itemAddress);
			
			itemFeatureName.setSelected(true);

			View modifyLayout = itemLayout.findViewById(R.id.modifyLayout);
			ImageButton btnSend = (ImageButton) itemLayout
					.findViewById(R.id.itemSendBtn);
			ImageButton btnEdit = (ImageButton) itemLayout
					.findViewById(R.id.itemEditBtn);
			ImageButton btnDelete = (ImageButton) itemLayout
					.findViewById(R.id.itemDelete);

			// In edit mode the edit and delete block appears and the send button hides; outside
			// edit mode it is the reverse.
			modifyLayout
					.setVisibility((mIsModify) ? View.VISIBLE : View.INVISIBLE);

			btnSend.setVisibility((mIsModify) ? View.INVISIBLE : View.VISIBLE);

			// Each tag holds the row position, which mListItemClickListener reads back to index
			// results.
			btnSend.setTag(Integer.valueOf(position));
			btnSend.setOnClickListener(mListItemClickListener);

			btnEdit.setTag(Integer.valueOf(position));
			btnEdit.setOnClickListener(mListItemClickListener);

			btnDelete.setTag(Integer.valueOf(position));
			btnDelete.setOnClickListener(mListItemClickListener);

			itemFeatureName.setText(itemList.get(position).GetFeatureName());
			itemAddress.setText(itemList.get(position).GetAddress());

			itemLayout.setTag(Integer.valueOf(position));
			itemLayout.setOnClickListener(mListItemClickListener);
			return v;
		}
	}

	final View.OnClickListener mListItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every view given this listener gets an Integer position tag in getView, so this cast
			// holds for every case below.
			final int index = (Integer) v.getTag();

			switch (v.getId()) {
			case R.id.itemLayout:
				// Here v is the row's itemLayout, so the name view is found inside the tapped row.
				UserFontTextView itemFeatureName = (UserFontTextView) v
						.findViewById(R.id.itemFeatureName);

				AppLog.i(Mando_Search_FavoriteList.this, "Item name : "
						+ itemFeatureName.getText());

				g_result = results.get(index);

				setResult(RESULT_OK);
				finish();
				break;
			case R.id.itemDelete:
				// ModifyFavorite is called with false for the row's stored index. The row is then
				// removed through the adapter, which also removes it from results because both
				// share one list, so the notice check below sees the new size.
				mDBManager.ModifyFavorite(results.get(index).GetIndex(), false);
				mAdapter.remove(results.get(index));
				mAdapter.notifyDataSetChanged();
				mNotiMsg.setVisibility((results.isEmpty()) ? View.VISIBLE : View.INVISIBLE);
				break;
			case R.id.itemEditBtn:
				LayoutInflater inflater = LayoutInflater
						.from(Mando_Search_FavoriteList.this);
				View modifyLayout = inflater.inflate(
						R.layout.mando_search_modify_body, null);
				final EditText etModify = (EditText) modifyLayout
						.findViewById(R.id.etModify);
				// The field is prefilled with the current name. index is final, so the dialog
				// callback later edits this same entry.
				etModify.setText(results.get(index).GetFeatureName());

				final AlertDialogEx editDialog = new AlertDialogEx(
						Mando_Search_FavoriteList.this, false);
				editDialog.setTitle("Editing name");
				editDialog.setView(modifyLayout);
				editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						InputMethodManager IMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// The keyboard is requested only once the dialog is showing.
						IMM.showSoftInput(etModify, InputMethodManager.SHOW_IMPLICIT);
					}
				});

				editDialog
						.setOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									// On confirm, the new name is written to the database first
									// and then to the in-memory entry, so the redrawn row matches
									// the stored one. Any other button leaves both unchanged.
									mDBManager.ModifyName(results.get(index)
											.GetIndex(), etModify.getText()
											.toString());
									results.get(index).SetFeatureName(
											etModify.getText().toString());
									mAdapter.notifyDataSetChanged();
								}
							}
						});
				editDialog.show();
				break;
			case R.id.itemSendBtn:
				// The entry is added to history. Its WGS84 longitude and latitude are converted to
				// the Bessel ellipsoid, and those results are converted again into the values
				// GetConvertDmsX and GetConvertDmsY return.
				mDBManager.InsertHistory(results.get(index), false);
				mGeoCoding.ConvertEllipse(GeoCodingJNI.ELLIPSE_WGS84, GeoCodingJNI.ELLIPSE_BESSEL1984, results.get(index)
						.GetLongitude(), results.get(index)
						.GetLatitude());
				AppLog.e(Mando_Search_FavoriteList.this, "BESSEL : " + mGeoCoding.GetConvertLongitude() + " , " + mGeoCoding.GetConvertLatitude());
				mGeoCoding.ConvertMandoNaviDMS(mGeoCoding.GetConvertLongitude(), mGeoCoding.GetConvertLatitude());
				AppLog.e(Mando_Search_FavoriteList.this, "BESSEL 0.01s : " + mGeoCoding.GetConvertDmsX() + " , " + mGeoCoding.GetConvertDmsY());
				// The payload puts the Y value before the X value after the fixed 01 prefix,
				// giving 01:Y:X.
				String strTemp = String.format("01:%d:%d", mGeoCoding.GetConvertDmsY(), mGeoCoding.GetConvertDmsX());
				GenerateQR(strTemp, (mDBManager.GetAudioMode() > 0)
						? true : false);
				break;
			default:
				break;
			}
		}
	};

}
