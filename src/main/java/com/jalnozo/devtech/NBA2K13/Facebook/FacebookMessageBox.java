/*
 * Shows a non-cancelable dialog where the user types a message, then hands that text to the shared
 * FacebookInstance for a photo upload. onCreate inflates the layout and wires both buttons. Submit
 * reads the text through getMessage before dismissing, while cancel closes the dialog without
 * uploading.
 */
package com.jalnozo.devtech.NBA2K13.Facebook;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixvetor.nba2k13android.R;

public class FacebookMessageBox extends Dialog
{
	private String mHint;
	View.OnClickListener mSubmitHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			FacebookInstance.instance().uploadPhoto(FacebookMessageBox.this.getMessage());
			FacebookMessageBox.this.dismiss();
		}
	};

	View.OnClickListener mCancelHandler = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			FacebookMessageBox.this.cancel();
		}
	};
	private Context mContext;
	public FacebookMessageBox(Context context,String hint)
	{
		super(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
		mContext = context;
		mHint = hint;
	}
	
	protected void onCreate(Bundle savedStateInstance)
	{
		super.onCreate(savedStateInstance);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.message, null); 
		addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The back key and outside taps cannot dismiss the dialog, so the two buttons are the only
		// ways out.
		setCancelable(false);
		Button btSubmit = findViewById(R.id.btSubmit);
		Button btCancel = findViewById(R.id.btCancel1);
		btSubmit.setOnClickListener(mSubmitHandler);
		btCancel.setOnClickListener(mCancelHandler);
		EditText txtMessage = findViewById(R.id.txtMessage);
		// The hint also becomes the uploaded text when the field is left empty.
		txtMessage.setHint(mHint);
	}
	
	// Falls back to the hint text when nothing was typed
	private String getMessage()
	{
		EditText txtMessage = findViewById(R.id.txtMessage);
		String msg  = txtMessage.getText().toString();
		// toString never returns null here, so in practice only the empty check picks the hint.
		if(msg == null || msg.isEmpty())
		{
			msg = txtMessage.getHint().toString();
		}
		return msg;
	}
}
