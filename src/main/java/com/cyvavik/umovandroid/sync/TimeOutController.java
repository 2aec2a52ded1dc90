/*
 * Flags a timeout after a number of one-second timer ticks. start() schedules the first tick
 * immediately. With timeOutSeconds 3, the flag is set on the third tick, about 2 s later. A value
 * of 0 never matches, so it never times out.
 */
package com.cyvavik.umovandroid.sync;

import java.util.Timer;
import java.util.TimerTask;

public class TimeOutController {

	private long timeOutSeconds;
	private Timer timer;
	private TimerTask timerTask;
	private boolean timedOut;

	public TimeOutController(long timeOutSeconds) {
		this.timeOutSeconds = timeOutSeconds;
	}
	
	public void start() {
		timerTask = new TimerTask() {
			private int ticks = 0;
			@Override
			public void run() {
				ticks++;
				if(ticks == timeOutSeconds) {
					timedOut = true;		
				}
			}
		};
		timer = new Timer();
		timer.schedule(timerTask,0, 1000);
	}
	
	/**
	 * Cancels both the timer and its task and drops them. Calling it twice or before start() is
	 * harmless.
	 */
	public void stop() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
		if(timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}		
	}
	
	public boolean wasTimeOutExceeded() {
		return timedOut;
	}
	
}
