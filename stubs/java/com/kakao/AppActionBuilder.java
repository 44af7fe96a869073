// Stand-in for the KakaoLink SDK's AppActionBuilder: gathers the per-OS launch infos of a button.
package com.kakao;

public class AppActionBuilder {
	private final AppAction action = new AppAction();

	public AppActionBuilder addActionInfo(AppActionInfo info) {
		action.infos.add(info);
		return this;
	}

	public AppAction build() {
		return action;
	}
}
