/*
 * Abstract base activity for screens that slide between a main panel and a side panel inside a
 * horizontal scroll view, and that send a code as audio through a bound remote service. onCreate
 * inflates the scroll layout, creates the shared encoder once and binds the service; the service's
 * callback is registered when it connects. Subclasses must then call AddView, so that the voice
 * control, progress bar and buttons exist before the listeners and GenerateQR use them. GenerateQR
 * encodes the text, sizes a progress bar animation to the audio length and hands the samples to
 * the service, and a static flag blocks overlapping sends until the animation ends.
 */
package com.welvodor.app.sendtocar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.welvodor.app.sendtocar.layout.common.AlertDialogEx;
import com.welvodor.app.sendtocar.layout.common.CustomHorizontalScrollView;
import com.welvodor.app.sendtocar.layout.common.SizeCallbackForMenu;
import com.welvodor.app.sendtocar.layout.common.Voice_control;
import com.welvodor.app.service.aidl.IMandoService;
import com.welvodor.app.service.aidl.IMandoServiceCallback;
import com.welvodor.library.log.AppLog;
import com.welvodor.library.util.Convert;
import com.soldatra.lib.SendToCar;

public abstract class MainCommonActivity extends Activity
{	
	/**
	 * Static, so one encoder and one service proxy are shared by every screen built on this class;
	 * only the first onCreate creates the encoder.
	 */
	private static SendToCar mEngine = null;
	private static IMandoService mService = null;
	private static boolean mMode;
	public View mainLayout;	
	private boolean mIsServiceConnected = false;
	/**
	 * Set while a send's progress animation runs; GenerateQR returns early while it is true, and
	 * the end listener in IncreaseStart clears it.
	 */
	private static boolean isStarted = false;	
	private Voice_control mVoiceControl;
	private CustomHorizontalScrollView scrollView;
	private boolean isSubPage = false;		
	private GestureDetector mGestureScanner;		
	private Button btnVoice;
	public View voiceLayout;
	/**
	 * Static because the static IncreaseStart animates them; they hold the views found by the most
	 * recent AddView call.
	 */
	static View increaseBarLayout, increaseBar;
	/**
	 * Holds the most recently created screen.
	 */
	private static Context g_context;
	
