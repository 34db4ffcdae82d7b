/*
 * Shows user messages on Android as centered dialogs with an OK button and as centered long
 * toasts. The Async variants start a new thread whose only job is to hand the toast back to the
 * activity's UI thread through runOnUiThread, so they can be called from any thread and the toast
 * appears after the UI thread's current work. The offline helpers ask NetworkUtils for
 * connectivity on the calling thread, return that result right away, and read the message text
 * through LocaleUtils.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ids.WizStrings;

public class MessageUtils {


	/**
	 *  show a message in a dialog with an OK button
	 * 
	 **/	
	static public void showDialog(final Activity activity, String msg) {
		AlertDialog dialog =  new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                      }
                })
                .create();
        // The message TextView exists only once the dialog has been shown, so the gravity lookup
        // below must come after show().
        dialog.show();
        
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
	}


	/**
	 *  show a "no internet" toast from a background thread if the network is unavailable;
	 *  returns true when offline
	 * 
	 **/	
	static public boolean toastIfOfflineAsync(final Activity activity) {
	    // The connectivity check and the returned true happen synchronously; only the toast itself
	    // is deferred to the UI thread.
	    if( ! NetworkUtils.isNetworkAvailable()) {	 		
			Thread thr = new Thread(new Runnable() {
		           public void run() {
		        	   // Toasts must be created on a thread with a Looper, hence the hop to the UI
		        	   // thread.
		        	   activity.runOnUiThread(new Runnable() {
				            public void run() {
				        		Context context = activity.getApplicationContext();
				    	    	String message =  LocaleUtils.getResourceString(WizStrings.wiz_msg__no_internet);
				        		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				        		toast.setGravity(Gravity.CENTER, 0, 0);
				        		toast.show();
				            }
		                });

		           }
		        });
			thr.start();
			return true;
	    }
		return false;
	}



	
	/**
	 *  show a text message "Toast" from any thread
	 * 
	 **/	
	static public void showToastAsync(final Activity activity, final String msg) {
	    	
			Thread thr = new Thread(new Runnable() {
		           public void run() {
		        	   activity.runOnUiThread(new Runnable() {
				            public void run() {
				        		Context context = activity.getApplicationContext();
				        		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
				        		toast.setGravity(Gravity.CENTER, 0, 0);
				        		toast.show();
				            }
		                });

		           }
		        });
			// The thread is not kept, so showToastAsync returns before the toast is shown.
			thr.start();
	    }

	static public void showDialogWithBackground(final Activity activity, String msg, Drawable background) {
		AlertDialog dialog =  new AlertDialog.Builder(activity)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
            })
            .create();
		// The window background is set before show() so the dialog first appears with the given
		// drawable.
		dialog.getWindow().setBackgroundDrawable(background);
		dialog.show();
    
		TextView textView = (TextView) dialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
	}

	
	/**
	 *  show a "no internet" toast if the network is unavailable;
	 *  returns true when offline
	 * 
	 **/	
	static public boolean showOfflineToast(final Activity activity) {
	    // Unlike toastIfOfflineAsync, this builds the toast on the calling thread, so it must be
	    // called from the UI thread.
	    if( ! NetworkUtils.isNetworkAvailable()) {	 		
    		Context context = activity.getApplicationContext();
	    		    	
	    	String message =  LocaleUtils.getResourceString(WizStrings.wiz_msg__no_internet);
    		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    		toast.setGravity(Gravity.CENTER, 0, 0);
    		toast.show();
	    	return true;
	    }
		return false;
	}
	
	
	 /**
	 *  show a text message "Toast" from any thread
	 * 
	 **/	
	static public void showToastResAsync(final Activity activity, final int msgRes) {
	    	
			Thread thr = new Thread(new Runnable() {
		           public void run() {
		        	   activity.runOnUiThread(new Runnable() {
				            public void run() {
				        		Context context = activity.getApplicationContext();
				        		// This makeText overload takes a string resource id and resolves
				        		// it against the application context.
				        		Toast toast = Toast.makeText(context, msgRes, Toast.LENGTH_LONG);
				        		toast.setGravity(Gravity.CENTER, 0, 0);
				        		toast.show();
				            }
		                });

		           }
		        });
			thr.start();
	    }


	/** 
	 * show a simple text message 
	 * 
	 */
	static public void showToast(final Context context, final String msg) {
    	
		// The toast is tied to the application context rather than the context passed in.
		Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}	
	
	/** 
	 * show a simple text message 
	 * 
	 */
	static public void showToastRes(final Context context, final int msgRes) {
    	
		// Same as showToast but resolves a string resource id instead of taking text.
		Toast toast = Toast.makeText(context.getApplicationContext(), msgRes, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}	
	

    
}
