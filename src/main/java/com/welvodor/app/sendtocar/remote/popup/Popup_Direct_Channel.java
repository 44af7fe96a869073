/*
 * Shows a dimmed popup with seven region tabs (dist2 to dist8), each backed by a fixed list of
 * channel names and two-digit codes filled by InitList, and sends the tapped channel's code
 * through Mando_remote_main.GenerateQR. The chosen tab index is kept in SendToCarDB through
 * SetButtonSelected, so onCreate reopens on the last tab used. Tab clicks swap a new
 * DMBChannelAdapter into the ListView. The database helper opened in onCreate is closed in
 * onDestroy, which also clears the static tabFlag.
 */
package com.welvodor.app.sendtocar.remote.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvodor.app.sendtocar.R;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.library.log.AppLog;

import java.util.ArrayList;

public class Popup_Direct_Channel extends Activity implements View.OnClickListener {
	/**
	 * Cleared in onDestroy; nothing in this class sets it.
	 */
	public static boolean tabFlag = false;

	private DMBChannelAdapter mAdapter;
	/**
	 * There is one list per tab, in the order of BUTTON_ID_LIST. The adapters wrap these lists
	 * directly, so InitList must fill them before an adapter is shown.
	 */
	private ArrayList<DMBChannel> dist2List = new ArrayList<DMBChannel>();
	private ArrayList<DMBChannel> dist3List = new ArrayList<DMBChannel>();
	private ArrayList<DMBChannel> dist4List = new ArrayList<DMBChannel>();
	private ArrayList<DMBChannel> dist5List = new ArrayList<DMBChannel>();
	private ArrayList<DMBChannel> dist6List = new ArrayList<DMBChannel>();
	private ArrayList<DMBChannel> dist7List = new ArrayList<DMBChannel>();
	private ArrayList<DMBChannel> dist8List = new ArrayList<DMBChannel>();

	private ListView mListView;
	private SendToCarDB mDBManager;

	/**
	 * Indices 0 to 6 are the tabs and match the position stored by SetChannelDist; index 7 is the
	 * cancel button.
	 */
	private static final int[] BUTTON_ID_LIST = { R.id.dist2, R.id.dist3, R.id.dist4, R.id.dist5, R.id.dist6, R.id.dist7, R.id.dist8, R.id.titleCancel };
	private View[] mViewList = new View[BUTTON_ID_LIST.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView. The fresh LayoutParams replaces
		// the window attributes so that what lies behind the popup is dimmed by 0.3.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.3f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.popup_remote_direct_channel);

		for (int i = 0; i < BUTTON_ID_LIST.length; i++) {
			mViewList[i] = findViewById(BUTTON_ID_LIST[i]);
			mViewList[i].setOnClickListener(this);
		}

		mListView = (ListView) findViewById(R.id.channelListView);

		mDBManager = new SendToCarDB(this);

		InitList();

		// Writes the stored position back unchanged and highlights its tab; the switch below reads
		// the same value to choose the list.
		SetButtonSelected(mDBManager.GetChannelDist());

		switch (mDBManager.GetChannelDist()) {
		case 0:
			mAdapter = new DMBChannelAdapter(this, dist2List);
			break;
		case 1:
			mAdapter = new DMBChannelAdapter(this, dist3List);
			break;
		case 2:
			mAdapter = new DMBChannelAdapter(this, dist4List);
			break;
		case 3:
			mAdapter = new DMBChannelAdapter(this, dist5List);
			break;
		case 4:
			mAdapter = new DMBChannelAdapter(this, dist6List);
			break;
		case 5:
			mAdapter = new DMBChannelAdapter(this, dist7List);
			break;
		case 6:
			mAdapter = new DMBChannelAdapter(this, dist8List);
			break;
		}

		// A stored value with no matching case leaves mAdapter null, so the list shows empty.
		mListView.setAdapter(mAdapter);
	}

	/**
	 * pos must index a tab, 0 to 6. Every button, cancel included, is first reset to clickable and
	 * unselected, and the chosen tab is then made unclickable so tapping it again does nothing.
	 */
	private void SetButtonSelected(int pos) {
		mDBManager.SetChannelDist(pos);

		for (int i = 0; i < BUTTON_ID_LIST.length; i++) {
			mViewList[i].setClickable(true);
			mViewList[i].setSelected(false);
		}

		mViewList[pos].setSelected(true);
		mViewList[pos].setClickable(false);
	}

