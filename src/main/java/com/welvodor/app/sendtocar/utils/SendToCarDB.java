/*
 * Keeps settings as name–value text rows, and places in five tables with the same columns, all in
 * one SQLite file at version 1. Each setting getter reads its row or, when there is none, the text
 * of its default, then parses it; each setter replaces the row. Place lists come back newest first
 * by idx. The single-row tables keep only their latest insert. Holders close the helper with Close
 * when done.
 */
package com.welvodor.app.sendtocar.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.skplanet.tmap.ResultInfo;

import java.util.ArrayList;

/**
 * SendToCar DB
 *  - setting : 설정값 (이름, 값)
 *  - history : 전송목록 (favorite 1 이면 즐겨찾기)
 *  - search : 검색기록, reserve : 예약 (한 건), parking : 주차위치, lastpoi : 마지막 목적지 (한 건)
 * 목록은 최근 것이 먼저이고, 각 행의 idx 가 ResultInfo 의 Index 가 된다.
 */
public class SendToCarDB extends SQLiteOpenHelper {

	/**
	 * Column order matters, because Select reads by position: idx 0, favorite 1, name 2, address
	 * 3, poiid 4, lat 5, lon 6, memo 7, img 8. AUTOINCREMENT keeps each new idx above every one
	 * used before, even deleted ones, which is what makes idx DESC mean newest first.
	 */
	private static final String PLACE_COLUMNS = " (idx INTEGER PRIMARY KEY AUTOINCREMENT, favorite INTEGER DEFAULT 0,"
			+ " name TEXT, address TEXT, poiid TEXT, lat REAL, lon REAL, memo TEXT, img TEXT)";
	/**
	 * Each name becomes a table with PLACE_COLUMNS in onCreate. onCreate runs only when the file
	 * is first created, so a name added here reaches only new databases.
	 */
	private static final String[] PLACE_TABLES = { "history", "search", "reserve", "parking", "lastpoi" };
	/** 같은 장소 (이름, 주소) */
	private static final String SAME_PLACE = "name = ? AND address = ?";

