/*
 * Keeps one String in a lazily created shared instance, so code holding getInstance() can store a
 * result with setResult and other code can read it back with getResult.
 */
package com.cyvavik.umovandroid.eca;

public class ActivityLocalTaskSynchronizer {

	private static ActivityLocalTaskSynchronizer instance;
	
	private String result;
	
	private ActivityLocalTaskSynchronizer() {
		super();
		
	}

	public static ActivityLocalTaskSynchronizer getInstance() {
		if (instance == null){
			instance = new ActivityLocalTaskSynchronizer();
		}
		return instance;
	}

	public void setResult(String result) {
		getInstance().result = result;
	}
	
	public String getResult() {
		return getInstance().result;
	}

}
