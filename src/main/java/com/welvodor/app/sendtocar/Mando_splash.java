/*
 * Splash activity that runs startup steps 0 to 6 in order as messages to mStepHandler. The handler
 * records the step in mStep and calls that step's method. Each step moves on by calling
 * NextProcess, which posts mStep + 1. That call comes directly, from a dialog button, from
 * onActivityResult, from a background thread or from onResume after the user returns from another
 * screen. The steps are: unpack the bundled archive to external storage, compare the app version
 * with the server, check the plugin package's install and version, prompt for GPS, show the
 * first-run permission screen, show the notice screen, and finally open a main screen chosen from
 * stored settings or the launch intent's data.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.layout.common.UserFontTextView;
import com.welvodor.app.sendtocar.remote.Mando_remote_main;
import com.welvodor.app.sendtocar.search.Mando_Search_Main;
import com.welvodor.app.sendtocar.utils.MandoVersionCheck;
import com.welvodor.app.sendtocar.utils.SendToCarDB;
import com.welvodor.app.sendtocar.utils.Utils;
import com.welvodor.library.log.AppLog;
import com.skplanet.tmap.ResultInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 스플래쉬화면 
 *  - 로딩
 *  - 팝업
 *      - 버전체크 
 *
 * */


public class Mando_splash extends Activity implements MandoVersionCheck.OnVersionCheckerListener{
	
	private UserFontTextView mVersion;
	/**
	 * Last popup created; onResume checks it to tell whether the user has come back from a screen
	 * a popup opened.
	 */
	private AlertDialogEx dialog;
	/**현재 위치가 어디까지 왔는지 기록하기 위해.**/
	private int mStep = 0;
	
	/**SendToCar DB **/
	SendToCarDB mDBManager;
	
	/**압축 해제 완료 후 표시되는 배경**/
	private View progressBg;
	
	/**스텝상수**/
	final static protected int STEP0_MORAN_SETUP = 0;
	/**
	 * The step numbers double as request codes for startActivityForResult, which is how
	 * onActivityResult tells the two result screens apart.
	 */
	final static protected int STEP1_APP_VERSION_CHECK = 1;
	final static protected int STEP2_MANDO_SERVICE_CHECK = 2;
	final static protected int STEP3_GPS_CHECK = 3;
	final static protected int STEP4_ALLOW_CHECK = 4;	
	final static protected int STEP5_APP_NOTICE = 5;	
	final static protected int STEP6_APP_EXCUTE = 6;

