/*
 * Fetches the notice list on a worker thread and parses the XML into one three-string array per
 * notice. Back on the UI thread, it either fills the list or shows an alert. A null list means the
 * request or the parse failed. An answer with no Notice elements is an empty list, which shows as
 * an empty screen.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.utils.MandoVersionCheck;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 공지사항: 웹서비스의 공지 목록 (제목, 날짜, 내용).
 * 응답은 ASMX 의 XML (<ArrayOfNotice><Notice><Title/><Date/><Content/></Notice>...</ArrayOfNotice>).
 */
public class Mando_Notice_Activity extends Activity implements View.OnClickListener {

	private static final String NOTICE_URL = "http://update.example/Service.asmx/GetNoticeList";
	/**
	 * The position of each name fixes the slot its value takes in a notice array, and it must
	 * match ITEM_VIEWS: Title goes to slot 0 and itemTitle, Date to 1 and itemDate, Content to 2
	 * and itemContent.
	 */
	private static final List<String> NOTICE_FIELDS = Arrays.asList("Title", "Date", "Content");
	private static final int[] ITEM_VIEWS = { R.id.itemTitle, R.id.itemDate, R.id.itemContent };

	private ListView mNoticeList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_notice_layout);

		mNoticeList = (ListView) findViewById(R.id.noticeList);
		findViewById(R.id.btnBack).setOnClickListener(this);

		// The network call runs off the UI thread, and its result is passed back through
		// runOnUiThread because views may only be touched there.
		new Thread(new Runnable() {
			public void run() {
				ArrayList<String[]> notices = null;
				try {
					// Any failure, in the request or in the parse, leaves notices null, and
					// ShowNotices reports that as an alert.
					notices = ReadNotices(MandoVersionCheck.Request(NOTICE_URL, null));
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ArrayList<String[]> result = notices;
				runOnUiThread(new Runnable() {
					public void run() {
						ShowNotices(result);
					}
				});
			}
		}).start();
	}

	/**
	 * Looks only at start tags. Each Notice tag appends a new array of nulls, and each known field
	 * tag writes its element text into its slot of the last array added; other tags such as
	 * ArrayOfNotice are skipped. For example, two Notice elements give two arrays, and a Notice
	 * without Date keeps null in slot 1.
	 */
	private static ArrayList<String[]> ReadNotices(String xml) throws Exception {
		ArrayList<String[]> notices = new ArrayList<String[]>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG)
				continue;
			if (parser.getName().equals("Notice"))
				notices.add(new String[NOTICE_FIELDS.size()]);
			else if (NOTICE_FIELDS.contains(parser.getName()))
				notices.get(notices.size() - 1)[NOTICE_FIELDS.indexOf(parser.getName())] = parser.nextText();
		}
		return notices;
	}

	/** 목록 표시, 못 가져왔으면 (null) 알림 */
	private void ShowNotices(ArrayList<String[]> notices) {
		// The fetch can finish after the user has left the screen; in that case no dialog or
		// adapter is set.
		if (isFinishing())
			return;

		if (notices == null) {
			AlertDialogEx dialog = new AlertDialogEx(this, true);
			dialog.setTitle("공지사항");
			dialog.setAlertText("공지사항을 가져오지 못했습니다. 잠시 후 다시 시도해 주세요.");
			dialog.show();
			return;
		}

		// The layout resource 0 is never used, because getView inflates each row itself.
		mNoticeList.setAdapter(new ArrayAdapter<String[]>(this, 0, notices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				// A row is inflated only when there is no recycled view; a recycled row just has
				// its three texts overwritten.
				if (v == null)
					v = LayoutInflater.from(getContext()).inflate(R.layout.mando_notice_list_item, parent, false);
				for (int i = 0; i < ITEM_VIEWS.length; i++)
					((TextView) v.findViewById(ITEM_VIEWS[i])).setText(getItem(position)[i]);
				return v;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack)
			finish();
	}
}
