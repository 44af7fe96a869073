/*
 * Reads the three inputs and stops at the first blank one with an alert naming its label.
 * Otherwise it posts them as a form on a worker thread. On the UI thread it then shows the
 * service's text reply, or a fixed failure message, in an alert.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.utils.MandoVersionCheck;

import java.net.URLEncoder;

/**
 * 사용자 등록: 아이디, 휴대폰 번호, 시리얼 번호를 웹서비스에 보내고 그 답을 보여준다.
 * 빈 항목이 있으면 알림만 띄우고 보내지 않는다.
 */
public class Mando_Registration_Activity extends Activity implements View.OnClickListener {

	private static final String REGISTER_URL = "http://update.example/Service.asmx/RegisterUser";
	/** 웹서비스 인자 이름, 입력칸, 이름표 (같은 순서) */
	private static final String[] PARAMS = { "id", "mobile", "sn" };
	private static final int[] FIELDS = { R.id.etID, R.id.etMobile, R.id.etSN };
	private static final int[] LABELS = { R.id.txtID, R.id.txtMobile, R.id.txtSN };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_registration_layout);

		findViewById(R.id.btnIDRegister).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;

		case R.id.btnIDRegister:
			Register();
			break;
		}
	}

	private void Register() {
		// Declared final so the worker thread started below can read the collected values.
		final String[] values = new String[FIELDS.length];
		for (int i = 0; i < FIELDS.length; i++) {
			// The value is trimmed, so an input of only spaces counts as blank and stops the loop
			// at that field.
			values[i] = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
			if (values[i].length() == 0) {
				ShowAlert("입력 확인", String.format("%s 항목을 입력해 주세요.", ((TextView) findViewById(LABELS[i])).getText()));
				return;
			}
		}

		new Thread(new Runnable() {
			public void run() {
				String answer;
				try {
					String form = "";
					for (int i = 0; i < PARAMS.length; i++)
						form += (i > 0 ? "&" : "") + PARAMS[i] + "=" + URLEncoder.encode(values[i], "UTF-8");
					// The text of the reply's top element is shown as the message, unchanged.
					answer = MandoVersionCheck.ReadText(MandoVersionCheck.Request(REGISTER_URL, form));
				} catch (Exception e) {
					// Any failure, whether network or XML, ends in this fixed message instead of
					// the reply.
					answer = "등록하지 못했습니다. 잠시 후 다시 시도해 주세요.";
				}
				final String msg = answer;
				runOnUiThread(new Runnable() {
					public void run() {
						// Skips the alert when the screen closed while the request was running.
						if (!isFinishing())
							ShowAlert("사용자 등록", msg);
					}
				});
			}
		}).start();
	}

	private void ShowAlert(String title, String msg) {
		AlertDialogEx dialog = new AlertDialogEx(this, true);
		dialog.setTitle(title);
		dialog.setAlertText(msg);
		dialog.show();
	}
}
