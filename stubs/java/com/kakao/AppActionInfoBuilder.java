// Stand-in for the KakaoLink SDK's AppActionInfoBuilder: builds the launch info for one OS.
package com.kakao;

public class AppActionInfoBuilder {
	private final String os;
	private String executeParam = "";

	private AppActionInfoBuilder(String os) {
		this.os = os;
	}

	public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
		return new AppActionInfoBuilder("android");
	}

	public static AppActionInfoBuilder createiOSActionInfoBuilder() {
		return new AppActionInfoBuilder("ios");
	}

	public AppActionInfoBuilder setExecuteParam(String param) {
		executeParam = param;
		return this;
	}

	public AppActionInfo build() {
		return new AppActionInfo(os, executeParam);
	}
}
