package com.veltevio.sdkf.toast;

import android.os.Handler;
import android.widget.Toast;

public class ToastUtil{

	 public static void show3(CharSequence text) {
	        show2(text, 0);
	    }


	 // 在主线程中显示Toast
	 public static void show2(final CharSequence text, final int duration) {
	        new Handler(AppContext.getContext().getMainLooper()).post(new Runnable() {
	           
	        	@Override
	            public void run() {
	                Toast.makeText(AppContext.getContext(), text, duration).show();
	            }
	        });
	    }
}
