/*
 * Saves a location record built from a photo. onCreate picks the image URI from one of three
 * launch modes: an ACTION_SEND share from another app, an ACTION_MODIFY edit of a stored record,
 * or a file path in the intent data. LoadImageTask then resolves the file path, reads the EXIF GPS
 * tags, looks up an address and decodes a downsampled preview in the background. On confirm, a new
 * record gets the image path, coordinates, memo and address; in modify mode only the memo is
 * updated.
 */
package com.welvodor.app.sendtocar.search;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.SearchCommonActivity;
import com.welvodor.app.sendtocar.layout.common.EditTextEx;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.skplanet.tmap.ResultInfo;
import com.skplanet.tmap.TMapSearchUtil;
import com.skt.Tmap.TMapView;

import java.io.File;
import java.io.InputStream;

public class Mando_Search_Parking_Save extends SearchCommonActivity implements View.OnClickListener {
	private ImageView previewImg;
	private UserFontTextView location;
	private EditTextEx etMemo;
	private View btnAgree;
	private View btnCancel;
	
	private ResultInfo mResultInfo = new ResultInfo();
	/**
	 * These stay 0 when the photo has no GPS latitude tag or when loading fails.
	 */
	private double dLat = 0, dLong = 0;
	private InputMethodManager IMM;
	private TMapView mapView;
	private String mImagePath = "";
	private TMapSearchUtil tsu;
	private SendToCarDB mDBManager;
	private boolean isOutCallProcess = false;	// 외부에서 호출된 프로세스인지 확인
	private boolean isModifyCall = false;
	private int modifyIndex = 0;				// 현재 수정중인 값 index
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_search_parking_save);
		
		super.onCreate(savedInstanceState);
		
		IMM = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		previewImg = (ImageView)findViewById(R.id.previewImg);
		location = (UserFontTextView)findViewById(R.id.location);
		etMemo = (EditTextEx)findViewById(R.id.etMemo);
		etMemo.SetOnKeyPreImeListener(mKeyPreImeListener);
		etMemo.setOnEditorActionListener(mEditorActionListener);
		etMemo.clearFocus();
		btnAgree = findViewById(R.id.btnAgree);
		btnCancel = findViewById(R.id.btnCancel);
		
		btnAgree.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		Intent intent = getIntent();
		// mapView is only used to set the API key on the external-share path.
		mapView = new TMapView(this);
		mDBManager = new SendToCarDB(this);
		tsu = new TMapSearchUtil(this);
		
		Uri uri = null;
		
		if(intent.getAction().equals(Intent.ACTION_SEND)) {
			isOutCallProcess = true;
			uri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
		} else if(intent.getAction().equals("ACTION_MODIFY")) {
			isModifyCall = true;
			// The index from the intent only selects the record, and is then replaced by the
			// record's own index.
			modifyIndex = intent.getIntExtra("index", 0);
			ResultInfo info = mDBManager.SelectParking(modifyIndex);
			// The stored file path is turned back into a content URI, so LoadImageTask handles all
			// three modes the same way.
			uri = getImageContentUri(new File(info.GetImgURL()));
			modifyIndex = info.GetIndex();
			etMemo.setText(info.GetMemo());
		} else {
			File file = new File(intent.getData().getPath());
			uri = getImageContentUri(file);
		}
		
		// uri can be null when the file is neither indexed nor present. The task's catch block
		// then absorbs the failure and the preview stays empty.
		new LoadImageTask().execute(uri);
	}
	
	final EditTextEx.OnKeyPreImeListener mKeyPreImeListener = new EditTextEx.OnKeyPreImeListener() {
		@Override
		public void OnkeyPreImeChange(KeyEvent event) {
			IMM.hideSoftInputFromWindow(etMemo.getWindowToken(), 0);
		}
	};
	
	final TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
		
			if(actionId == EditorInfo.IME_ACTION_DONE) {
				IMM.hideSoftInputFromWindow(v.getWindowToken(), 0);
				handled = true;
			}
			
			return handled;
		}
	};

	private class LoadImageTask extends AsyncTask<Uri, Void, Void> {
		/**
		 * This default text stays in the label, and later in the saved address, when the photo has
		 * no GPS latitude tag.
		 */
		String strAddress = "사진에 GPS 정보가 없습니다.";
		@Override
		protected Void doInBackground(Uri... params) {
			try {
				if(isOutCallProcess) {
					// The API key is set only when the activity was launched from another app, and
					// before the address lookup runs.
					mapView.setSKTMapApiKey("YOUR_TMAP_API_KEY");
				}
				
				mImagePath = getImagePath(params[0]);
				
				ExifInterface exif = new ExifInterface(mImagePath);
				// Only the latitude tag's presence is checked; longitude is read without its own
				// check. The N/S and E/W reference tags are never read, so the coordinates come
				// out unsigned.
				if(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
					dLat = dms2Dbl(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
					dLong = dms2Dbl(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
					// This blocking lookup runs on the task's worker thread.
					strAddress = tsu.conertPOIToAddressNoThread(dLat, dLong);
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 8 decodes at one eighth of each dimension, so a 4000x3000 photo
				// becomes 500x375.
				options.inSampleSize = 8;
				InputStream in = getContentResolver().openInputStream(params[0]);
				final Bitmap src = BitmapFactory.decodeStream(in, null, options);
				in.close();
				
				// View updates are posted to the UI thread because doInBackground runs off it.
				runOnUiThread(new Runnable() {
					public void run() {
						previewImg.setImageBitmap(src);
						previewImg.bringToFront();
						location.setText(strAddress);
					}
				});
				
			} catch (Exception e) {
				// Any failure is only printed. Fields assigned before the failure keep their
				// values, and the label keeps its default text.
				e.printStackTrace();
			}
			
			return null;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnAgree:
			if(isModifyCall) {
				// Modify mode changes only the memo; the image, coordinates and address stay as
				// stored.
				mDBManager.ModifyParking(modifyIndex, etMemo.getText().toString());
				setResult(RESULT_OK);
				finish();
				break;
			}
			
			mResultInfo.SetImgURL(mImagePath);
			mResultInfo.SetLatitude(dLat);
			mResultInfo.SetLongitude(dLong);
			mResultInfo.SetMemo(etMemo.getText().toString());
			// The address is read from the label, so it may be the "no GPS information" text.
			mResultInfo.SetAddress(location.getText().toString());
			mDBManager.InsertParking(mResultInfo);
			
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btnCancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The DATA column is read from the first row of the query for the given URI.
	 */
	private String getImagePath(Uri uriPath) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uriPath, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String strPath = cursor.getString(column_index);
		cursor.close();
		
		return strPath;
	}
	/**
	 * The MediaStore row whose DATA equals the absolute path is looked up. If one exists, a URI is
	 * built from its _ID. Otherwise, if the file exists, a new row is inserted and its URI
	 * returned; if not, null is returned.
	 */
	private Uri getImageContentUri(File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if(cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = Uri.parse("content://media/external/images/media");
			return Uri.withAppendedPath(baseUri, "" +id);
		} else {
			if(cursor != null)
				cursor.close();
			if(imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.DATA, filePath);
				return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Parses an EXIF rational triple "deg/den,min/den,sec/den" into decimal degrees. For example,
	 * "37/1,30/1,3600/100" gives 37 + 30/60 + 36/3600 = 37.51. If the first part fails, 999.0 is
	 * returned; if a later part fails, the partial sum is returned.
	 */
	private double dms2Dbl(String sDMS) {
		double dRV = 999.0;

		try {
			String[] DMSs = sDMS.split(",", 3);
			String[] s = DMSs[0].split("/", 2);
			dRV = new Double(s[0]) / new Double(s[1]);

			s = DMSs[1].split("/", 2);
			dRV += (new Double(s[0]) / new Double(s[1])) / 60;

			s = DMSs[2].split("/", 2);
			dRV += (new Double(s[0]) / new Double(s[1])) / 3600;
		} catch (Exception e) {
		}

		return dRV;
	}
}
