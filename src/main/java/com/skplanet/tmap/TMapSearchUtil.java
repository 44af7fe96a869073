/*
 * Wraps TMapData calls for car and pedestrian route lookup, keyword and address POI search, and
 * coordinate-to-address conversion, and reports results through one OnCompleteListener.
 * SearchKeyword runs both POI searches on a new thread and builds ResultInfo entries. It then
 * posts either OnComplete or OnSearchError through a Handler bound to the thread that built this
 * object, so that thread needs a Looper. The route methods hand their callback straight to
 * TMapData, while the POI and address callbacks defined here call the listener directly, without
 * the Handler. Until SetOnCompleteListener is called, a do-nothing listener absorbs every result.
 */
package com.skplanet.tmap;

import android.content.Context;
import android.os.Handler;

import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.library.log.AppLog;
import com.skt.Tmap.TMapData;
import com.skt.Tmap.TMapPOIItem;
import com.skt.Tmap.TMapPoint;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TMapSearchUtil {
	private Context mContext;
	/**
	 * Created with the constructing thread's Looper, so every post from SearchKeyword runs on that
	 * thread.
	 */
	private Handler mHandler = new Handler();

	public TMapSearchUtil(Context context) {
		mContext = context;
	}

	// 결과 받기 위한 콜백 함수
	private OnCompleteListener mCompleteListener = new OnCompleteListener() {

		@Override
		public void OnComplete(ArrayList<ResultInfo> poiList, boolean loadAddr) {
		}

		@Override
		public void OnSearchError(String errorMsg) {
		}

		@Override
		public void OnConvertComplete(String address) {
		}
	};

	// 콜백 받기 인터페이스 선언부
	public interface OnCompleteListener {
		public void OnComplete(ArrayList<ResultInfo> poiList, boolean loadAddr);

		public void OnConvertComplete(String adress);

		public void OnSearchError(String errorMsg);
	}

	/**
	 * Replaces the do-nothing default; passing null here makes every later callback throw.
	 */
	public void SetOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	/**
	 * The route result goes only to findPathDataListener; nothing here keeps or forwards it.
	 */
	public void PedestrianDrawForMap(TMapPoint startMapPoint, TMapPoint endMapPoint, TMapData.FindPathDataListenerCallback findPathDataListener) {

		TMapData tmapdata = new TMapData();
		tmapdata.findPathDataWithType(TMapData.TMapPathType.PEDESTRIAN_PATH, startMapPoint, endMapPoint, findPathDataListener);
	}

	// 출발 및 경유지 까지 지도 위에 선으로 그리는 소스
	public void PathDrawForMap(TMapPoint startMapPoint, TMapPoint endMapPoint, TMapData.FindPathDataListenerCallback findPathDataListener) {
		TMapData tmapdata = new TMapData();
		tmapdata.findPathDataWithType(TMapData.TMapPathType.CAR_PATH, startMapPoint, endMapPoint, findPathDataListener);
	}

	// 검색 결과 중 필요 없는 항목 제거
	public void SearchKeyword(final String keyword, final boolean bLoadAddrBook) {
		AppLog.e(mContext, "SearchKeyword : " + keyword);

		final TMapData tmapdata = new TMapData();

		new Thread(new Runnable() {
			public void run() {
				// The around-keyword search and each result's distance use this base point; it
				// stays at 0,0 when the shared static mGpsLocation is null.
				TMapPoint BasePoint = new TMapPoint(0.0, 0.0);

				if(Mando_Search_Main.mGpsLocation != null){
					BasePoint = new TMapPoint(Mando_Search_Main.mGpsLocation.getLatitude(), Mando_Search_Main.mGpsLocation.getLongitude());
				}

				ArrayList<TMapPOIItem> findAroundKeywordPOIList = new ArrayList<TMapPOIItem>();
				ArrayList<TMapPOIItem> findAddressPOIList = new ArrayList<TMapPOIItem>();
				ArrayList<TMapPOIItem> mergeList = new ArrayList<TMapPOIItem>();
				try {
					AppLog.e(mContext, "SearchKeyword Thread : " + keyword);
					// One try covers both lookups. If either throws, OnSearchError gets the error
					// instead of OnComplete.
					findAddressPOIList.addAll(tmapdata.findAddressPOI(keyword, 500));
					findAroundKeywordPOIList.addAll(tmapdata.findAroundKeywordPOI(BasePoint, keyword, 16, 200));
				} catch (final Exception e) {
					// The error is delivered on the Handler thread, and String.valueOf turns a
					// null message into the text null.
					mHandler.post(new Runnable() {
						public void run() {
							mCompleteListener.OnSearchError(String.valueOf(e.getMessage()));
						}
					});
					// Ends the thread so that OnComplete is never posted after an error.
					return;
				}

				// Collects each distinct POI ID once in first-seen order, with address results
				// ahead of keyword results.
				LinkedHashSet<String> sourceHS = new LinkedHashSet<String>();

				for (TMapPOIItem obj : findAddressPOIList) {
					sourceHS.add(obj.getPOIID());
				}

				for (TMapPOIItem obj : findAroundKeywordPOIList) {
					sourceHS.add(obj.getPOIID());
				}

				// Two passes over the collected IDs. The first appends each ID's earliest match
				// from the address list, and the second does the same from the keyword list, so
				// all address entries come before keyword entries in mergeList.
				for(String str : sourceHS){
					for (TMapPOIItem obj : findAddressPOIList) {
						if(obj.getPOIID() == str){
							mergeList.add(obj);
							break;
						}
					}
				}

				for(String str : sourceHS){
					for (TMapPOIItem obj : findAroundKeywordPOIList) {
						if(obj.getPOIID() == str){
							mergeList.add(obj);
							break;
						}
					}
				}
				findAddressPOIList.clear();
				findAroundKeywordPOIList.clear();

				AppLog.e(mContext, "onFindAllPOI Result :: " + mergeList.size());
				final ArrayList<ResultInfo> resultInfoList = new ArrayList<ResultInfo>();
				for (int i=0; i<mergeList.size(); i++) {
					final ResultInfo info = new ResultInfo();

					String strSecondAddr = "";
					// Appends the lot numbers: firstNo 12 and secondNo 3 give " 12-3"; a secondNo
					// without a firstNo is dropped.
					if (mergeList.get(i).firstNo != null) {
						strSecondAddr += " " + mergeList.get(i).firstNo;
						if (mergeList.get(i).secondNo != null) {
							strSecondAddr += "-" + mergeList.get(i).secondNo;
						}
					}

					// The index is the position in mergeList, so it follows the merge order above.
					info.SetIndex(i);
					// Any literal "null" text in the address string is removed before the lot
					// numbers are added.
					info.SetAddress(mergeList.get(i).getPOIAddress().replace("null", "") + strSecondAddr);
					info.SetPOIID(mergeList.get(i).getPOIID());
					info.SetDistance(mergeList.get(i).getDistance(BasePoint));
					info.SetFeatureName(mergeList.get(i).getPOIName());
					info.SetLongitude(mergeList.get(i).getPOIPoint().getLongitude());
					info.SetLatitude(mergeList.get(i).getPOIPoint().getLatitude());
					resultInfoList.add(info);
				}

				mergeList.clear();
				AppLog.e(mContext, "onFindAllPOI Complete");

				// The finished list goes to the Handler thread together with the caller's
				// bLoadAddrBook flag, unchanged.
				mHandler.post(new Runnable() {
					public void run() {
						mCompleteListener.OnComplete(resultInfoList, bLoadAddrBook);
					}
				});
			}
		}).start();
	}

	// 검색 결과 받기 위한 콜백 함수
	final TMapData.FindAllPOIListenerCallback mAllPOISearchListener = new TMapData.FindAllPOIListenerCallback() {

		// Builds ResultInfo entries the same way as SearchKeyword but sets no index or distance,
		// and always reports loadAddr as false. It calls the listener on whatever thread TMapData
		// uses, with no Handler post.
		@Override
		public void onFindAllPOI(final ArrayList<TMapPOIItem> poiItem) {

			AppLog.e(mContext, "onFindAllPOI Result :: " + poiItem.size());
			final ArrayList<ResultInfo> resultInfoList = new ArrayList<ResultInfo>();
			for (int i = 0; i < poiItem.size(); i++) {
				final ResultInfo info = new ResultInfo();

				String strSecondAddr = "";
				if (poiItem.get(i).firstNo != null) {
					strSecondAddr += " " + poiItem.get(i).firstNo;
					if (poiItem.get(i).secondNo != null) {
						strSecondAddr += "-" + poiItem.get(i).secondNo;
					}
				}

				info.SetAddress(poiItem.get(i).getPOIAddress().replace("null", "") + strSecondAddr);
				info.SetPOIID(poiItem.get(i).getPOIID());
				info.SetFeatureName(poiItem.get(i).getPOIName());
				info.SetLongitude(poiItem.get(i).getPOIPoint().getLongitude());
				info.SetLatitude(poiItem.get(i).getPOIPoint().getLatitude());
				resultInfoList.add(info);
				AppLog.e(mContext, "onFindAllPOI 111");
			}

			AppLog.e(mContext, "onFindAllPOI Complete");
			mCompleteListener.OnComplete(resultInfoList, false);
		}
	};

	// 좌표로 주소 찾기 위한 콜백 함수
	final TMapData.ConvertGPSToAddressListenerCallback mConvertAddressListener = new TMapData.ConvertGPSToAddressListenerCallback() {

		// Logs the address text, then forwards it straight to the listener.
		public void onConvertToGPSToAddress(String address) {
			AppLog.e(mContext, address);
			mCompleteListener.OnConvertComplete(address);
		}
	};

	/**
	 * Asynchronous form: the answer comes back through mConvertAddressListener and then
	 * OnConvertComplete.
	 */
	public void convertPOIToAddress(double lat, double lng) {
		TMapData tmapdata = new TMapData();
		tmapdata.convertGpsToAddress(lat, lng, mConvertAddressListener);
	}

	/**
	 * Runs the lookup on the calling thread and returns its text. If any of the caught exceptions
	 * occurs, its trace is printed and "" is returned.
	 */
	public String conertPOIToAddressNoThread(double lat, double lng) {
		String strResult = "";
		TMapData tmapdata = new TMapData();

		try {
			strResult = tmapdata.convertGpsToAddress(lat, lng);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		return strResult;
	}
}
