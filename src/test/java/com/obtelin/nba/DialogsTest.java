/*
 * Drives AndroidUtility, TwitterUtility and FacebookMessageBox against a live MainActivity and
 * reads the resulting engine calls through Engine.calls. Dialogs and toasts appear only after the
 * main looper is idled, so each step idles it before looking. Twitter login and sharing finish
 * later and are waited for with Engine.await. The exact lists asserted show that calls start empty
 * in each test.
 */
package com.obtelin.nba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvetor.nba2k13android.MainActivity;
import com.ixvetor.nba2k13android.R;
import com.jalnozo.devtech.NBA2K13.Facebook.FacebookMessageBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

// What the engine asks of the UI; the engine stand-in logs what reaches it
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	/**
	 * JUnit builds a new test object for each test method, so each test gets its own activity.
	 */
	private final MainActivity mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();

	@Test
	public void quitDialogAsksTheEngineToQuitOrGoOn() {
		AndroidUtility.showDialog("Quit", "Leave the game?", mActivity);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quit", shadowOf(dialog).getTitle());
		assertEquals("Leave the game?", shadowOf(dialog).getMessage());
		// Back does not close it: the quit dialog cannot be cancelled.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button sends quitgame() to the engine.
		assertEquals(List.of("quitgame()"), Engine.calls());

		AndroidUtility.showDialog("Quit", "Leave the game?", mActivity);
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button answers with cancelquit().
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("quitgame()", "cancelquit()"), Engine.calls());
	}

	@Test
	public void alertsOneButtonOnlyGoesOn() {
		AndroidUtility.showAlertDialog("Network", "The link was lost", mActivity);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The alert hides its positive button; the remaining negative button also sends
		// cancelquit().
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("cancelquit()"), Engine.calls());
	}

	@Test
	public void toastIsShownAndItsViewRead() {
		// With no toast made yet, nothing counts as shown.
		assertFalse(AndroidUtility.IsToastShown(mActivity));
		AndroidUtility.ShowToastNotification("Half time", mActivity);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Half time", ShadowToast.getTextOfLatestToast());
		Toast toast = ShadowToast.getLatestToast();
		toast.setView(new View(mActivity));
		// The answer follows the toast's view: a fresh detached view reads false, and the
		// activity's attached content view reads true.
		assertFalse(AndroidUtility.IsToastShown(mActivity));
		toast.setView(mActivity.findViewById(android.R.id.content));
		assertTrue(AndroidUtility.IsToastShown(mActivity));
	}

	@Test
	public void screenLockFollowsTheKeyguard() {
		KeyguardManager keyguard = (KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE);
		// Restricted input mode, as KeyguardManager reports it, is what counts as locked.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		assertTrue(AndroidUtility.IsScreenLocked(mActivity));
		shadowOf(keyguard).setinRestrictedInputMode(false);
		assertFalse(AndroidUtility.IsScreenLocked(mActivity));
	}

	@Test
	public void twitterSignsInOnceThenShares() throws Exception {
		// With no session yet, sharing opens the login dialog first.
		TwitterUtility.ShareStatus(mActivity);
		Engine.await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.btCancel).performClick();
		// Cancel closes the login and still reports SetFinished() to the engine.
		assertFalse(login.isShowing());
		assertEquals("SetFinished()", Engine.calls().get(Engine.calls().size() - 1));

		// Empty fields send their hints; an empty hint fails and the dialog stays
		TwitterUtility.ShareStatus(mActivity);
		Engine.await(() -> ShadowDialog.getLatestDialog() != login);
		Dialog retry = ShadowDialog.getLatestDialog();
		((EditText) retry.findViewById(R.id.txtPassword)).setHint("");
		retry.findViewById(R.id.btLogin).performClick();
		Engine.await(() -> "Login Failed!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Engine.calls().contains("Login(Username, )"));
		assertTrue(retry.isShowing());
		((EditText) retry.findViewById(R.id.txtPassword)).setText("secret");
		// Typed text takes the place of the hint; a successful login closes this dialog and opens
		// the message dialog.
		retry.findViewById(R.id.btLogin).performClick();
		Engine.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertTrue(Engine.calls().contains("Login(Username, secret)"));
		assertFalse(retry.isShowing());

		Dialog message = ShadowDialog.getLatestDialog();
		EditText text = (EditText) message.findViewById(R.id.txtMessage);
		// The message field's hint holds the default status text.
		assertEquals("Playing a match!", text.getHint().toString());
		// Submitting the field untouched sends that hint as the message.
		message.findViewById(R.id.btSubmit).performClick();
		// The share ends later, so the test waits for both the close and SetFinished() as the last
		// call.
		Engine.await(() -> !message.isShowing() && Engine.calls().get(Engine.calls().size() - 1).equals("SetFinished()"));
		assertTrue(Engine.calls().contains("ShareMessage(Playing a match!)"));

		// Signed in: the message dialog at once; a failed share still closes and finishes
		TwitterUtility.ShareStatus(mActivity);
		Engine.await(() -> ShadowDialog.getLatestDialog() != message);
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again instanceof MessageDialog);
		((EditText) again.findViewById(R.id.txtMessage)).setHint("");
		// With the hint cleared there is nothing to send, and the share reports Failed!.
		again.findViewById(R.id.btSubmit).performClick();
		Engine.await(() -> "Failed!".equals(ShadowToast.getTextOfLatestToast()) && !again.isShowing());
		assertEquals("SetFinished()", Engine.calls().get(Engine.calls().size() - 1));
	}

	@Test
	public void facebookUploadsTheTypedMessageOrTheHint() {
		// The second argument becomes the hint that is uploaded when nothing is typed.
		FacebookMessageBox box = new FacebookMessageBox(mActivity, "Great match");
		box.show();
		// Back is ignored; only the buttons close the box.
		box.onBackPressed();
		assertTrue(box.isShowing());
		box.findViewById(R.id.btSubmit).performClick();
		assertFalse(box.isShowing());

		FacebookMessageBox typed = new FacebookMessageBox(mActivity, "Great match");
		typed.show();
		((EditText) typed.findViewById(R.id.txtMessage)).setText("Won by ten");
		typed.findViewById(R.id.btSubmit).performClick();

		FacebookMessageBox cancelled = new FacebookMessageBox(mActivity, "Great match");
		cancelled.show();
		// Cancel closes the box without uploading, so only two uploads reach the engine.
		cancelled.findViewById(R.id.btCancel1).performClick();
		assertFalse(cancelled.isShowing());
		// No looper idle is needed: the uploads reach the engine during the clicks.
		assertEquals(List.of("uploadPhoto(Great match)", "uploadPhoto(Won by ten)"), Engine.calls());
	}
}