	public SendToCarDB(Context context) {
		super(context, "sendtocar.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE setting (name TEXT PRIMARY KEY, value TEXT)");
		for (String table : PLACE_TABLES)
			db.execSQL("CREATE TABLE " + table + PLACE_COLUMNS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void Close() {
		close();
	}

	/////////////////////////////////////////////// 설정

	private String Get(String name, Object def) {
		Cursor c = getWritableDatabase().rawQuery("SELECT value FROM setting WHERE name = ?", new String[] { name });
		try {
			// With no row, the default is turned into text, for example false becomes "false" and
			// 1 becomes "1", so each typed getter parses the same way whether or not the value was
			// ever set.
			return c.moveToFirst() ? c.getString(0) : String.valueOf(def);
		} finally {
			c.close();
		}
	}

	private void Set(String name, Object value) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("value", String.valueOf(value));
		// CONFLICT_REPLACE on the name key makes Set an upsert: setting the same name again
		// replaces the old row.
		getWritableDatabase().insertWithOnConflict("setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Integer.parseInt throws NumberFormatException if the stored text is not an integer.
	 */
	private int GetInt(String name, int def) { return Integer.parseInt(Get(name, def)); }

	/** 공지 다시보지 않기 */
	public boolean GetShowNoticeCheck() { return Boolean.parseBoolean(Get("ShowNotice", false)); }
	public void SetShowNoticeCheck(boolean check) { Set("ShowNotice", check); }

	/** 이용 동의 */
	public boolean GetAllowCheck() { return Boolean.parseBoolean(Get("Allow", false)); }
	public void SetAllowCheck(boolean check) { Set("Allow", check); }

	/** 시작화면 0 메인, 1 리모컨, 2 검색 */
	public int GetDirectMenu() { return GetInt("DirectMenu", 0); }
	public void SetDirectMenu(int menu) { Set("DirectMenu", menu); }

	/** 1 가청 (LOW_FREQ_PRESET), 0 비가청 */
	public int GetAudioMode() { return GetInt("AudioMode", 1); }
	public void SetAudioMode(int mode) { Set("AudioMode", mode); }

	/** 흔들기 사용 1, 사용안함 0 */
	public int GetRotateMode() { return GetInt("RotateMode", 0); }
	public void SetRotateMode(int mode) { Set("RotateMode", mode); }

	/** 흔들기 감도 0..2 */
	public int GetShakeLevel() { return GetInt("ShakeLevel", 1); }
	public void SetShakeLevel(int level) { Set("ShakeLevel", level); }

	/** DMB 지역 0..6 */
	public int GetChannelDist() { return GetInt("ChannelDist", 0); }
	public void SetChannelDist(int dist) { Set("ChannelDist", dist); }

	/** 집으로 전송코드, 없으면 "" */
	public String GetQuickHome() { return Get("QuickHome", ""); }
	public void SetQuickHome(String code) { Set("QuickHome", code); }

	/** 회사로 전송코드, 없으면 "" */
	public String GetQuickCompany() { return Get("QuickCompany", ""); }
	public void SetQuickCompany(String code) { Set("QuickCompany", code); }

	/////////////////////////////////////////////// 장소 테이블

	private void Insert(String table, ResultInfo info, boolean favorite) {
		ContentValues values = new ContentValues();
		values.put("favorite", favorite ? 1 : 0);
		values.put("name", info.GetFeatureName());
		values.put("address", info.GetAddress());
		values.put("poiid", info.GetPOIID());
		values.put("lat", info.GetLatitude());
		values.put("lon", info.GetLongitude());
		values.put("memo", info.GetMemo());
		values.put("img", info.GetImgURL());
		// idx is left to AUTOINCREMENT; the ResultInfo index and distance are not stored.
		getWritableDatabase().insert(table, null, values);
	}

	private void Delete(String table, String where, String... args) {
		getWritableDatabase().delete(table, where, args);
	}

	private void Update(String table, int index, String column, Object value) {
		ContentValues values = new ContentValues();
		// Values are written as text. The INTEGER affinity of favorite turns "1" back into 1, so
		// the favorite = ? filter still matches.
		values.put(column, String.valueOf(value));
		getWritableDatabase().update(table, values, "idx = ?", new String[] { String.valueOf(index) });
	}

	private ArrayList<ResultInfo> Select(String table, String where, String... args) {
		ArrayList<ResultInfo> list = new ArrayList<ResultInfo>();
		// Passing null for the columns selects all of them in table order, which the positional
		// reads below rely on.
		Cursor c = getWritableDatabase().query(table, null, where, args, null, null, "idx DESC");
		while (c.moveToNext()) {
			ResultInfo info = new ResultInfo();
			info.SetIndex(c.getInt(0));
			info.SetFeatureName(c.getString(2));
			info.SetAddress(c.getString(3));
			info.SetPOIID(c.getString(4));
			info.SetLatitude(c.getDouble(5));
			info.SetLongitude(c.getDouble(6));
			info.SetMemo(c.getString(7));
			info.SetImgURL(c.getString(8));
			list.add(info);
		}
		c.close();
		return list;
	}

	private ResultInfo SelectOne(String table, String where, String... args) {
		ArrayList<ResultInfo> list = Select(table, where, args);
		// Takes the newest match, or returns null when nothing matches.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 한 건만 두는 테이블 */
	private void Replace(String table, ResultInfo info) {
		// Deleting every row first keeps the table at one row; the new row still gets a fresh,
		// higher idx.
		Delete(table, null);
		Insert(table, info, false);
	}

	/** 마지막 목적지, 없으면 null */
	public ResultInfo GetLastPOI() { return SelectOne("lastpoi", null); }
	public void SetLastPOI(ResultInfo info) { Replace("lastpoi", info); }

	/** 전송목록 (favorite false) / 즐겨찾기 (true): 같은 장소도 새 행으로 더하고, 저장된 행과 idx 는 그대로 둔다 */
	public void InsertHistory(ResultInfo info, boolean favorite) {
		Insert("history", info, favorite);
	}

	public ArrayList<ResultInfo> SelectHistory(boolean favorite) { return Select("history", "favorite = ?", favorite ? "1" : "0"); }

	public void ModifyFavorite(int index, boolean favorite) { Update("history", index, "favorite", favorite ? 1 : 0); }

	public void ModifyName(int index, String name) { Update("history", index, "name", name); }

	public void RemoveHistory(int index) { Delete("history", "idx = ?", String.valueOf(index)); }

	/** 검색기록: 같은 장소는 맨 앞으로 옮긴다 */
	public ArrayList<ResultInfo> SelectSearchHistory() { return Select("search", null); }

	public void InsertSearchHistory(ResultInfo info) {
		// Removes any earlier row with the same name and address, so the new row is the only copy
		// and comes first. For example, rows 5 B and 3 A, after adding A again, become 6 A and 5
		// B.
		Delete("search", SAME_PLACE, info.GetFeatureName(), info.GetAddress());
		Insert("search", info, false);
	}

	public void RemoveSearchHistory(ResultInfo info) { Delete("search", "idx = ?", String.valueOf(info.GetIndex())); }

	/** 예약 (한 건), 없으면 null */
	public ResultInfo GetReserved() { return SelectOne("reserve", null); }
	/**
	 * Goes through Replace, so a new reservation overwrites the old one.
	 */
	public void InsertReserved(ResultInfo info) { Replace("reserve", info); }
	public void RemoveReserved() { Delete("reserve", null); }
	/**
	 * Runs the same query as GetReserved and only checks the result against null.
	 */
	public boolean IsRunReserveCheck() { return GetReserved() != null; }

	/** 주차위치 (사진경로, 위도, 경도, 주소, 메모) */
	public ArrayList<ResultInfo> SelectParking() { return Select("parking", null); }
	/**
	 * Looks up one parking row by its idx; returns null once that row has been removed.
	 */
	public ResultInfo SelectParking(int index) { return SelectOne("parking", "idx = ?", String.valueOf(index)); }
	public void InsertParking(ResultInfo info) { Insert("parking", info, false); }
	public void ModifyParking(int index, String memo) { Update("parking", index, "memo", memo); }
	public void RemoveParking(int index) { Delete("parking", "idx = ?", String.valueOf(index)); }
}
