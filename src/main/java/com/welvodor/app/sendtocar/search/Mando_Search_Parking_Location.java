/*
 * Lists saved parking spots from SendToCarDB, each with a downsampled photo thumbnail, address and
 * memo, and lets the user add, view, edit or delete them. Adding starts the camera with a fixed
 * output file, then hands that photo's URI to Mando_Search_Parking_Save. Editing opens the same
 * screen with a row's stored index. Both return under SAVE_LOCATION, after which the list is
 * queried again and given a new adapter. mPhotoUri carries the photo location across the camera
 * round trip and goes into the instance state so it survives recreation.
 */
package com.welvodor.app.sendtocar.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.library.log.AppLog;
import com.skplanet.tmap.ResultInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Mando_Search_Parking_Location extends SearchCommonActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell the camera result from the save screen's
     * result.
     */
    protected static final int TAKE_CAMERA = 16;
    protected static final int SAVE_LOCATION = 32;
	/**
	 * Set before the camera starts and read when it returns OK. The camera writes to this
	 * location, so the returned Intent is not used to find the photo.
	 */
	private Uri mPhotoUri;
	
	private View btnBack;
	private View btnAdd;
	
	private ListView mParkingList;
	private ParkingListAdapter mAdapter;
	private ArrayList<ResultInfo> mParkingListInfo;
	
	private SendToCarDB mDBManager;
	private UserFontTextView notiMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_search_parking_location);
		
		super.onCreate(savedInstanceState);
		
		// The camera may be in front while the system recreates this screen.
		if(savedInstanceState != null)
			mPhotoUri = savedInstanceState.getParcelable("photoUri");
		notiMsg = (UserFontTextView)findViewById(R.id.notiMsg);
		mParkingList = (ListView)findViewById(R.id.parkingList);
		btnBack = findViewById(R.id.btnBack);
		btnAdd = findViewById(R.id.btnAdd);
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		
		mDBManager = new SendToCarDB(this);
		mParkingListInfo = mDBManager.SelectParking();

		mAdapter = new ParkingListAdapter(this, mParkingListInfo);
		mParkingList.setAdapter(mAdapter);
		// GONE takes the notice out of the layout entirely whenever there are rows.
		notiMsg.setVisibility((mParkingListInfo.size() == 0) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that onCreate reads back.
		outState.putParcelable("photoUri", mPhotoUri);
	}

	@Override
	protected void onDestroy() {
		// 메모리 해제
		mDBManager.Close();
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnAdd:
			// Photos go under a sendtocar/parking folder on external storage, created on first
			// use.
			File dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/sendtocar/parking");
			if (!dir.exists())
				dir.mkdirs();

			Date date = new Date();
			// The file name is the capture time as yyyyMMdd_HHmmss plus .jpg, so two captures
			// within the same second map to the same file.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
			File output = new File(dir, sdf.format(date) + ".jpg");
			mPhotoUri = Uri.fromFile(output);
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT asks the camera app to write the full image to mPhotoUri.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			
			startActivityForResult(intent, TAKE_CAMERA);
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLog.e(this, "requestCode : " + requestCode + ", resultCode : " + resultCode);
		// A successful capture goes straight to the save screen with ACTION_DEFAULT and the new
		// photo's URI. A cancelled capture does nothing.
		if (requestCode == TAKE_CAMERA && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(Mando_Search_Parking_Location.this, Mando_Search_Parking_Save.class);
			intent.setAction("ACTION_DEFAULT");
			intent.setData(mPhotoUri);
			startActivityForResult(intent, SAVE_LOCATION);
		}
		else if(requestCode == SAVE_LOCATION && resultCode == Activity.RESULT_OK) {
			
			// After a save the list is queried again and a new adapter replaces the old one,
			// because the old adapter still holds the previous list object.
			mParkingListInfo = mDBManager.SelectParking();

			notiMsg.setVisibility((mParkingListInfo.size() == 0) ? View.VISIBLE : View.GONE);
			mAdapter = new ParkingListAdapter(this, mParkingListInfo);
			mParkingList.setAdapter(mAdapter);
		}
	}

	private class ParkingListAdapter extends ArrayAdapter<ResultInfo> {
		private ArrayList<ResultInfo> itemList;

		public ParkingListAdapter(Context context, ArrayList<ResultInfo> objects) {
			super(context, 0, objects);
			itemList = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mando_search_parking_location_item, null,
						false);
			}

			View itemLayout = v.findViewById(R.id.itemLayout);
			View itemEditBtn = v.findViewById(R.id.itemEditBtn);
			View itemDelete = v.findViewById(R.id.itemDelete);
			ImageView thumbImg = (ImageView)v.findViewById(R.id.thumbImg);
			UserFontTextView itemAddress = (UserFontTextView)v.findViewById(R.id.itemAddress);
			UserFontTextView itemMemo = (UserFontTextView)v.findViewById(R.id.itemMemo);
			
			// Text comes from mParkingListInfo, the same list this adapter was built with.
			itemAddress.setText(mParkingListInfo.get(position).GetAddress());
			itemMemo.setText(mParkingListInfo.get(position).GetMemo());

			itemAddress.setSelected(true);
			
			itemLayout.setTag(Integer.valueOf(position));
			itemEditBtn.setTag(Integer.valueOf(position));
			itemDelete.setTag(Integer.valueOf(position));
			
			itemLayout.setOnClickListener(mListItemClickListener);
			itemEditBtn.setOnClickListener(mListItemClickListener);
			itemDelete.setOnClickListener(mListItemClickListener);
			
			// An inSampleSize of 4 keeps one pixel in four along each side, so a 4000x3000 photo
			// loads as 1000x750, a sixteenth of the pixels. The file is decoded again each time
			// the row is drawn.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			Bitmap bmp = BitmapFactory.decodeFile(itemList.get(position).GetImgURL(), options);
			thumbImg.setImageBitmap(bmp);
			
			return v;
		}
	}
	
	final View.OnClickListener mListItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int nIndex = (Integer)v.getTag(); 
			switch(v.getId()) {
			case R.id.itemLayout:
				double[] lat_long = new double[2];
				lat_long[0] = mParkingListInfo.get(nIndex).GetLatitude();
				lat_long[1] = mParkingListInfo.get(nIndex).GetLongitude();
				
				// A zero in either coordinate counts as a photo without GPS data, so an alert is
				// shown and no map screen opens.
				if(lat_long[0] == 0 || lat_long[1] == 0) {
					AlertDialogEx alert = new AlertDialogEx(Mando_Search_Parking_Location.this, true);
					alert.setTitle("확인");
					alert.setAlertText("해당 사진에 GPS 정보가 없어,  위치찾기가 취소 되었습니다.");
					alert.show();
					return;
				}
				Intent intent = new Intent(getApplicationContext(), 
						Mando_Search_Parking_Location_View.class);
				// The view screen gets latitude at index 0 and longitude at index 1, plus the
				// address.
				intent.putExtra("lat_long", lat_long);
				intent.putExtra("address", mParkingListInfo.get(nIndex).GetAddress());
				startActivity(intent);
				break;
			case R.id.itemEditBtn:
				Intent intent2 = new Intent(getApplicationContext(), 
						Mando_Search_Parking_Save.class);
				intent2.setAction("ACTION_MODIFY");
				intent2.putExtra("index", mParkingListInfo.get(nIndex).GetIndex());
				// Edits return under SAVE_LOCATION, so the reload path in onActivityResult
				// refreshes the list.
				startActivityForResult(intent2, SAVE_LOCATION);
				break;
			case R.id.itemDelete:
				
				AlertDialogEx deleteDialog = new AlertDialogEx(Mando_Search_Parking_Location.this, false);
				deleteDialog.setTitle("주차위치 삭제");
				deleteDialog.setAlertText("선택하신 주차위치 정보를 삭제하시겠습니까?");
				deleteDialog.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE) {
							// Only a confirmed delete removes the row, first from the database by
							// its stored index and then from the list by position. The adapter
							// shares that list, so invalidating it redraws the list without the
							// row.
							mDBManager.RemoveParking(mParkingListInfo.get(nIndex).GetIndex());
							mParkingListInfo.remove(nIndex);
							mAdapter.notifyDataSetInvalidated();
							notiMsg.setVisibility((mParkingListInfo.size() == 0) ? View.VISIBLE : View.GONE);
						}
					}
				});
				deleteDialog.show();
				break;
			default:
				break;
			}		
		}
	};
}
