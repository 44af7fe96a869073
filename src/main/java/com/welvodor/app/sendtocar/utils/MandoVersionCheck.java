package com.welvodor.app.sendtocar.utils;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 웹서비스에서 최신 앱 버전을 가져온다. 응답은 ASMX 의 XML (<int xmlns="http://tempuri.org/">7</int>).
 * 결과는 작업 스레드에서 OnVersion 으로 전달된다.
 */
public class MandoVersionCheck {

	public interface OnVersionCheckerListener {
		void OnVersion(boolean bSuccess, int version);
	}

	/** 설정되면 웹서비스 URL 의 scheme, host, port 를 대신한다 (예: http://127.0.0.1:8123) */
	public static final String SERVICE_URL_PROPERTY = "sendtocar.service.url";

	private OnVersionCheckerListener mListener;

	public MandoVersionCheck(Context context, OnVersionCheckerListener listener) {
		mListener = listener;
	}

	public void GetVersion(final String url) {
		new Thread(new Runnable() {
			public void run() {
				int version;
				try {
					version = Integer.parseInt(ReadText(Request(url, null)).trim());
				} catch (Exception e) {
					mListener.OnVersion(false, 0);
					return;
				}
				mListener.OnVersion(true, version);
			}
		}).start();
	}

	/** 앱이 쓰는 웹서비스 URL 을 설정된 서버로 바꾼다. 설정이 없으면 그대로. */
	public static String ServiceUrl(String url) throws Exception {
		String base = System.getProperty(SERVICE_URL_PROPERTY);
		return base == null ? url : base.replaceAll("/+$", "") + new URL(url).getFile();
	}

	/** 웹서비스 호출: form 이 있으면 POST (application/x-www-form-urlencoded), 없으면 GET. 응답 본문을 돌려준다. */
	public static String Request(String url, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(ServiceUrl(url)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** 응답 XML 의 최상위 요소 글자 (<int>7</int>, <string>...</string>) */
	public static String ReadText(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		parser.nextTag();
		return parser.nextText();
	}
}