	/**
	 * Several channels recur across regions with the same code, such as KBS STAR as "13". Every
	 * code here is two characters long, which decides how the item click formats it.
	 */
	private void InitList() {
		dist2List.add(new DMBChannel("U1(MBN)", "01"));
		dist2List.add(new DMBChannel("LOTTE Homeshop", "02"));
		dist2List.add(new DMBChannel("Home&Shopping", "03"));
		dist2List.add(new DMBChannel("mYTN", "04"));
		dist2List.add(new DMBChannel("WOW-TV", "05"));
		dist2List.add(new DMBChannel("TBN", "06"));
		dist2List.add(new DMBChannel("QBS jtbc", "07"));
		dist2List.add(new DMBChannel("GS SHOP", "08"));
		dist2List.add(new DMBChannel("CJ O SHOPPING", "09"));
		dist2List.add(new DMBChannel("MY MBC", "10"));
		dist2List.add(new DMBChannel("MBC every1", "11"));
		dist2List.add(new DMBChannel("MBC RADIO", "12"));
		dist2List.add(new DMBChannel("KBS STAR", "13"));
		dist2List.add(new DMBChannel("KBS HEART", "14"));
		dist2List.add(new DMBChannel("KBS MUSIC", "15"));
		dist2List.add(new DMBChannel("SBS u TV", "16"));
		dist2List.add(new DMBChannel("HYUNDAI Home", "17"));
		dist2List.add(new DMBChannel("SBS V-Radio", "18"));
		dist2List.add(new DMBChannel("Arirang Radio", "19"));
		dist2List.add(new DMBChannel("MBC SPORTS+", "60"));

		dist3List.add(new DMBChannel("MY MBC", "10"));
		dist3List.add(new DMBChannel("KBS STAR", "13"));
		dist3List.add(new DMBChannel("KBS HEART", "14"));
		dist3List.add(new DMBChannel("KBS MUSIC", "15"));
		dist3List.add(new DMBChannel("MBC FM", "20"));
		dist3List.add(new DMBChannel("Hi G1", "21"));
		dist3List.add(new DMBChannel("Go G1", "22"));

		dist4List.add(new DMBChannel("KBS STAR", "13"));
		dist4List.add(new DMBChannel("KBS HEART", "14"));
		dist4List.add(new DMBChannel("KBS MUSIC", "15"));
		dist4List.add(new DMBChannel("my MBC11", "23"));
		dist4List.add(new DMBChannel("MBC11 FM", "24"));
		dist4List.add(new DMBChannel("TJB-SBSu", "25"));
		dist4List.add(new DMBChannel("CJB-mYTN", "26"));

		dist5List.add(new DMBChannel("KBS STAR", "13"));
		dist5List.add(new DMBChannel("KBS HEART", "14"));
		dist5List.add(new DMBChannel("KBS MUSIC", "15"));
		dist5List.add(new DMBChannel("myMBC TV", "27"));
		dist5List.add(new DMBChannel("myMBC Radio", "28"));
		dist5List.add(new DMBChannel("kbc-SBSu", "29"));
		dist5List.add(new DMBChannel("JTV-mYTN", "30"));

		dist6List.add(new DMBChannel("mYTN", "04"));
		dist6List.add(new DMBChannel("KBS STAR", "13"));
		dist6List.add(new DMBChannel("KBS HEART", "14"));
		dist6List.add(new DMBChannel("KBS MUSIC", "15"));
		dist6List.add(new DMBChannel("MBC FM", "20"));
		dist6List.add(new DMBChannel("myMBC", "31"));
		dist6List.add(new DMBChannel("TBC u", "32"));

		dist7List.add(new DMBChannel("KBS STAR", "13"));
		dist7List.add(new DMBChannel("KBS HEART", "14"));
		dist7List.add(new DMBChannel("KBS MUSIC", "15"));
		dist7List.add(new DMBChannel("myMBC TV", "27"));
		dist7List.add(new DMBChannel("myMBC Radio", "28"));
		dist7List.add(new DMBChannel("KNNu", "33"));
		dist7List.add(new DMBChannel("ubc u", "34"));

		dist8List.add(new DMBChannel("KBS STAR", "13"));
		dist8List.add(new DMBChannel("KBS HEART", "14"));
		dist8List.add(new DMBChannel("KBS MUSIC", "15"));
		dist8List.add(new DMBChannel("my MBC", "35"));
		dist8List.add(new DMBChannel("TourJejuDMB", "36"));
		dist8List.add(new DMBChannel("MBC SFM", "37"));
		dist8List.add(new DMBChannel("DMB 1", "38"));
		dist8List.add(new DMBChannel("DMB 2", "39"));
	}

