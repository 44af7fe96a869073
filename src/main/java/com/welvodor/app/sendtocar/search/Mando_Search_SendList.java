/*
 * Shows the stored send history as a list and lets the user pick, send, rename, delete or favorite
 * each entry. onCreate loads the history rows from SendToCarDB into SearchListAdapter, which
 * shares the same ArrayList, and the per-row listener reads each row's position back from the tag
 * on the clicked view. The edit button toggles mIsModify, and each redraw of the rows reads that
 * flag to swap the send button for the modify controls. Picking a row hands the entry back through
 * the static g_result with RESULT_OK, and sending turns its coordinates into a string passed to
 * GenerateQR.
 */
package com.welvodor.app.sendtocar.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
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

public class Mando_Search_SendList extends SearchCommonActivity implements OnClickListener
{
	public interface OnItemClickListener
	{
		void OnClick(View v, int index);
	}
	
	private ListView mListView;
	private UserFontTextView mNotiMsg;
	private SearchListAdapter mAdapter;
	private SendToCarDB mDBManager;
	private ImageButton btnBack;
	private ImageButton btnModify;
	/**
	 * True while edit mode is on; getView reads it on every redraw, so each flip is followed by
	 * notifyDataSetInvalidated to make the rows change.
	 */
	private boolean mIsModify = false;
	/**
	 * Set to the tapped entry just before finishing with RESULT_OK; no result Intent is passed, so
	 * the caller has to read this static field.
	 */
	public static ResultInfo g_result;
	
