// Stand-in for the KakaoLink SDK's AppActionInfo: the parameter KakaoTalk gives the app on one OS.
package com.kakao;

public class AppActionInfo {
	final String os, executeParam;

	AppActionInfo(String os, String executeParam) {
		this.os = os;
		this.executeParam = executeParam;
	}
}
