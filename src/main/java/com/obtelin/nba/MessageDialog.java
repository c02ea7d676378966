/*
 * Shows a text box, not cancellable by back press, whose hint is the string given to the
 * constructor, and passes the entered text to native ShareMessage on a background thread behind a
 * spinner. Unlike the login dialog it closes on both success and failure, showing a "Failed!"
 * toast in the failure case, and then calls native SetFinished. Cancel also calls SetFinished, so
 * each way out of the dialog ends with that call.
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

public class MessageDialog extends Dialog {
	
	MessageDialog mInstance = null;

	static {
		System.loadLibrary("nba2k13");
	}
	
	private Context mContext = null;
	private String mHint = null;
	
	public MessageDialog(Context context, String msg) {
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		mContext = context;
		mInstance = this;
		// Kept until onCreate, where it becomes the hint of txtMessage; getMessage falls back to
		// it when nothing is typed.
		mHint = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View messageView = LayoutInflater.from(getContext()).inflate(R.layout.message, null);
		addContentView(messageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setCancelable(false);

		Button btSubmit = findViewById(R.id.btSubmit);
		Button btCancel = findViewById(R.id.btCancel1);
		
		btSubmit.setOnClickListener(mSubmitHandler);
		btCancel.setOnClickListener(mCancelHandler);
		
		EditText txtMessage = findViewById(R.id.txtMessage);
		txtMessage.setHint(mHint);
	}
	
	/**
	 * Empty input returns the hint, so submitting a blank box shares the constructor's msg
	 * unchanged.
	 */
	private String getMessage() {
		EditText msg = findViewById(R.id.txtMessage);
		String message = msg.getText().toString();
		if (message == null || message.isEmpty()) {
			message =  msg.getHint().toString();
		}
		return message;
	}

	public static native void SetFinished();
	public static native boolean ShareMessage(String message);
	
	View.OnClickListener mSubmitHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String msg = getMessage();
			
			final ProgressDialog progressDlg = new ProgressDialog(mContext);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setCancelable(false);
			progressDlg.setMessage("Please Wait...");
			progressDlg.show();
			
			// ShareMessage is native and may block, so it runs off the UI thread; both branches
			// cancel the spinner and dismiss, so the dialog never stays open after submit.
			Thread shareThread = new Thread() {
				public void run() {
					boolean ret = ShareMessage(msg);
					if (ret) {
						progressDlg.cancel();
						mInstance.dismiss();
					}
					else
					{			
						((Activity)mContext).runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(mContext, "Failed!", Toast.LENGTH_SHORT).show();
							}
						});
						progressDlg.cancel();
						mInstance.dismiss();
					}
					// Reached on both outcomes, after the dialog has been dismissed.
					SetFinished();
				}
			};
			
			shareThread.start();
		}
	};
	
	View.OnClickListener mCancelHandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			cancel();
			SetFinished();
		}
	};
	
}
