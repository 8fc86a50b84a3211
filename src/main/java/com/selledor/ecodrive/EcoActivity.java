/*
 * Base activity for the screens. It provides three kinds of managed alert, one tracked progress
 * dialog at a time, and a content layout that in super-app mode sits under a navigation header.
 * Subclasses show errors with showDialog and a bundle carrying EXTRA_DIALOG_MESSAGE.
 * onCreateDialog builds each alert once, and onPrepareDialog rewrites its message on every later
 * show. showProgress and showHorizontalProgress set progressDialog, and hideProgress clears it.
 */
package com.selledor.ecodrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.util.Utils;

import java.util.HashMap;

public abstract class EcoActivity extends Activity {
	
	protected static final int MENU_TUTORIAL = 100;
	
	protected static final String EXTRA_DIALOG_MESSAGE = "ecodrive.dialog.message";
	
	protected static final String PROGRESS_DIALOG_SHOWN = "progress.shown";
	protected static final String PROGRESS_DIALOG_MESSAGE = "progress.message";
	
	protected static final int DIALOG_ERROR = 100;
	protected static final int DIALOG_ERROR_WITH_CLOSING = 200;
	protected static final int DIALOG_NO_CONNECTION = 300;
	
	protected static final int DIALOG_DISCLAIMER = 400;
	
	/**
	 * Created along with the activity on the main thread, so runnables posted here run on the main
	 * thread.
	 */
	protected final Handler handler = new Handler();
	protected ProgressDialog progressDialog;
	/**
	 * Set true whenever a progress dialog is shown, and back to false in hideProgress.
	 */
	protected boolean progressShown;
	
	protected EcoDriveObjBean ecoDriveObj;
	
	protected boolean mFinishOnErrorDialog = true;
	
	protected Integer idProgressBarMessage;
	
