// Stand-in for the KakaoLink SDK's KakaoParameterException: a message part is missing or wrong.
package com.kakao;

public class KakaoParameterException extends Exception {
	public KakaoParameterException(String message) {
		super(message);
	}
}
