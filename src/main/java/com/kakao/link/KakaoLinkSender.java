/*
 * Shares a destination through a KakaoTalk link message. It builds launch parameters for the
 * Android and iOS apps from the result's coordinates, adds a text block with the address and an
 * app button, and then sends the message. It returns true once sending has been called, and false
 * if the builder rejects a parameter.
 */
package com.kakao.link;

import android.app.Activity;

import com.kakao.AppActionBuilder;
import com.kakao.AppActionInfoBuilder;
import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;
import com.welvodor.app.sendtocar.R;
import com.skplanet.tmap.ResultInfo;

public class KakaoLinkSender
{
	// 카카오 링크를 통해 친구에게 전송하기
	public static boolean ShareKakaoLink(Activity activity, ResultInfo resultInfo)
	{
		try
		{
			final KakaoLink kakaoLink = KakaoLink.getKakaoLink(activity);		
			
			// 1. 카카오톡 메시지 빌더 생성			
			KakaoTalkLinkMessageBuilder messageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
			
			// 2. 카카오톡 실행 정보 - 안드로이드, iOS에 설치되어 있는 카카오톡이 실행할 때 사용
			AppActionBuilder params = new AppActionBuilder();
			// The Android parameter carries latitude, longitude, feature name and address; %f
			// prints six decimals, so a latitude of 37.5 becomes 37.500000. The iOS parameter
			// below carries only the coordinates.
			params.addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder()				
					.setExecuteParam(String.format("latlon=%f,%f,%s,%s", resultInfo.GetLatitude(), resultInfo.GetLongitude(), resultInfo.GetFeatureName(), resultInfo.GetAddress()))
					.build());
			params.addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder()
					.setExecuteParam(String.format("latlon=%f,%f", resultInfo.GetLatitude(), resultInfo.GetLongitude()))
					.build());

			// 3. 메시지 블럭 설정
			messageBuilder.addText(String.format("[%s]\n목적지를 공유합니다. 해당 위치를 확인해주세요. \n\"%s\"",activity.getString(R.string.app_name), resultInfo.GetAddress()));
			messageBuilder.addAppButton("앱으로 연결", params.build());
			
			// 4. 카카오 링크 전송
	        kakaoLink.sendMessage(messageBuilder.build(), activity);			
		} catch (KakaoParameterException e)
		{
			e.printStackTrace();
			return false;
		}				
		
		return true;
	}	
}
