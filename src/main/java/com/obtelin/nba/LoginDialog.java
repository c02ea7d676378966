/*
 * Shows a login form that cannot be cancelled by back press and passes the entered username and
 * password to native Login on a background thread while a spinner is shown. On success the dialog
 * is dismissed and TwitterUtility.ShareMessage is called; on failure a toast is posted to the UI
 * thread and the form stays open for another try. Cancel closes the dialog and calls native
 * SetFinished. An empty field falls back to its hint text.
 */
package com.obtelin.nba;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvetor.nba2k13android.R;

public class LoginDialog extends Dialog {
	
	private Context mContext = null;
	
	/**
	 * Self-reference used by the anonymous login thread to dismiss this dialog; set in the
	 * constructor.
	 */
	LoginDialog mInstance = null;

	static {
		System.loadLibrary("nba2k13");
	}
	
	public LoginDialog(Context context) {
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		// mContext is later cast to Activity for runOnUiThread, so the context passed in must be
		// an Activity.
		mContext = context;
		mInstance = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View loginView = LayoutInflater.from(getContext()).inflate(R.layout.login, null);
		// The login layout must contain btLogin, btCancel, txtUsername and txtPassword, since
		// findViewById below and in the getters looks them up in it.
		addContentView(loginView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setCancelable(false);

		Button btLogin = findViewById(R.id.btLogin);
		Button btCancel = findViewById(R.id.btCancel);
		
		btLogin.setOnClickListener(mLoginHandler);
		btCancel.setOnClickListener(mCancelHandler);
	}
	
	/**
	 * An empty field returns its hint instead, so a blank username still sends a value: with
	 * nothing typed and a hint set, the hint string is what Login receives.
	 */
	private String getUserName() {
		EditText userName = findViewById(R.id.txtUsername);
		String name = userName.getText().toString();
		if (name == null || name.isEmpty()) {
			name =  userName.getHint().toString();
		}
		return name;
	}
	
	private String getPassword() {
		EditText password = findViewById(R.id.txtPassword);
		String word = password.getText().toString();
		if (word == null || word.isEmpty()) {
			word = password.getHint().toString();
		}
		return word;
	}

	public static native boolean Login(String username, String password);
	public static native void SetFinished();
	
	View.OnClickListener mLoginHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String username = getUserName();
			final String password = getPassword();
			
			final ProgressDialog progressDlg = new ProgressDialog(mContext);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setCancelable(false);
			progressDlg.setMessage("Please Wait...");
			progressDlg.show();
			
			// Login is a native call that may block, so it runs off the UI thread; the spinner is
			// cancelled whatever the result.
			Thread loginThread = new Thread() {
				public void run() {
					boolean ret = Login(username, password);
					progressDlg.cancel();
					if (ret) {
						mInstance.dismiss();
						TwitterUtility.ShareMessage();
					}
					else
					{			
						((Activity)mContext).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mContext, "Login Failed!", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			};
			
			loginThread.start();
		}
	};
	
	View.OnClickListener mCancelHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancel();
			// Signals native code that the flow ended without a login.
			SetFinished();
		}
	};
	
}