	/**
	 * Stores the service proxy in the shared static field and registers mCallback as soon as the
	 * binding is up. On disconnect only the flag is cleared, and the proxy is kept.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			AppLog.e(MainCommonActivity.this, "onServiceDisConnected");
			mIsServiceConnected = false;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{	
			mService = IMandoService.Stub.asInterface(service);
			mIsServiceConnected = true;
			AppLog.e(MainCommonActivity.this, "onServiceConnected");			
			try
			{
				mService.registerCallback(mCallback);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
	};

	private IMandoServiceCallback mCallback = new IMandoServiceCallback.Stub()
	{		
		@Override
		public void AudioPlayStateCallback(int nState) throws RemoteException
		{				
			AppLog.e(MainCommonActivity.this, "AudioPlayState :: " + nState);
			if (nState == 1)
			{
				MainCommonActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
					}
				});		
			}
			else
			{
				MainCommonActivity.this.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						new Handler().postDelayed(new Runnable()
						{							
							@Override
							public void run()
							{
							}
						}, 400 );
					}
				});
			}
		}
			
		@Override
		public void AudioRecordBufferCallback(byte[] pcmBuff) throws RemoteException
		{
		
		}		
	};
	
	/**
	 * Toggles the side panel: if the view is scrolled at all it returns to 0, otherwise it scrolls
	 * by the main layout's measured width. The voice control animation starts after a 300 ms
	 * delay.
	 */
	final View.OnClickListener mScrollClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{						
			scrollView.smoothScrollTo(scrollView.getScrollX() > 0 ? 0 : mainLayout.getMeasuredWidth(), 0);
			new Handler().postDelayed(new Runnable()
			{								
				@Override
				public void run()
				{
					mVoiceControl.AnimationStart();
				}
			}, 300);
		}
	};

	final GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener()
	{		
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e)
		{
		}
				
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e)
		{
		}
				
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{		
			// Flings with more than 250 px of vertical travel are ignored. Only a right-to-left
			// swipe of over 120 px, faster than 200 px/s, toggles the panel; for example, a swipe
			// from x=400 to x=250 with 30 px of vertical drift qualifies.
			if((Math.abs(e1.getY() - e2.getY()) > 250))
			{				
		    }
		    else if((e1.getX() - e2.getX() > 120) && (Math.abs(velocityX) > 200))
		    {
		    	scrollView.smoothScrollTo(scrollView.getScrollX() > 0 ? 0 : mainLayout.getMeasuredWidth(), 0);
		    	new Handler().postDelayed(new Runnable()
		    	{				
		    		@Override
		    		public void run()
		    		{
		    			mVoiceControl.AnimationStart();
		    		}
		    	}, 300);
		    }		            		    	    		    	    		    	
			
			// Returning false reports the fling as unhandled, so the button keeps its own touch
			// and click handling.
			return false;
		}
				
		@Override
		public boolean onDown(MotionEvent e)
		{			
			return false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.mando_horz_scroll_menu, null, false);
		scrollView = (CustomHorizontalScrollView)mainLayout.findViewById(R.id.scrollView);
		setContentView(mainLayout);	
		
		// Only the first activity of the process creates the engine; later screens reuse the
		// static instance.
		if(mEngine == null)
			mEngine = new SendToCar(this);	
		
		// Binds by action name with BIND_AUTO_CREATE, so the service is created if it is not
		// running. mService stays null until onServiceConnected runs.
		bindService(new Intent("com.welvodor.app.service.aidl.IMandoService"), mConnection, BIND_AUTO_CREATE);
		mGestureScanner = new GestureDetector(this, mGestureListener);		
		g_context = this;
	}

	/**
	 * Converts the samples to bytes and passes them, with the audible flag, to the remote service;
	 * a RemoteException is printed and dropped.
	 */
	private static void StartPlaySound(short[] buff, boolean isAudible)
	{
		byte[] cvtBuff = Convert.shortArrayToByteArray(buff);
		
		try
		{
			mService.startPlay(cvtBuff, isAudible);
		} catch (RemoteException e)
		{
			e.printStackTrace();
		}	
	}

	public static void GenerateQR(String strCode, boolean isAudible)
	{	
		if(isStarted) 
			return;
		
		isStarted = true;
		
		// Replaces every '=' with 'A' and every ':' with 'B' before encoding; replaceAll takes
		// regexes, but neither character is special in one.
		strCode = strCode.replaceAll("=", "A");
		strCode = strCode.replaceAll(":", "B");
		
		short[] buff = mEngine.DataEncode(isAudible ? 1 : 0, 70, strCode);
		// Duration in ms, treating the buffer as 48000 samples per second and adding 600 ms: 96000
		// samples give 2000 + 600 = 2600 ms.
		int nTime = (int)((buff.length / 48000.0f) * 1000.f) + 600;		
		// The progress animation starts before playback is requested, and its end is what
		// re-enables GenerateQR.
		IncreaseStart(nTime);
		StartPlaySound(buff, isAudible);
	}
	
	public static void IncreaseStart(long milliseconds)
	{
		// Scales X from 0 to full width while Y stays at 1, so the bar grows horizontally over the
		// given duration.
		Animation anim = new ScaleAnimation(0, 1, 1, 1);			
		anim.setDuration(milliseconds);
		anim.setAnimationListener(new Animation.AnimationListener()
		{			
			@Override
			public void onAnimationStart(Animation animation)
			{				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Hides the bar and clears isStarted, which allows the next GenerateQR call.
				increaseBarLayout.setVisibility(View.INVISIBLE);
				isStarted = false;
			}
		});							
		
		increaseBarLayout.setVisibility(View.VISIBLE);
		increaseBar.startAnimation(anim);
	}
	
	public void SetSubPage(boolean bSubPage)
	{
		isSubPage = bSubPage;	
	}
		
	/**
	 * Expects at least two views: views[0] holds the scroll button, and views[1] holds the voice
	 * control, progress bar and main button. onCreate must have run first so that scrollView is
	 * set.
	 */
	public void AddView(View[] views)
	{			
		mVoiceControl = (Voice_control)views[1].findViewById(R.id.voiceControl);
		btnVoice = (Button)views[0].findViewById(R.id.btnScroll);
		btnVoice.setOnClickListener(mScrollClickListener);
		// Touches on the button go to the gesture detector first, so a fling on the button can
		// also toggle the panel.
		btnVoice.setOnTouchListener(new View.OnTouchListener()
		{	
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return mGestureScanner.onTouchEvent(event);
			}
		});
		scrollView.initViews(views, 0, new SizeCallbackForMenu(views[0]));		
		
		increaseBarLayout = views[1].findViewById(R.id.increaseBarLayout);
		increaseBar = views[1].findViewById(R.id.increaseBar);
		View view = views[1].findViewById(R.id.btnMain);
		view.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				ViewScroll(0);
			}
		});
	}
	
	/**
	 * Toggles between 0 and posX: any current scroll returns to the start, otherwise it scrolls to
	 * posX. The overload below jumps to 0 without animation.
	 */
	public void ViewScroll(int posX)
	{		
		scrollView.smoothScrollTo(scrollView.getScrollX() > 0 ? 0 : posX, 0);
	}
	
	public void ViewScroll()
	{
		scrollView.scrollTo(0, 0);
	}
	
	public int GetScrollX()
	{
		return scrollView.getScrollX();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back first closes an open side panel and cancels recognition. On a sub page it asks for
		// confirmation instead, and only otherwise does it take the default back action.
		if(scrollView.getScrollX() > 0)
		{			
			scrollView.smoothScrollTo(0, 0);
			mVoiceControl.CencelRecog();
		}		
		else if(isSubPage)
		{
			AlertDialogEx dialog = new AlertDialogEx(this, false);
			dialog.setTitle("알림");
			dialog.setAlertText("종료하시겠습니까?");
			dialog.setOnClickListener(new DialogInterface.OnClickListener()
			{				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Only the positive button finishes the activity; any other choice leaves the
					// screen open.
					if(which == DialogInterface.BUTTON_POSITIVE)
						finish();
				}
			});
			dialog.show();					
		}
		else
			super.onBackPressed();
	}
	
	@Override
	public void startActivity(Intent intent)
	{
		super.startActivity(intent);
		// Both opening a new screen and leaving this one use a fade-in and fade-out transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void finish()
	{
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		super.finish();		
	}	
	
	@Override
	protected void onDestroy()
	{
		// Any exception from unbinding, destroying the voice control or unregistering is printed,
		// and super.onDestroy still runs.
		try
		{
			unbindService(mConnection);			
			mVoiceControl.Destroy();
			mService.unregisterCallback(mCallback);	
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		super.onDestroy();
	}	
}