	/**
	 * Lowest accepted versionCode of the plugin package; anything lower triggers the update
	 * prompt.
	 */
	private static final int MANDO_SERVICE_LAST_VERSION = 6;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mando_splash);
		
		DisplayInfo mDispInfo = new DisplayInfo(this);
		AppLog.e(this, "DispDensity ::" + mDispInfo.GetDispDensity());		
		AppLog.e(this, "GetDispDensityDPI ::" + mDispInfo.GetDispDensityDPI());
		AppLog.e(this, "GetDispHeightDPI ::" + mDispInfo.GetDispHeightDPI());
		AppLog.e(this, "GetDispWidthDPI ::" + mDispInfo.GetDispWidthDPI());
		AppLog.e(this, "GetDispHeightPixel ::" + mDispInfo.GetDispHeightPixel());
		AppLog.e(this, "GetDispWidthPixel ::" + mDispInfo.GetDispWidthPixel());
		
		UserFontTextView.AddTypeface(this);
		
		progressBg = findViewById(R.id.progressBg);
		
		mVersion = (UserFontTextView)findViewById(R.id.txtVersion);
		mVersion.setText("App Version : " + Utils.GetPackageVersion(this));

		mDBManager = new SendToCarDB(getApplicationContext());
		
		// Step 0 starts the chain; every later step is reached only through NextProcess.
		mStepHandler.sendEmptyMessage(STEP0_MORAN_SETUP);					
	}
	
	private void NextProcess()
	{
		// mStep is set by the handler when a step begins, so during step 3 this posts message 4.
		mStepHandler.sendEmptyMessage(mStep+1);
	}	
	
	/**Mando공지사항**/
	private void ShowNotice()
	{
		// A stored true means the notice was already accepted, so the screen is skipped.
		boolean bAllow = mDBManager.GetShowNoticeCheck();
		
		if(!bAllow)
		{
			Intent allowCheck = new Intent(getApplicationContext(), Mando_MainNoticeActivity.class);
			// The result comes back in onActivityResult, which advances the sequence.
			startActivityForResult(allowCheck, STEP5_APP_NOTICE);
		}
		else
		{
			NextProcess();
		}		
	}
	
	/**초기 기능허용 단말체크**/
	private void AllowCheck()
	{
		boolean bAllow = mDBManager.GetAllowCheck();
		
		if(!bAllow)
		{
			Intent allowCheck = new Intent(getApplicationContext(), Mando_AllowActivity.class);
			startActivityForResult(allowCheck, STEP4_ALLOW_CHECK);
		}
		else
		{
			NextProcess();
		}
	}

	/**스플래쉬 중에는 뒤로가기를 무시한다**/
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs when a popup exists but is no longer showing. At step 2 the plugin is checked
		// again, so an install made in the store is picked up; at step 3 the user has returned
		// from location settings, so the sequence continues.
		if(dialog != null)
		{
			if(!dialog.isShowing())
			{
				if(mStep == STEP2_MANDO_SERVICE_CHECK)
					MandoServiceChecker();
				else if(mStep == STEP3_GPS_CHECK)
				{
					NextProcess();
				}
			}
		}
	}
	
	/**
	 * Example: server version 12 against installed versionCode 10 shows the update popup and
	 * pauses the sequence. A failed check or a version that is not newer goes straight to the next
	 * step.
	 */
	public void OnVersion(boolean bSuccess, final int version) {
		
		if(bSuccess)
		{
			int currentversion = Utils.GetPackageVersionCode(this);
			
			if(version > currentversion)
			{
				// The popup is created through runOnUiThread, so this callback is not assumed to
				// arrive on the UI thread.
				runOnUiThread(new Runnable() {
					
					public void run() {
						ShowUpdatePopup();
					}
				});
					
				return;					
			}	
		}
				
		NextProcess();
	}
	
	/**앱버전체크 **/
	private void AppVersionCheck()
	{
		// This activity is passed as the listener, so the result arrives in OnVersion.
		MandoVersionCheck check = new MandoVersionCheck(this, this);
		
		check.GetVersion("http://update.example/Service.asmx/GetLastestVersionForAndroid");										
	}
	
	private void ShowUpdatePopup()
	{
		dialog = new AlertDialogEx(this, false);
		
		dialog.setTitle("버전확인");
		dialog.setAlertText("최신버전의 App이 출시되었습니다. 업데이트 페이지로 이동하시겠습니까?");
		
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// Accepting opens this app's store page and ends the splash; declining continues
				// startup.
				if(which == DialogInterface.BUTTON_POSITIVE)
				{
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=" + getPackageName()));
					startActivity(intent);
					finish();
				}
				else
				{
					NextProcess();
				}
			}
		});
		
		dialog.show();
	}
	
	/**초기 로딩 (moran 리소스 압축 해제)**/
	private void MoranSetup()
	{
		// Unpacking runs on a worker thread; the sequence continues only after it finishes,
		// whether or not it succeeded.
		new Thread(new Runnable() {
			
			public void run() {
				ZipInputStream zin = null;
				FileOutputStream fout= null;
				File mDir = null;
				String filename = null;

				mDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "SendToCar");
				
				if(!mDir.exists())
					mDir.mkdirs();
				
				// Deletes the directory's existing top-level entries before unpacking.
				File ff[] = mDir.listFiles();
				
				if(ff != null)
					for(File f:ff)
						f.delete();
				
				try {
					zin = new ZipInputStream(getAssets().open("moran/moran.zip"));

					ZipEntry zipEntry = null;

					while ((zipEntry = zin.getNextEntry()) != null) {
						filename = mDir.getAbsolutePath() + File.separator + zipEntry.getName();
						// An entry name with a slash lies in a subfolder, which must exist before
						// the file can be opened.
						if (zipEntry.getName().indexOf("/") != -1) {
							File newFile = new File(filename).getParentFile();
							if (!newFile.exists()&& !newFile.mkdirs())
								throw new IOException("Unable to create folder " + newFile);
						}

						fout = new FileOutputStream(filename);
						byte[] buffer = new byte[1024];
						// Copies the current entry in 1024-byte chunks until read returns -1 at
						// the entry's end.
						int length = zin.read(buffer);
						while (length != -1) {
							fout.write(buffer, 0, length);
							length = zin.read(buffer);
						}

						zin.closeEntry();
						fout.close();
					}
				} catch (IOException e) {
					// Errors are only printed; the code below still runs, so startup goes on.
					e.printStackTrace();
				}
				
				// View changes have to run on the UI thread, not on this worker.
				runOnUiThread(new Runnable() {
					
					public void run() {
						progressBg.setVisibility(View.VISIBLE);
					}
				});
				
				// mStepHandler was created on the main thread, so posting to it runs NextProcess
				// there.
				mStepHandler.post(new Runnable() {
					
					public void run() {
						NextProcess();
					}
				});
			}
		}).start();
	}
	
	/**Mando Service 설치여부 체크**/
	private void MandoServiceChecker()
	{
		dialog = new AlertDialogEx(this, false);
		
		dialog.setTitle("만도 플러그인");
		
		// Missing plugin: the user must install it or the app closes.
		if(!isInstalledService())
		{
			dialog.setAlertText("서비스 플러그인이 설치되어있지 않습니다. 설치후 SendToCar 서비스 이용이 가능합니다.");
			
			dialog.SetTwoBtnOKText("설치");
			dialog.SetTwoBtnCancelText("종료");
			
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE)
					{
						InstallServicePackage();
					}
					else
					{
						finish();
					}
				}
			});
			
			dialog.show();
		}
		else
		{
			// Example: an installed versionCode of 5 is below 6, so the update prompt appears;
			// declining still continues.
			if(GetServiceVersion() < MANDO_SERVICE_LAST_VERSION)
			{
				dialog.setAlertText("서비스 플러그인\n업데이트가 필요합니다.");
				
				dialog.SetTwoBtnOKText("업데이트");
				dialog.SetTwoBtnCancelText("취소");
				
				dialog.setOnClickListener(new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE)
						{
							InstallServicePackage();
						}
						else
						{
							NextProcess();
						}
					}
				});
				
				dialog.show();
			}
			else
			{
				NextProcess();
			}
		}
	}
	
	/**GPS가 켜져 있는지 확인을 한다**/
	private void ShowGPSCheckPopup()
	{
		if(!Utils.checkGPS(this))
		{
			dialog = new AlertDialogEx(this, false);
			
			dialog.setTitle("GPS 확인");
			dialog.setAlertText("GPS를 켜시면, 더욱더 정확한 위치확인이 가능합니다.");
			
			dialog.setOnClickListener(new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE)
					{
						// The splash stays open; when the user comes back, onResume sees step 3
						// and moves on.
						startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
					}
					else
					{
						NextProcess();
					}
				}
			});
			
			dialog.show();
		}
		else
		{
			NextProcess();
		}
	}
	
	/**메인 실행**/
	private void MainProcess()
	{
		int menu = mDBManager.GetDirectMenu();
		
		Intent intent = getIntent();
		String strUri = "";
		
		try {
			// A launch without data makes getData() null; the exception is swallowed and strUri
			// stays empty.
			strUri = intent.getData().toString();
		} catch (Exception e) {
			// 전달된 데이터가 없으면 빈 문자열을 유지한다
		}		
		
		
		if(strUri != "")
		{
			// Strips the scheme, host and "?latlon=" prefix, leaving "lat,lon,name,address". A
			// limit of 4 keeps any further commas in the address, e.g. "37.5,127.0,Station,Seoul,
			// Jung-gu" gives the address "Seoul, Jung-gu".
			String kakaoLinkData = strUri.replace(getString(R.string.kakao_scheme) + "://" + getString(R.string.kakaolink_host) +"?latlon="		, "");
			String[] arrayData = kakaoLinkData.split(",", 4);
			
			double dLatitude = Double.parseDouble(arrayData[0]);
			double dLongitude = Double.parseDouble(arrayData[1]);
			String strFeatureName = arrayData[2];
			String strAddress = arrayData[3];

			ResultInfo poi = new ResultInfo();
			poi.SetLatitude(dLatitude);
			poi.SetLongitude(dLongitude);	
			poi.SetFeatureName(strFeatureName);
			poi.SetAddress(strAddress);

			// The link's place is stored as the last POI, which the search screen opened next can
			// read.
			mDBManager.SetLastPOI(poi);
			mDBManager.Close();
			
			intent = new Intent(this, Mando_Search_Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();							
		}
		else
		{
			intent = new Intent();
			
			// The stored direct menu picks the screen: 0 the start screen, 1 the remote screen, 2
			// the search screen.
			if(menu == 0)		
			{
				intent = new Intent(this, Mando_main.class);
			}
			else if(menu == 1)
			{
				intent = new Intent(this, Mando_remote_main.class);
			}
			else if(menu == 2)
			{
				intent = new Intent(this, Mando_Search_Main.class);
			}
			
			// The database is closed before this activity finishes.
			mDBManager.Close();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();					
		}				
	}
	
	/**단계별 처리 핸들러**/
	final Handler mStepHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{		
				case STEP0_MORAN_SETUP:
					mStep = STEP0_MORAN_SETUP;
					MoranSetup();
					break;
					
				case STEP1_APP_VERSION_CHECK:
					mStep = STEP1_APP_VERSION_CHECK;					
					AppVersionCheck();
					break;					
					
				case STEP2_MANDO_SERVICE_CHECK:
					mStep = STEP2_MANDO_SERVICE_CHECK;					
					MandoServiceChecker();
					break;
					
				case STEP3_GPS_CHECK:
					mStep = STEP3_GPS_CHECK;
					ShowGPSCheckPopup();
					break;
					
				case STEP4_ALLOW_CHECK:
					mStep = STEP4_ALLOW_CHECK;
					AllowCheck();	
					break;
					
				case STEP5_APP_NOTICE:
					mStep = STEP5_APP_NOTICE;
					ShowNotice();
					break;
					
				case STEP6_APP_EXCUTE:
					mStep = STEP6_APP_EXCUTE;
					MainProcess();
					
					break;
					
				default:
					break;									
			}
			super.handleMessage(msg);
		}
	};
	
	/**Mando Plugin Service가 설치되어 있는지 체크한다 */
	private boolean isInstalledService()
	{
		// Scans all installed packages for the plugin's package name.
		PackageManager pm = getPackageManager();
		
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		boolean bInstalled = false;
		
		for(int i=0; i < packages.size(); i++)
		{
			if(packages.get(i).packageName.equals("com.welvodor.mandoservice"))
			{
				bInstalled = true;
				break;
			}			
		}
		
		return bInstalled;
	}
	
	/**Mando Plugin Service의 버전을 가져온다. 못찾으면 1을 반환 */
	private int GetServiceVersion()
	{
		PackageManager pm = getPackageManager();
		
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		
		// 1 is returned when the plugin is not found.
		int version = 1;
		
		for(int i=0; i < packages.size(); i++)
		{
			if(packages.get(i).packageName.equals("com.welvodor.mandoservice"))
			{
				version = packages.get(i).versionCode;		
				break;
			}			
		}	
		
		return version;
	}
	
	/**Mando Plugin Service 설치창으로 이동 */
	private void InstallServicePackage()
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=com.welvodor.mandoservice"));
		// The splash is not finished, so onResume runs the step 2 check again when the user comes
		// back.
		startActivity(intent);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		
		// Accepting the permission screen is stored so it is skipped next time; any other result
		// closes the app.
		if(requestCode == STEP4_ALLOW_CHECK)
		{
			if(resultCode == RESULT_OK)
			{
				mDBManager.SetAllowCheck(true);
				NextProcess();
			}
			else
				finish();				
		}
		else if(requestCode == STEP5_APP_NOTICE)
		{
			// The notice flag is stored only on RESULT_OK, but startup continues either way.
			if(resultCode == RESULT_OK)
			{
				mDBManager.SetShowNoticeCheck(true);
			}
			
			NextProcess();
		}
	}	
}