	/**
	 * The only button dismisses the alert; it does not finish the activity.
	 */
	private Dialog createNoConnectionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		String message = Utils.getString(EcoActivity.this, R.string.ecodrive_alert_no_network);
		
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(Utils.getString(EcoActivity.this, R.string.ecodrive_alert_close_application),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int id) {
						dialog.dismiss();
					};
				});
		AlertDialog dialog = builder.create();
		return dialog;
	}
	
	/**
	 * The bundle must carry EXTRA_DIALOG_MESSAGE; the close button only dismisses and leaves the
	 * activity open.
	 */
	protected Dialog createErrorDialog (Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(bundle.getString(EXTRA_DIALOG_MESSAGE));
		builder.setCancelable(false)
		.setPositiveButton(Utils.getString(EcoActivity.this, R.string.ecodrive_alert_close), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			};
		});
		AlertDialog dialog = builder.create();
		return dialog;
	}

	/**
	 * Same as createErrorDialog, but the close button also finishes the activity.
	 */
	protected Dialog createErrorDialogWithClosing (Bundle bundle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(bundle.getString(EXTRA_DIALOG_MESSAGE));

		builder.setCancelable(false)
		.setPositiveButton(Utils.getString(EcoActivity.this, R.string.ecodrive_alert_close), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
				EcoActivity.this.finish();
			};
		});
		AlertDialog dialog = builder.create();
		return dialog;
	}
	
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	
	/**
	 * Leaves the dialog alone when none is tracked, but always calls unlockRotation. Clearing the
	 * field lets the next show call create a new dialog.
	 */
	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
			progressShown = false;
		}
		unlockRotation();
	}
	
	/**
	 * Both rotation hooks have empty bodies here, so calls to them do nothing unless a subclass
	 * overrides them.
	 */
	public void lockRotation() {
		}

	public void unlockRotation() {
		}
	
	/**
	 * Lets code off the main thread hide the progress dialog: the dismissal is posted to the
	 * handler, while unlockRotation runs at once on the calling thread.
	 */
	protected void syncHideProgress() {
		handler.post(new Runnable() {
			public void run() {
				hideProgress();
			}
		});
		unlockRotation();
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before any content is added, so subclasses call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
	}
	
	@Override
	protected Dialog onCreateDialog(final int id, Bundle bundle) {
		switch (id) {
		case DIALOG_NO_CONNECTION:
			return createNoConnectionDialog();
		case DIALOG_ERROR:
			return createErrorDialog(bundle);
		case DIALOG_ERROR_WITH_CLOSING:
			 // If building the closing alert throws, null is returned and no dialog appears. In
			 // super-app mode, control first goes to the session delegate's ecoDriveDidFinish, or
			 // the activity finishes when there is no session object.
			 try {
			        return createErrorDialogWithClosing(bundle);
			    } catch (Exception e) {
			    	if(Constants.LAUNCH_SUPER_APP) {
			    		this.ecoDriveObj = (EcoDriveObjBean)session.get("ECO_DRIVE_OBJ");
						if(ecoDriveObj!=null)
							ecoDriveObj.getDelegate().ecoDriveDidFinish(this);
			    		else
			    			this.finish();
				    }
			    	return null;
			    }
		}
		return super.onCreateDialog(id, bundle);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-visible progress window from outliving the activity.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog, final Bundle bundle) {
		// Managed dialogs are created once per id, so the message must be set again from each new
		// bundle.
		switch (id) {
		case DIALOG_ERROR_WITH_CLOSING:
			((AlertDialog)dialog).setMessage(bundle.getString(EXTRA_DIALOG_MESSAGE));
			return;
		case DIALOG_ERROR:
			((AlertDialog)dialog).setMessage(bundle.getString(EXTRA_DIALOG_MESSAGE));
			return;
		default:
			super.onPrepareDialog(id, dialog, bundle);
			return;
		}
	}

	
	/** ###### UNIQUE-UI ####### **/
	
	protected RelativeLayout baseLayout, header;
	protected ImageView backButton;
	protected Button refreshButton;
	protected TextView title;
	protected RelativeLayout backRelative,refreshRelative;
	protected HashMap<String, Object> session = SessionBean.getInstance().getSession();
	
	/**
	 * Looks up the header's children, so it is valid only after the super-app branch of
	 * setContentView has inflated header.
	 */
	private void initHeaderBar() {
		this.backRelative = (RelativeLayout)this.header.findViewById(R.id.relative_back);
		this.backButton = (ImageView)this.header.findViewById(R.id.back);
		this.title = (TextView)this.header.findViewById(R.id.title);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// In super-app mode the navigation bar and the requested layout are inflated into one
		// RelativeLayout, and the fixed id 1234 places the content below the header. Otherwise the
		// layout goes straight into the window and header stays null.
		if(Constants.LAUNCH_SUPER_APP) {
			LayoutInflater inf = this.getLayoutInflater();
			this.baseLayout = new RelativeLayout(this);
		this.header = (RelativeLayout) inf.inflate(R.layout.ecodrive_navigation_bar, null);
		this.header.setId(1234);
		View contentView = inf.inflate(layoutResID, null);
		this.baseLayout.addView(header);
		this.baseLayout.addView(contentView);
		RelativeLayout.LayoutParams overlayRalParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		overlayRalParam.addRule(RelativeLayout.BELOW,1234);
		contentView.setLayoutParams(overlayRalParam);
		
		// This calls the View overload, so it does not re-enter this method; initHeaderBar must
		// follow it because it reads header.
		setContentView(this.baseLayout);
		initHeaderBar();
		}
		else {
			 getWindow().setContentView(layoutResID);
		}
	}
	
	protected void showProgress(Integer progressBarMessage) {
		// A second call while a dialog is tracked, or any call while finishing, does nothing, so
		// the first message stays.
		if (progressDialog == null && !isFinishing()) {
			idProgressBarMessage = progressBarMessage;
			// A null resource id falls back to the generic loading text.
			if (progressBarMessage == null) {
				progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.ecodrive_loading), false);
			} else {
				progressDialog = ProgressDialog.show(this, "", getResources().getString(progressBarMessage), false);
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressShown = true;
		}
	}
	
	protected void showHorizontalProgress(Integer progressBarMessage, int totalLength) {
		// Rotation is locked even when a dialog already exists. The bar runs from 0 to
		// totalLength, and the dialog can be neither canceled nor closed by outside touches, so it
		// stays until dismissed in code.
		lockRotation();
		if (progressDialog == null) {
			idProgressBarMessage = progressBarMessage;
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(totalLength);
			if (progressBarMessage == null) {
				progressDialog.setMessage(getResources().getString(R.string.ecodrive_loading));
			} 
			else {
				progressDialog.setMessage(getResources().getString(progressBarMessage));
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			progressShown = true;
		}
	}
	
}
