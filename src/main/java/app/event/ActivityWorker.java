/*
 * A Thread subclass that keeps its Activity only through a weak reference, so the running thread
 * does not hold the Activity alive; attach sets that reference and the thread name, and
 * getActivity returns null once it is cleared.
 */
package app.event;

import android.app.Activity;

import app.util.WeakRefs;

import java.lang.ref.WeakReference;

public class ActivityWorker extends Thread {
	
	public WeakReference activityRef = new WeakReference(null);
	public boolean cancelled = false;
	
	
	public Activity getActivity() {
		return (Activity) activityRef.get();
	}
	
	public void cancel() {
		this.cancelled = true;
	}
	
	public void setThreadName(String name) {
		this.setName(name);
	}	
	
	public void attach(Activity activity,String name) {
		this.activityRef = WeakRefs.toWeakReference(activity);		
		setThreadName(name);
	}
	
	/**
	 * An interrupt ends the sleep early and is swallowed, so the caller just carries on.
	 */
	public void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {

		}		
	}

}
