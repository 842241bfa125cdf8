/*
 * Runs a runnable once after a delay through a Handler created on first use; a null runnable or a
 * delay of zero or less is ignored without scheduling anything.
 */
package com.fendatro.sdk.utils;

import android.os.Handler;

public class TimerUtil {
	
	private Handler mHandler ;
	
	public void startTimer(Runnable runnable,long millisInFuture){
		
		if(runnable == null)
			return ;
		
		if(millisInFuture <= 0)
			return ;
		
		if(mHandler == null){
			mHandler = new Handler();
		}
		
		mHandler.postDelayed(runnable, millisInFuture) ;

	}
	
}
