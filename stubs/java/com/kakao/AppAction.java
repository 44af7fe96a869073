// Stand-in for the KakaoLink SDK's AppAction: what an app button launches, per OS.
package com.kakao;

import java.util.ArrayList;

public class AppAction {
	final ArrayList<AppActionInfo> infos = new ArrayList<AppActionInfo>();
}
