/*
 * Shows a received push message as a full-screen web page, then closes and may reopen the host
 * app's launch activity. onCreate reads a silent flag and a serialized message from the launching
 * Intent and keeps the message's id in messageId. When the message's o field is 0, onCreate posts
 * the message to handler with a 500 ms delay; any other value goes straight to n.a and the
 * activity finishes. showMessage looks up a layout and a FullScreenView by resource name and loads
 * a local file or the remote URL into the view. Back presses step the WebView back first, then
 * leave through finishAndReturnToApp, and the lifecycle callbacks forward pause, resume and
 * destroy to the view.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.n;
import cn.jpush.android.data.m;
import cn.jpush.android.helpers.h;
import cn.jpush.android.helpers.k;
import cn.jpush.android.util.ae;

import java.io.File;

public class PushActivity extends Activity {
   
	/**
	 * Copied from the message in showMessage; a value of 1 makes finishAndReturnToApp inspect the
	 * task before finishing, any other value just finishes.
	 */
	int launchType = 0;
	/**
	 * Read from the Intent in onCreate; when true, the local file is never loaded and k.a is not
	 * called with code 1000.
	 */
	boolean isSilent = false;
	
	/**
	 * Stays null unless showMessage bound the view, so every back-press and lifecycle call checks
	 * it first.
	 */
	FullScreenView fullScreenView = null;
	
	private Handler handler = new f(this);
	/**
	 * Taken from the message's c field in onCreate and passed to k.a with codes 1000 and 1006.
	 */
	String messageId;
	
	// Called from the handler once the delayed message arrives
	void showMessage(cn.jpush.android.data.c message) {
		ae.c();
		if (message == null) {
			ae.d(decodedStrings[3], decodedStrings[5]);
			finish();
		}
		m webMessage = (m) message;
		// A layout is set only when H is 0; otherwise the method returns without touching the
		// screen.
		if (webMessage.H == 0) {
			launchType = webMessage.F;
			// The ids are looked up by name at run time, so getIdentifier returns 0 when the
			// resource is absent and the activity closes instead of calling setContentView.
			int layoutId = getResources().getIdentifier(decodedStrings[18], decodedStrings[20], getPackageName());
			if (layoutId == 0) {
				ae.e(decodedStrings[3], decodedStrings[17]);
				finish();
			} else {
				setContentView(layoutId);
				String url = webMessage.a;
				// When h.a returns false for the URL, the message goes to n.a and nothing is
				// shown.
				if (!h.a(url)) {
					n.a(this, message, 0);
					finish();
				} else {
					String localUrl = webMessage.L;
					// Without p_2 no view is bound, so fullScreenView stays null and only the k.a
					// call below can run.
					if (webMessage.p_2) {
						int viewId = getResources().getIdentifier(decodedStrings[15], decodedStrings[16], getPackageName());
						if (viewId == 0) {
							ae.e(decodedStrings[3], decodedStrings[19]);
							finish();
							return;
						}
						fullScreenView = (FullScreenView) findViewById(viewId);
						fullScreenView.initModule(this, message);
						// Prefer the local copy when it exists
						if (!TextUtils.isEmpty(localUrl) && new File(localUrl.replace(decodedStrings[14], "")).exists() && !isSilent) {
							fullScreenView.loadUrl(localUrl);
						} else {
							fullScreenView.loadUrl(url);
						}
					}
					if (!isSilent) {
						k.a(messageId, 1000, this);
					}
				}
			}
		}
	}
	
	private void launchMainApp() {
		PackageManager packageManager = getPackageManager();
		String packageName = getApplicationContext().getPackageName();
		if (!packageName.isEmpty()) {
			Intent intent = packageManager.getLaunchIntentForPackage(packageName);
			if (intent == null) {
				ae.d(decodedStrings[3], decodedStrings[13]);
			} else {
				// NEW_TASK with CLEAR_TASK starts the launch activity in a fresh task, replacing
				// the activities that task held.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		} else {
			ae.d(decodedStrings[3], decodedStrings[12]);
		}
	}
    
    public final void showTitle() {
        if (null != fullScreenView) {
            fullScreenView.showTitleBar();
        }
    }
    
	public final void finishAndReturnToApp() {
		// Only launchType 1 looks at the running task; every branch ends in finish.
		if (1 == launchType) {
			try {
				ActivityManager activityManager = (ActivityManager) this.getSystemService(decodedStrings[2]);
				// Example: if this activity started the task, base and top name the same component
				// and launchMainApp runs before finish; if it opened over another activity, the
				// names differ and only finish runs.
				ComponentName baseActivity = activityManager.getRunningTasks(1).get(0).baseActivity;
				ComponentName topActivity = activityManager.getRunningTasks(1).get(0).topActivity;
				
				new StringBuilder(decodedStrings[1]).append(baseActivity.toString()); ae.b();
				new StringBuilder(decodedStrings[0]).append(topActivity.toString()); ae.b();
				
				if ((null != baseActivity && null != topActivity) && (topActivity.toString().equals(baseActivity.toString()))) {
					launchMainApp();
				}
			} catch (Exception e) {
				// Any failure reading the task list, such as get(0) on an empty list, falls back
				// to launching the app.
				ae.d(decodedStrings[3], decodedStrings[4]);
				launchMainApp();
			}
			finish();
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
        if (fullScreenView != null && fullScreenView.webviewCanGoBack()) {
        	//WebView 可返回时返回上一个网页			
        	fullScreenView.webviewGoBack();
        } else {
        	//退出 Activity 操作
        	k.a(messageId, 1006, this);
        	finishAndReturnToApp();
        }
   }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	if(null == getIntent()){
    		ae.d(decodedStrings[3], decodedStrings[8]);
			finish();
        	return;
        }

        try {
            // The extras are read inside the try, so an unreadable or wrongly typed Serializable
            // closes the activity through the catch.
            isSilent = getIntent().getBooleanExtra(decodedStrings[11], false);

            cn.jpush.android.data.c notificationMessage = (cn.jpush.android.data.c) getIntent().getSerializableExtra(decodedStrings[7]);

            if (null != notificationMessage) {
                messageId = notificationMessage.c;
            } else {
                ae.d(decodedStrings[3], decodedStrings[10]);
                finish();
                return;
            }

			if(null == notificationMessage){
				ae.d(decodedStrings[3], decodedStrings[5]);
				finish();
	        	return;
	        }

            // An o of 0 is shown after 500 ms as a what=1 message; any other value is passed to
            // n.a and the activity closes at once.
            switch (notificationMessage.o){
            case 0:
            	Message message = new Message();
				message.what = 1;
				message.obj = notificationMessage;
				handler.sendMessageDelayed(message, 500);
				break;
            default :
            	new StringBuilder(decodedStrings[9]).append(notificationMessage.o); ae.d();
            	n.a(this, notificationMessage, 0);
            	finish();
            	break;
            }
			
		} catch (Exception e) {
			ae.e(decodedStrings[3], decodedStrings[6]);
			e.printStackTrace();
			finish();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		if (null != fullScreenView) {
			// The view is torn down first, then pending what=2 messages are dropped from handler.
			fullScreenView.destory();
		}
		
		if(handler.hasMessages(2)){
			handler.removeMessages(2);
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the view's paused state in step with the activity.
		if (null != fullScreenView) {
			fullScreenView.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (null != fullScreenView) {
			fullScreenView.resume();
		}
	}
	
	/**
	 * Twenty-one entries, filled once by the static block below and read by index throughout the
	 * class.
	 */
	static final String[] decodedStrings;
	// Builds the XOR-obfuscated string table
	static {
	  String[] strings = new String[21];
	  int index = 0;
	  String encoded = "";
	  // state runs from -1 to 19; each decoded string is stored at index, then both advance, so
	  // entries fill in order 0 to 20 and state 19 publishes the array.
	  int state = -1;
	dec:
	  while (true) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int pos = 0;
		int xorDone;
		// A one-character string is XORed on the first pass; longer ones start with xorDone at 1
		// and reach the XOR step after the xorDone = 0 line at the loop end.
		if (length == 1) {
		  xorDone = 0;
		} else {
		  xorDone = 1;
		}
		while (true) {
		  if (xorDone == 0) {
			int keyPos = pos;
			char[] buffer = chars;
			while (true) {
			  char ch = buffer[pos];
			  int key;
			  // The key cycles with the character position modulo 5: position 7 gives 7 % 5 = 2
			  // and key 106, position 10 gives key 13.
			  switch (keyPos % 5) {
			  case 0 :
				key = 13;
				break;
			  case 1 :
				key = 22;
				break;
			  case 2 :
				key = 106;
				break;
			  case 3 :
				key = 56;
				break;
			  default :
				key = 47;
				break;
			  }
			  // XOR with the same key undoes itself, so each character is restored in place; one
			  // character is handled per pass of the outer loop.
			  buffer[pos] = (char)(key ^ ch);
			  pos = keyPos + 1;
			  if (length != 0) {
				break;
			  }
			  buffer = chars;
			  keyPos = pos;
			  pos = length;
			}
			xorDone = 1;
			continue;
		  }
		  // Once pos reaches the length, every character has been restored and the interned string
		  // is stored.
		  if (length <= pos) {
			String decoded = new String(chars).intern();
			switch (state) {
			case 0 :
			  strings[index] = decoded;
			  index = 2;
			  encoded = "";
			  state = 1;
			  continue dec;
			case 1 :
			  strings[index] = decoded;
			  index = 3;
			  encoded = "";
			  state = 2;
			  continue dec;
			case 2 :
			  strings[index] = decoded;
			  index = 4;
			  encoded = "";
			  state = 3;
			  continue dec;
			case 3 :
			  strings[index] = decoded;
			  index = 5;
			  encoded = "";
			  state = 4;
			  continue dec;
			case 4 :
			  strings[index] = decoded;
			  index = 6;
			  encoded = "";
			  state = 5;
			  continue dec;
			case 5 :
			  strings[index] = decoded;
			  index = 7;
			  encoded = "";
			  state = 6;
			  continue dec;
			case 6 :
			  strings[index] = decoded;
			  index = 8;
			  encoded = "";
			  state = 7;
			  continue dec;
			case 7 :
			  strings[index] = decoded;
			  index = 9;
			  encoded = "";
			  state = 8;
			  continue dec;
			case 8 :
			  strings[index] = decoded;
			  index = 10;
			  encoded = "";
			  state = 9;
			  continue dec;
			case 9 :
			  strings[index] = decoded;
			  index = 11;
			  encoded = "";
			  state = 10;
			  continue dec;
			case 10 :
			  strings[index] = decoded;
			  index = 12;
			  encoded = "";
			  state = 11;
			  continue dec;
			case 11 :
			  strings[index] = decoded;
			  index = 13;
			  encoded = "";
			  state = 12;
			  continue dec;
			case 12 :
			  strings[index] = decoded;
			  index = 14;
			  encoded = "";
			  state = 13;
			  continue dec;
			case 13 :
			  strings[index] = decoded;
			  index = 15;
			  encoded = "";
			  state = 14;
			  continue dec;
			case 14 :
			  strings[index] = decoded;
			  index = 16;
			  encoded = "";
			  state = 15;
			  continue dec;
			case 15 :
			  strings[index] = decoded;
			  index = 17;
			  encoded = "";
			  state = 16;
			  continue dec;
			case 16 :
			  strings[index] = decoded;
			  index = 18;
			  encoded = "";
			  state = 17;
			  continue dec;
			case 17 :
			  strings[index] = decoded;
			  index = 19;
			  encoded = "";
			  state = 18;
			  continue dec;
			case 18 :
			  strings[index] = decoded;
			  index = 20;
			  encoded = "";
			  state = 19;
			  continue dec;
			case 19 :
			  strings[index] = decoded;
			  decodedStrings = strings;
			  break dec;
			default :
			  strings[index] = decoded;
			  index = 1;
			  encoded = "";
			  state = 0;
			  continue dec;
			}
		  }
		  xorDone = 0;
		}
	  }
	}
}
