// Stand-in for the KakaoLink SDK's message builder: keeps the text and the app button, and builds
// kakaolink://send?text=..&button=..&android=<execute param>&ios=<execute param>.
package com.kakao;

import android.net.Uri;

public class KakaoTalkLinkMessageBuilder {
	private String text, buttonText;
	private AppAction action;

	KakaoTalkLinkMessageBuilder() {
	}

	public KakaoTalkLinkMessageBuilder addText(String text) throws KakaoParameterException {
		if (text == null || text.length() == 0)
			throw new KakaoParameterException("text is empty");
		this.text = text;
		return this;
	}

	public KakaoTalkLinkMessageBuilder addAppButton(String text, AppAction action) {
		buttonText = text;
		this.action = action;
		return this;
	}

	public String build() {
		Uri.Builder b = new Uri.Builder().scheme("kakaolink").authority("send");
		if (text != null)
			b.appendQueryParameter("text", text);
		if (buttonText != null)
			b.appendQueryParameter("button", buttonText);
		if (action != null)
			for (AppActionInfo info : action.infos)
				b.appendQueryParameter(info.os, info.executeParam);
		return b.build().toString();
	}
}
