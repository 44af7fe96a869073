// Stand-in for the T map SDK's TMapData (the online POI, route and reverse-geocoding service):
// searches the places in seoul_poi.tsv (stubs/data), gives the nearest place's address for a point
// and a straight line as the route. Callbacks come on a new thread per request, as the SDK's do.
package com.skt.Tmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TMapData {
	public enum TMapPathType {
		CAR_PATH, PEDESTRIAN_PATH
	}

	public interface FindPathDataListenerCallback {
		void onFindPathData(TMapPolyLine polyLine);
	}

	public interface FindAllPOIListenerCallback {
		void onFindAllPOI(ArrayList<TMapPOIItem> poiItem);
	}

	public interface ConvertGPSToAddressListenerCallback {
		void onConvertToGPSToAddress(String address);
	}

	/** Places whose address (with lot numbers) holds the keyword, up to count. */
	public ArrayList<TMapPOIItem> findAddressPOI(String keyword, int count) throws IOException {
		ArrayList<TMapPOIItem> found = new ArrayList<TMapPOIItem>();
		for (TMapPOIItem item : load())
			if (found.size() < count && keyword.trim().length() > 0 && fullAddress(item).contains(keyword.trim()))
				found.add(item);
		return found;
	}

	/** Places whose name holds the keyword within radius km of point, up to count. */
	public ArrayList<TMapPOIItem> findAroundKeywordPOI(TMapPoint point, String keyword, int radius, int count) throws IOException {
		ArrayList<TMapPOIItem> found = new ArrayList<TMapPOIItem>();
		for (TMapPOIItem item : load())
			if (found.size() < count && keyword.trim().length() > 0 && item.name.contains(keyword.trim()) && item.getDistance(point) <= radius)
				found.add(item);
		return found;
	}

	/** Address of the place nearest to the point; the SDK's version also declares its XML errors. */
	public String convertGpsToAddress(double lat, double lon) throws IOException, ParserConfigurationException, SAXException {
		TMapPoint p = new TMapPoint(lat, lon);
		TMapPOIItem nearest = null;
		for (TMapPOIItem item : load())
			if (nearest == null || item.getDistance(p) < nearest.getDistance(p))
				nearest = item;
		return nearest == null ? "" : fullAddress(nearest);
	}

	public void convertGpsToAddress(final double lat, final double lon, final ConvertGPSToAddressListenerCallback callback) {
		new Thread() {
			public void run() {
				try {
					callback.onConvertToGPSToAddress(convertGpsToAddress(lat, lon));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** The route is the straight line from start to end, whatever the type. */
	public void findPathDataWithType(TMapPathType type, final TMapPoint start, final TMapPoint end, final FindPathDataListenerCallback callback) {
		new Thread() {
			public void run() {
				TMapPolyLine line = new TMapPolyLine();
				line.addLinePoint(start);
				line.addLinePoint(end);
				callback.onFindPathData(line);
			}
		}.start();
	}

	static double distanceKm(TMapPoint a, TMapPoint b) {
		double la1 = Math.toRadians(a.getLatitude()), la2 = Math.toRadians(b.getLatitude());
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
				+ Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	private static String fullAddress(TMapPOIItem item) {
		return item.address + (item.firstNo == null ? "" : " " + item.firstNo + (item.secondNo == null ? "" : "-" + item.secondNo));
	}

	// Read anew for each request, so each answer has its own items and strings, as the service's do.
	// Columns: id, name, address, lot main number, lot sub number (empty: none), latitude, longitude.
	private static ArrayList<TMapPOIItem> load() throws IOException {
		ArrayList<TMapPOIItem> items = new ArrayList<TMapPOIItem>();
		BufferedReader in = new BufferedReader(new InputStreamReader(TMapData.class.getResourceAsStream("seoul_poi.tsv"), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				String[] c = line.split("\t", -1);
				TMapPOIItem item = new TMapPOIItem();
				item.id = c[0];
				item.name = c[1];
				item.address = c[2];
				item.firstNo = c[3].length() > 0 ? c[3] : null;
				item.secondNo = c[4].length() > 0 ? c[4] : null;
				item.point = new TMapPoint(Double.parseDouble(c[5]), Double.parseDouble(c[6]));
				items.add(item);
			}
		} finally {
			in.close();
		}
		return items;
	}
}
