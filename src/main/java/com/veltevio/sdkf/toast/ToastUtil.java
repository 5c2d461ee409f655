/*
 * Shows a toast from any thread by posting Toast.makeText to the main looper of AppContext's
 * context.
 */
package com.veltevio.sdkf.toast;

import android.os.Handler;
import android.widget.Toast;

public class ToastUtil{

	 /**
	  * Uses the short duration by default.
	  */
	 public static void show(CharSequence text) {
	        show(text, Toast.LENGTH_SHORT);
	    }


	 // 在主线程中显示Toast
	 public static void show(final CharSequence text, final int duration) {
	        new Handler(AppContext.getContext().getMainLooper()).post(new Runnable() {
	           
	        	@Override
	            public void run() {
	                Toast.makeText(AppContext.getContext(), text, duration).show();
	            }
	        });
	    }
}
