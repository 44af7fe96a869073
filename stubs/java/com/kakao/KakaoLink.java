// Stand-in for the KakaoLink SDK's KakaoLink: hands a built message to KakaoTalk by an intent.
package com.kakao;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class KakaoLink {
	public static KakaoLink getKakaoLink(Context context) {
		return new KakaoLink();
	}

	public KakaoTalkLinkMessageBuilder createKakaoTalkLinkMessageBuilder() {
		return new KakaoTalkLinkMessageBuilder();
	}

	/** Opens the kakaolink:// message in KakaoTalk (package com.kakao.talk). */
	public void sendMessage(String linkMessage, Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkMessage)).setPackage("com.kakao.talk"));
	}
}