	private GeoCodingJNI mGeoCoding = new GeoCodingJNI();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_search_send_list);
		super.onCreate(savedInstanceState);

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnModify = (ImageButton)findViewById(R.id.btnEdit);
		btnBack.setOnClickListener(this);
		btnModify.setOnClickListener(this);
		
		mListView = (ListView)findViewById(R.id.sendList);
		mNotiMsg = (UserFontTextView)findViewById(R.id.notiMsg);
		mDBManager = new SendToCarDB(this);
		
		// SelectHistory(false) gives the list that the adapter shares; when it is empty the notice
		// message shows instead, and the delete handler repeats this same check.
		ArrayList<ResultInfo> results = mDBManager.SelectHistory(false);
		mNotiMsg.setVisibility(results.isEmpty() ? View.VISIBLE : View.INVISIBLE);
		mAdapter = new SearchListAdapter(this, results);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onDestroy()
	{
		mDBManager.Close();
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first leaves edit mode, restoring the edit icon and redrawing the rows; only a back
		// press outside edit mode closes the screen.
		if(mIsModify)
		{
			mIsModify = false;
			btnModify.setImageDrawable(getResources().getDrawable(R.drawable.search_title_ic_edit));
			mAdapter.notifyDataSetInvalidated();
		}
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.btnEdit:
			// Each tap flips edit mode; the title button shows the check icon while editing and
			// the edit icon otherwise.
			mIsModify = !mIsModify;
			if(mIsModify)
				btnModify.setImageDrawable(getResources().getDrawable(R.drawable.search_title_ic_check));
			else
				btnModify.setImageDrawable(getResources().getDrawable(R.drawable.search_title_ic_edit));
			
			mAdapter.notifyDataSetInvalidated();
			break;
		}
	}

	private class SearchListAdapter extends ArrayAdapter<ResultInfo>
	{
		private ArrayList<ResultInfo> itemList;
		
		public SearchListAdapter(Context context, ArrayList<ResultInfo> objects)
		{
			super(context, 0, objects);
			// ArrayAdapter works on the list passed in, so remove() on the adapter also shrinks
			// itemList, and itemList indexes stay equal to adapter positions.
			itemList = objects;
		}
		
		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			// A recycled row view still carries the previous row's tags and listeners, so every
			// tag, text, visibility and listener is set again below.
			if(v == null) 
				v = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mando_search_send_list_item, null, false);

			View itemLayout = v.findViewById(R.id.itemLayout);
			UserFontTextView itemFeatureName = (UserFontTextView)itemLayout.findViewById(R.id.itemFeatureName),
							 itemAddress = (UserFontTextView)itemLayout.findViewById(R.id.itemAddress);
			itemFeatureName.setSelected(true);
			View modifyLayout = itemLayout.findViewById(R.id.modifyLayout);
			ImageButton btnSend = (ImageButton)itemLayout.findViewById(R.id.itemSendBtn),
					    btnEdit = (ImageButton)itemLayout.findViewById(R.id.itemEditBtn),
					    btnDelete = (ImageButton)itemLayout.findViewById(R.id.itemDelete);
			
			// Edit mode shows the modify controls and hides the send button; the two visibilities
			// are always opposite.
			modifyLayout.setVisibility(mIsModify ? View.VISIBLE : View.INVISIBLE);
			// Each clickable view stores its row position as its tag; mListItemClickListener and
			// the long-click handler read it back as an Integer.
			modifyLayout.setTag(position);
			btnSend.setVisibility(mIsModify ? View.INVISIBLE : View.VISIBLE);
			btnSend.setTag(position);
			btnSend.setOnClickListener(mListItemClickListener);
			btnDelete.setTag(position);
			btnDelete.setOnClickListener(mListItemClickListener);
			itemFeatureName.setText(itemList.get(position).GetFeatureName());
			itemAddress.setText(itemList.get(position).GetAddress());
			itemLayout.setTag(position);
			itemLayout.setOnClickListener(mListItemClickListener);
			// A fresh long-click listener is set on each bind; it reads the position from the tag
			// at click time, and only the positive dialog button writes the favorite flag.
			itemLayout.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					UserFontTextView itemFeatureName = (UserFontTextView)v.findViewById(R.id.itemFeatureName);
					final int index = (Integer)v.getTag();
					
					AlertDialogEx dialog = new AlertDialogEx(Mando_Search_SendList.this, false);
					dialog.setTitle("즐겨찾기 추가");
					dialog.setAlertText(String.format("\"%s\" 목적지를 즐겨찾기에 추가하시겠습니까?", itemFeatureName.getText()));
					dialog.setOnClickListener(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dlg, int which)
						{
							if(which == DialogInterface.BUTTON_POSITIVE)
							{
								// The favorite is marked by the entry's database index, not its
								// list position; the shown list itself does not change.
								mDBManager.ModifyFavorite(itemList.get(index).GetIndex(), true);
							}
						}
					});					
					dialog.show();
					
					return true;
				}
			});

			btnEdit.setTag(position);
			btnEdit.setOnClickListener(mListItemClickListener);
			
			return v;
		}
		
		/**
		 * One listener is shared by all rows: the view id picks the action and the tag gives the
		 * position into itemList.
		 */
		final OnClickListener mListItemClickListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final int index = (Integer)v.getTag();
				
				switch(v.getId())
				{
				case R.id.itemLayout:
					g_result = itemList.get(index);
					
					setResult(Activity.RESULT_OK);
					finish();
					break;

				case R.id.itemSendBtn:
					// Sending puts the entry into history again, then converts WGS84 longitude and
					// latitude to the Bessel ellipsoid and then to DMS integers.
					mDBManager.InsertHistory(itemList.get(index), false);
					mGeoCoding.ConvertEllipse(GeoCodingJNI.ELLIPSE_WGS84, GeoCodingJNI.ELLIPSE_BESSEL1984, itemList.get(index).GetLongitude(), itemList.get(index).GetLatitude());
					AppLog.e(getContext(), "BESSEL : "+mGeoCoding.GetConvertLongitude()+" , "+mGeoCoding.GetConvertLatitude());
					
					mGeoCoding.ConvertMandoNaviDMS(mGeoCoding.GetConvertLongitude(), mGeoCoding.GetConvertLatitude());
					AppLog.e(getContext(), "BESSEL 0.01s : "+mGeoCoding.GetConvertDmsX()+" , "+mGeoCoding.GetConvertDmsY());
					// Y comes before X: DMS Y 100 and X 200 give "01:100:200".
					String strTemp = String.format("01:%d:%d", mGeoCoding.GetConvertDmsY(), mGeoCoding.GetConvertDmsX());

					// A positive audio mode stored in the database turns on the second GenerateQR
					// argument.
					GenerateQR(strTemp, mDBManager.GetAudioMode() > 0 ? true : false);
					break;
					
				case R.id.itemDelete:
					// The row is removed from the database, then from the adapter, which also
					// removes it from itemList; the notice shows again when the last row goes.
					mDBManager.RemoveHistory(itemList.get(index).GetIndex());
					mAdapter.remove(itemList.get(index));
					mAdapter.notifyDataSetChanged();
					mNotiMsg.setVisibility(itemList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					break;
					
				case R.id.itemEditBtn:
					// The rename dialog starts with the current name; only the positive button
					// saves, writing to the database by entry index and updating the entry in
					// memory so the row redraws without a reload.
					View layout = LayoutInflater.from(Mando_Search_SendList.this).inflate(R.layout.mando_search_modify_body, null);
				    final EditText etModify = (EditText)layout.findViewById(R.id.etModify);
				    etModify.setText(itemList.get(index).GetFeatureName());

				    AlertDialogEx dialog = new AlertDialogEx(Mando_Search_SendList.this, false);
					dialog.setTitle("Editing name");
					dialog.setView(layout);
					dialog.setOnClickListener(new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dlg, int which)
						{
							if(which == DialogInterface.BUTTON_POSITIVE)
							{
								mDBManager.ModifyName(itemList.get(index).GetIndex(), etModify.getText().toString());
								itemList.get(index).SetFeatureName(etModify.getText().toString());
								mAdapter.notifyDataSetChanged();
							}
						}
					});
					dialog.show();
					break;
				}
			}
		};
	}
}