	@Override
	public void onClick(View v) {
		// Each tab click builds a new adapter over that region's list and stores the index. Cancel
		// returns early, so the list is not reset before finish.
		switch (v.getId()) {
		case R.id.dist2:
			mAdapter = new DMBChannelAdapter(this, dist2List);
			SetButtonSelected(0);
			break;
		case R.id.dist3:
			mAdapter = new DMBChannelAdapter(this, dist3List);
			SetButtonSelected(1);
			break;
		case R.id.dist4:
			mAdapter = new DMBChannelAdapter(this, dist4List);
			SetButtonSelected(2);
			break;
		case R.id.dist5:
			mAdapter = new DMBChannelAdapter(this, dist5List);
			SetButtonSelected(3);
			break;
		case R.id.dist6:
			mAdapter = new DMBChannelAdapter(this, dist6List);
			SetButtonSelected(4);
			break;
		case R.id.dist7:
			mAdapter = new DMBChannelAdapter(this, dist7List);
			SetButtonSelected(5);
			break;
		case R.id.dist8:
			mAdapter = new DMBChannelAdapter(this, dist8List);
			SetButtonSelected(6);
			break;
		case R.id.titleCancel:
			finish();
			return;
		}

		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		tabFlag = false;

		mDBManager.Close();

		super.onDestroy();
	}

	/**
	 * Holds a display name and the code that is sent when the entry is tapped.
	 */
	private class DMBChannel {
		private String strName;
		private String strProtocol;

		public DMBChannel(String name, String protocol) {
			strName = name;
			strProtocol = protocol;
		}

		public String getName() {
			return strName;
		}

		public String getProtocol() {
			return strProtocol;
		}
	}

	/**
	 * Shows one row per DMBChannel; itemList is the same list passed to the superclass.
	 */
	private class DMBChannelAdapter extends ArrayAdapter<DMBChannel> {
		private ArrayList<DMBChannel> itemList;

		public DMBChannelAdapter(Context context, ArrayList<DMBChannel> items) {
			super(context, 0, items);
			itemList = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused as they are; a new row is inflated only when convertView is
			// null.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.popup_remote_direct_channel_list_item, null);
			}

			View itemLayout = v.findViewById(R.id.itemLayout);

			UserFontTextView itemView = (UserFontTextView) v.findViewById(R.id.itemView);
			// Text and tag are set on every bind because a recycled row may still hold another
			// channel's values.
			itemView.setText(itemList.get(position).getName());
			itemView.setTag(itemList.get(position).getProtocol());

			// A new listener is attached on every bind and reads the code from the row's tag at
			// click time, so it follows whatever item the row shows now. itemView must lie inside
			// itemLayout for this lookup to find it.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserFontTextView itemView = (UserFontTextView) v.findViewById(R.id.itemView);
					AppLog.i(Popup_Direct_Channel.this, "Item name : " + itemView.getText() + " Item Protocol : " + itemView.getTag());

					// Codes longer than two characters go out unchanged, and shorter ones get the
					// "26:" prefix, so "05" becomes "26:05". Every code in InitList takes the
					// prefixed path. The flag is true only when this popup's stored audio mode is
					// above zero.
					if (itemView.getTag().toString().length() > 2) {
						Mando_remote_main.GenerateQR(itemView.getTag().toString(), Popup_Direct_Channel.this.mDBManager.GetAudioMode() <= 0 ? false : true);
					} else {
						Mando_remote_main.GenerateQR(String.format("26:%s", itemView.getTag()), Popup_Direct_Channel.this.mDBManager.GetAudioMode() <= 0 ? false : true);
					}
				}
			});

			return v;
		}
	}

}
