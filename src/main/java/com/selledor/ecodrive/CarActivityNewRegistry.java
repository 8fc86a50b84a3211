/*
 * Lists the signed-in user's cars in a gallery and opens the driving screen for the chosen one,
 * either standalone or as part of a larger app, as selected by Constants.LAUNCH_SUPER_APP. Loading
 * is a chain of network callbacks: performGetUser, then getAllModels, getLastVersionNumber and a
 * one-image-at-a-time check or download per model, then getAllColours and computationCar.
 * computationCar requests each driver's vehicle spec in turn and adds one MergedVehicle per driver
 * to the adapter, so gallery positions line up with the indices of the user's driver array, and
 * the click, delete and settings handlers rely on that. Once the list is built, NIPs taken from
 * DRM file names on external storage that no user vehicle carries are looked up one at a time. A
 * reload needs the adapter cleaned, contEcoIndexSpecId set to 0 and mIsNipAlreadyChecked set to
 * true, as the reset blocks do.
 */
package com.selledor.ecodrive;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.selledor.ecodrive.adapter.MergedVehicle;
import com.selledor.ecodrive.adapter.VehicleAdapter;
import com.selledor.ecodrive.bluetooth.BluetoothService;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.location.LocationService;
import com.selledor.ecodrive.model.Driver;
import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.Vehicle;
import com.selledor.ecodrive.model.registry.Model;
import com.selledor.ecodrive.model.service.fleet.SynchFleetDataRequest;
import com.selledor.ecodrive.model.service.journey.GetVehicleImageResponse;
import com.selledor.ecodrive.model.service.registry.GetAllColoursRequest;
import com.selledor.ecodrive.model.service.registry.GetAllColoursResponse;
import com.selledor.ecodrive.model.service.registry.GetAllModelsRequest;
import com.selledor.ecodrive.model.service.registry.GetAllModelsResponse;
import com.selledor.ecodrive.model.service.registry.GetLastVersionNumberRequest;
import com.selledor.ecodrive.model.service.registry.GetLastVersionNumberResponse;
import com.selledor.ecodrive.model.service.registry.GetVehicleBySpecIdRequest;
import com.selledor.ecodrive.model.service.registry.GetVehicleBySpecIdResponse;
import com.selledor.ecodrive.model.service.user.AddDriverRequest;
import com.selledor.ecodrive.model.service.user.GetUserRequest;
import com.selledor.ecodrive.model.service.user.GetUserResponse;
import com.selledor.ecodrive.model.service.user.GetVehicleForNipRequest;
import com.selledor.ecodrive.model.service.user.GetVehicleForNipResponse;
import com.selledor.ecodrive.model.service.user.RemoveDriver;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.securestore.CipherDBHandler;
import com.selledor.ecodrive.ui.AddDriverDialog;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.RuntimePreferenceUtils;
import com.selledor.ecodrive.util.Utils;
import com.selledor.ecodrive.utils.EcodriveKeysHelper;
import com.selledor.ecodrive.webview.WebViewRegistrationActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 
 * The activity is used to select/create cars associated to the user.
 * 
 */
public class CarActivityNewRegistry extends EcoActivity {

	/**
	 * Dialog ids passed to showDialog. onCreateDialog builds its own dialog for each id from 0 to
	 * 5, while the ids 100 and 200 used for error messages fall through to the superclass.
	 */
	private static final int DIALOG_NEW_DRIVER_ADDED = 3;
	/**
	 * Saved-state key for the gallery selection, written in onSaveInstanceState and read back into
	 * mIndexGallerySelected by getState, with -1 as the default.
	 */
	private static final String GALLERY_INDEX_SELECTED = "gallery_index_selected";
	private static final int DIALOG_LOGOUT = 2;
	private static final int DIALOG_NO_CARS = 1;
	private static final int DIALOG_DELETE_CAR = 0;
	/**
	 * Saved-state key under which the whole GetUserResponse is serialized, so a recreated activity
	 * can skip performGetUser in onResume.
	 */
	private static final String USER = "user";
	private static final String TAG = CarActivityNewRegistry.class.getName();

	/**
	 * Menu item ids. The items exist only outside super-app mode, because onCreateOptionsMenu and
	 * onOptionsItemSelected both check Constants.LAUNCH_SUPER_APP.
	 */
	private static final int MENU_LOGOUT = 0;
	private static final int MENU_SETTINGS = 1;
	private static final int MENU_UPDATE = 2;

	/**
	 * Request codes for startActivityForResult. Coming back from the driving screen reloads the
	 * list in standalone mode and finishes this activity in super-app mode; a successful add-car
	 * result reloads in both modes.
	 */
	private static final int REQUEST_CODE_ADDCAR = 0;
	private static final int REQUEST_CODE_ADDCAR_UCONNECT = 1;
	private static final int REQUEST_CODE_SELECTEDCAR_UCONNECT = 2;
	private static final int REQUEST_CODE_ECODRIVE = 3;
	/**
	 * Joined with FILE_EXTENSION into the regular expression eddrm.*.bin, where each unescaped dot
	 * matches any character. For example, both eddrm.A1.bin and eddrmA1xbin pass the full-name
	 * test in getNipNotAssociate.
	 */
	private static String DRM_FILE_EXPRESSION = "eddrm.*";
	private static final String FILE_EXTENSION = ".bin";
	/**
	 * Bundle keys that carry the vehicle and its display name into the DIALOG_ADD_DRIVER dialog;
	 * both onCreateDialog and onPrepareDialog read them.
	 */
	private static final String BUNDLE_NAME = "bundle_name";
	private static final String BUNDLE_VEHICLE = "VEHICLE";
	private static final int DIALOG_RESPONSE_MESSAGE = 5;
	private static final int DIALOG_ADD_DRIVER = 4;

	private TextView mTextViewTitle;
	private Button mButtonAddCar;
	private Button mButtonRemoveCar;
	private Gallery mGalleryCar;

	private ImageView mImageViewForward;
	private ImageView mImageViewBack;

	private ImageView mImageViewLogo;

	/**
	 * Server responses kept between the steps of the load chain. A non-empty cached models or
	 * colours response lets getAllModels or getAllColours skip its request. The user and models
	 * responses survive recreation through the saved state; the colours do not.
	 */
	private GetUserResponse mGetUserResponse;
	private GetAllModelsResponse mGetAllModelsResponse;
	private GetAllColoursResponse mGetAllColoursResponse;

	/**
	 * Created together with the activity, so runnables posted here run on the thread that built
	 * it. Callbacks post their UI work either here or to the handler field of the superclass.
	 */
	private Handler mHandler = new Handler();

	private String mAuthToken;
	private String mUserId;
	private String mFleetCode;
	/**
	 * Gate read by elaborePerformUserResponse: true lets the chain go on to getAllColours.
	 * computationCar sets it false once the list is built, so an ordinary onResume with a loaded
	 * user does not rebuild the list. The refresh, update and reset paths set it true again.
	 */
	private boolean mIsNipAlreadyChecked;
	/**
	 * Counts back presses in standalone mode. The first press only warns, the second logs out, and
	 * any other key resets the count to 0.
	 */
	private int mBackClick = 0;

	private VehicleAdapter mVehicleAdapter;
	/**
	 * NIPs whose vehicle lookup in getVehicleFromNip ended in a fault. When the chosen vehicle has
	 * no NIP of its own, performSelectedCar passes the first of these to the driving screen.
	 */
	private ArrayList<String> mNipNotAssociatedList;

	/**
	 * Vehicle picked in the delete dialog; removeCar sends its vehicle id to the server.
	 */
	protected Vehicle mVehicleOperation;

	/**
	 * Queue of NIPs read from storage that none of the user's vehicles carries.
	 * pickFirstNipNotAssociateToUser removes the head and looks it up, and the error paths clear
	 * the queue to stop further lookups.
	 */
	private ArrayList<String> mNipList;
	private int mIndexGallerySelected;
	/**
	 * Copy of the gallery position used by setUpArrows; the selection listener and both arrow
	 * handlers keep it current.
	 */
	private int mIntIterator;

	private Context mContext;

	/**
	 * Driver array taken from the user response just before computationCar starts; computationCar
	 * walks it by index.
	 */
	private Driver[] mDrivers;
	private Vehicle mTempVehicle;
	private boolean mAddCarActivityLaunched;
	/**
	 * Number of drivers computationCar has requested so far, counted from 1 while it runs. It must
	 * be 0 before a fresh pass, which is why each block that cleans the adapter also clears it.
	 */
	private int contEcoIndexSpecId = 0;

	// ********** CROSSAPP **********/
	private EcoDriveObjBean ecoDriveObj;
	/**
	 * Map from SessionBean, set only in super-app mode. onCreate reads ECO_DRIVE_OBJ from it, and
	 * performGetVehicleForNip writes a NO_JOURNEY_FOR_VEHICLE marker into it.
	 */
	private HashMap<String, Object> session;
	/**
	 * Last version response received. Once set, getLastVersionNumber reuses it instead of asking
	 * the server again, and saveLastVersionRegistry stores its version after a full image
	 * download.
	 */
	private GetLastVersionNumberResponse lastVersionNumberRequest;
	/**
	 * In super-app mode, the merged vehicle whose registry model id equals the model code of the
	 * session's ECO_DRIVE_OBJ. findPositionForCar's second pass matches cars by its vehicle id.
	 */
	private MergedVehicle mergedVehicleSuperApp;

	/**
	 * Asks the server to add the user as a driver of the given vehicle. On success the
	 * DIALOG_NEW_DRIVER_ADDED dialog appears, and its OK button moves on to the next NIP in
	 * mNipList.
	 */
	private void addDriverRequest(Vehicle vehicle) {
		AddDriverRequest request = new AddDriverRequest();
		request.setAuthToken(mAuthToken);
		request.setDefaultLoad(50);
		request.setVehicleId(vehicle.getVehicleId());
		request.setListener(new NetworkServiceListener<Void>() {

			@Override
			public void requestPerformed(Void result) {

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							Utils.shortLong("  RICHIESTA FATTA - DRIVER AGGIUNTO");
							hideProgress();
							showDialog(DIALOG_NEW_DRIVER_ADDED);
						} catch (Exception e) {
							hideProgress();
							Utils.hardLong(e.getMessage());
						}
					}

				});

			}

			@Override
			public void requestFault(final Fault f) {
				Utils.shortLong(" GetVehicleForNip failed " + f.getFault());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						try {

							hideProgress();
							// Clearing the queue means no further stored NIP is looked up after
							// this fault; the two requestFailed handlers below do the same.
							if (mNipList != null) {
								mNipList.clear();
							}

							Bundle bundle = new Bundle();

							// Authentication, authorisation and bad-request faults each get their
							// own text; any other fault name gets the generic server error. Every
							// case goes to dialog id 100 under the ecodrive.dialog.message key.
							if (f.getFault().equals(
									"AuthenticationFault")) {

								bundle.putString(
										"ecodrive.dialog.message",
										getString(R.string.ecodrive_token_authentication_fault));

							} else if (f.getFault().equals(
									"AuthorisationFault")) {

								bundle.putString(
										"ecodrive.dialog.message",
										getString(R.string.ecodrive_authorisation_fault));

							} else if (f.getFault().equals(
									"BadRequestFault")) {
								bundle.putString(
										"ecodrive.dialog.message",
										getString(R.string.ecodrive_add_driver_bad_request_fault));

							} else {

								bundle.putString(
										"ecodrive.dialog.message",
										getString(R.string.ecodrive_alert_server_error));

							}

							showDialog(100, bundle);
						} catch (Exception e) {
							hideProgress();
							Utils.hardLong(e.getMessage());
						}

					}

				});
			}

			@Override
			public void requestFailed(Throwable t) {

				Utils.shortLong(" GetVehicleForNip failed " + t.getMessage());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						try {
							hideProgress();
							if (mNipList != null) {
								mNipList.clear();
							}

							Bundle bundle = new Bundle();
							bundle.putString("ecodrive.dialog.message",
									getString(R.string.ecodrive_alert_server_error));
							showDialog(100, bundle);
						} catch (Exception e) {
							hideProgress();
							Utils.hardLong(e.getMessage());
						}

					}

				});
			}

			@Override
			public void requestFailed(int taskState) {
				Utils.shortLong(" GetVehicleForNip failed " + taskState);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						try {

							hideProgress();
							if (mNipList != null) {
								mNipList.clear();
							}

							Bundle bundle = new Bundle();
							bundle.putString("ecodrive.dialog.message",
									getString(R.string.ecodrive_alert_server_error));
							showDialog(100, bundle);
						} catch (Exception e) {
							hideProgress();
							Utils.hardLong(e.getMessage());
						}

					}

				});

			}

		});
		NetworkService.getInstance().executeRequest(request);
	}

	/**
	 * 
	 * Check if a getLastVersion value is the same one memorized locally.
	 * 
	 * @param memorizedValue
	 * @return
	 */
	private boolean checkGetLastVersionRegistry(int memorizedValue) {

		// Within this class the value is written by saveLastVersionRegistry after a full image
		// download. -1 is the default for a missing key and never counts as a match. With nothing
		// stored, any server version returns false. Stored 7 and server 7 returns true, so only
		// missing images are fetched. Stored 7 and server 8 returns false and starts the full
		// download.
		SharedPreferences runtimePreference = getSharedPreferences(
				"RuntimePreference", MODE_PRIVATE);
		int savedValue = runtimePreference.getInt(
				"get_last_version_number_registry", -1);
		if (savedValue != -1) {
			Utils.d("GETIMAGE FOLDER IMAGE IMMAGINE " + savedValue + " "
					+ memorizedValue);
			if (savedValue == memorizedValue) {
				return true;
			} else {
				return false;

			}
		} else {
			Utils.d("GETIMAGE FOLDER IMAGE IMMAGINE false");
			return false;
		}

	}

	/**
	 * Check if the car is a professional car.
	 * 
	 * @param modelID
	 * @return
	 */
	private boolean checkIsProfessional(String modelID) {
		// Ids are compared after trimming both sides, so " 12 " matches "12". If no models are
		// loaded or no id matches, the car counts as not professional.
		if (mGetAllModelsResponse != null
				&& mGetAllModelsResponse.getModels() != null
				&& mGetAllModelsResponse.getModels().length > 0) {
			for (Model model : mGetAllModelsResponse.getModels()) {
				if (model.getId().trim().equals(modelID.trim())) {
					return model.getIsProfessional();
				}
			}
		}
		return false;

	}

	private void checkOrDownloadImage(boolean checkImage) {
		// Reached only from getLastVersionNumber after a non-empty models list, so
		// mGetAllModelsResponse is set here. An empty list goes straight on to
		// elaborePerformUserResponse.
		if (mGetAllModelsResponse.getModels().length > 0) {

			String applicationDirectory = Utils
					.getApplicationDirectory(getApplicationContext())
					+ "Car_Image";
			boolean imageFolderExist = Utils
					.directoryExists(applicationDirectory);

			if (imageFolderExist) {

				// true, used when the stored version matches, checks each model and downloads only
				// the missing images. false downloads every model's image under a horizontal
				// progress whose maximum is the number of models.
				if (checkImage) {

					showProgress(R.string.ecodrive_check_image_car);
					checkWhiteCarImage(0);

				} else {

					showHorizontalProgress(R.string.ecodrive_download_image_car,
							mGetAllModelsResponse.getModels().length);
					getWhiteCarImage(0);
				}

			} else {
				// Without the image folder the error dialog is shown and
				// elaborePerformUserResponse is not called, so loading stops here.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Bundle b = new Bundle();
						b.putString(
								"ecodrive.dialog.message",
								getString(R.string.ecodrive_image_folder_not_create));
						showDialog(200, b);
					}
				});
			}
		} else {
			elaborePerformUserResponse();

		}
	}

	/**
	 * 
	 * Check if the white image of the cars are in the cache
	 * 
	 * @param index
	 */
	private void checkWhiteCarImage(final int index) {

		// Each call handles one model and then calls itself with index + 1. When index passes the
		// last model, the else branch ends the scan.
		if (mGetAllModelsResponse != null
				&& mGetAllModelsResponse.getModels().length > 0
				&& index >= 0
				&& index < mGetAllModelsResponse.getModels().length) {

			Utils.d("GETIMAGE checkWhiteCarImage");
			final Model model = mGetAllModelsResponse.getModels()[index];
			String applicationDirectory = Utils
					.getApplicationDirectory(getApplicationContext())
					+ "Car_Image";
			Utils.d("GETIMAGE IMMAGINE FOLDER" + applicationDirectory);
			boolean imageFolderExist = Utils
					.directoryExists(applicationDirectory);

			if (imageFolderExist) {
				// Only images missing from the cache for colour id 8, the id this scan uses for
				// every model, are requested. Cached images go straight to the next index.
				boolean imageSaved = Utils.imageSaved(
						getApplicationContext(), model.getId(),
						"8");
				if (!imageSaved) {
					Utils.d("GETIMAGE IMMAGINE " + model.getId());
					NetworkService
							.getInstance()
							.getVehicleImage(
									mAuthToken,
									model.getId(),
									"8",
									new NetworkServiceListener<GetVehicleImageResponse>() {

										// An int or Throwable failure stops the scan with the
										// error dialog, so elaborePerformUserResponse is not
										// reached. A fault, handled below, only skips this model.
										@Override
										public void requestFailed(int taskState) {

											handler.post(new Runnable() {

												@Override
												public void run() {
													hideProgress();

													Bundle b = new Bundle();

													b.putString(
															"ecodrive.dialog.message",
															getString(R.string.ecodrive_alert_server_error));

													showDialog(
															200,
															b);
												}
											});

										}

										// A server fault for one model skips it and the scan
										// continues, leaving that image missing.
										@Override
										public void requestFault(final Fault f) {
											handler.post(new Runnable() {

												@Override
												public void run() {
													hideProgress();
													checkWhiteCarImage(index + 1);
												}
											});

										}

										@Override
										public void requestFailed(Throwable t) {

											handler.post(new Runnable() {

												@Override
												public void run() {
													hideProgress();

													Bundle b = new Bundle();

													b.putString(
															"ecodrive.dialog.message",
															getString(R.string.ecodrive_alert_server_error));

													showDialog(
															200,
															b);
												}
											});

										}

										@Override
										public void requestPerformed(
												final GetVehicleImageResponse result) {

											// The next step is called directly from this callback
											// instead of being posted. A null response saves
											// nothing and moves on as well.
											if (result != null) {
												Utils.saveImage(
														mContext,
														model.getId(),
														"8",
														result.getVehicleImage());

												Utils.d("GETIMAGE IMAGE SAVED "
														+ model.getId());
											} else {
												Utils.d("GETIMAGE IMAGE NULL "
														+ result
														+ " "
														+ model.getId());
											}

											checkWhiteCarImage(index + 1);
										}
									});
				} else {

					checkWhiteCarImage(index + 1);

				}
			} else {
				// If the folder is missing at this point the model is skipped rather than the scan
				// stopped, unlike the folder check in checkOrDownloadImage.
				checkWhiteCarImage(index + 1);
			}
		} else {
			// All models handled: the progress is hidden and the chain continues. The stored
			// version is left as it is, since it already matched.
			hideProgress();
			elaborePerformUserResponse();

		}
	}

	/**
	 * Advances through mDrivers by one driver per call. Each call requests the next driver's
	 * vehicle spec, and GetVehicleBySpecIdListener calls back here once that driver's entry is
	 * queued for the adapter. With two drivers the counter goes to 1 (driver 0), then 2 (driver
	 * 1), then 3, which exceeds the length and runs the completion branch.
	 */
	private void computationCar() {

		contEcoIndexSpecId++;

		if (contEcoIndexSpecId <= mDrivers.length) {
			// The counter counts from 1, hence the index contEcoIndexSpecId - 1. The listener
			// receives the driver's own vehicle and colour to merge with the registry data.
			getVehicleBySpecId(mDrivers[contEcoIndexSpecId - 1].getVehicle()
					.getEcoIndexSpecId(),
					mDrivers[contEcoIndexSpecId - 1].getVehicle().getColour(),
					new GetVehicleBySpecIdListener(mDrivers[contEcoIndexSpecId
							- 1].getVehicle().getColour(),
							mDrivers[contEcoIndexSpecId - 1].getVehicle()));

		} else {

			// Closing the gate here keeps later resumes from rebuilding a finished list.
			mIsNipAlreadyChecked = false;
			// Scans storage for DRM files whose NIP no driver's vehicle carries, and starts
			// looking them up one at a time when any are found.
			mNipList = getNipNotAssociate(getUserNips(mGetUserResponse.getUser()
					.getDrivers()));
			if (mNipList != null && mNipList.size() > 0) {
				pickFirstNipNotAssociateToUser();
			}

			// Posted to the same handler as the addModel calls, so it runs after every queued
			// entry has reached the adapter and the car count read below is final.
			handler.post(new Runnable() {
				@Override
				public void run() {
					hideProgress();
					if (mVehicleAdapter.getCount() > 0) {
						thereAreCars();
					} else {
						thereAreNotCars();
					}

					setUpArrows();

					// In super-app mode the add and remove buttons stay hidden, and gotoVin opens
					// the car named in the session directly.
					if (Constants.LAUNCH_SUPER_APP) {
						mButtonAddCar.setVisibility(View.GONE);
						mButtonRemoveCar.setVisibility(View.GONE);
						gotoVin();
					}
				}
			});
		}

	}

	/**
	 * Helper method to create the dialog for the delete car.
	 */
	private Dialog createDeleteCarDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.ecodrive_delete_car_message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ecodrive_positive,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						Utils.d("you selected an index of: "
								+ mGalleryCar.getSelectedItemPosition());
						// Gallery positions match indices in the driver array, so the selected
						// position picks the vehicle to remove.
						mVehicleOperation = mGetUserResponse.getUser().getDrivers()[mGalleryCar
								.getSelectedItemPosition()].getVehicle();
						removeCar();

					}
				});
		builder.setNegativeButton(R.string.ecodrive_negative,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});

		return builder.create();
	}

	/**
	 * Show the dialog that warn the user when he wants to log out.
	 */
	private Dialog createLogoutDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setMessage(R.string.ecodrive_back_message);
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.ecodrive_positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialogIF,
							final int which) {

						// Logout steps: stop the location service, delete the stored user, clear
						// remember-me, start the Facebook logout in the background, then open
						// Login and finish. A second back press in onKeyDown runs the same steps
						// without this dialog.
						stopService(new Intent(CarActivityNewRegistry.this,
								LocationService.class));

						CipherDBHandler.getInstance().deleteUser();
						RuntimePreferenceUtils
								.clearRememberMe(CarActivityNewRegistry.this.mContext);
						facebookLogout();

						final Intent data = new Intent(CarActivityNewRegistry.this,
								Login.class);
						startActivity(data);
						dialogIF.dismiss();
						finish();

					}
				});
		alertDialogBuilder.setNegativeButton(R.string.ecodrive_negative,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialogIface,
							final int which) {
						dialogIface.cancel();
					}
				});

		return alertDialogBuilder.create();

	}

	private Dialog createNewDriverAddedDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.ecodrive_car_added))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ecodrive_ok),
						new DialogInterface.OnClickListener() {

							public void onClick(
									final DialogInterface dialogIface,
									final int which) {
								dialogIface.dismiss();
								// Confirming continues the NIP queue, so the stored NIPs are
								// handled one after another.
								pickFirstNipNotAssociateToUser();
							}

						});
		return builder.create();
	}

	/**
	 * Helper method to create the dialog when no car was found.
	 */
	private Dialog createNoCarFoundDialog() {

		// The positive button opens AddCarActivityNewRegistry with the token under
		// REQUEST_CODE_ADDCAR, so a RESULT_OK from it reloads the user in onActivityResult.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ecodrive_add_car);
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.ecodrive_there_are_no_car) + " \n "
				+ getString(R.string.ecodrive_add_car_ask));
		builder.setPositiveButton(getString(R.string.ecodrive_positive),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialogIface,
							final int which) {

						final Intent addCarIntent = new Intent(CarActivityNewRegistry.this,
								AddCarActivityNewRegistry.class);
						addCarIntent
								.putExtra("ecodrive.extra.auth.token", mAuthToken);
						dialogIface.dismiss();
						startActivityForResult(addCarIntent, REQUEST_CODE_ADDCAR);

					}
				});
		builder.setNegativeButton(getString(R.string.ecodrive_negative),
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialogInterface,
							final int which) {
						dialogInterface.dismiss();
					}
				});
		builder.setCancelable(false);
		final Dialog dialog = builder.create();
		// Cancelling is turned off on the builder and again on the dialog, and outside touches are
		// ignored, so only the two buttons close it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;

	}

	/**
	 * This dialog is shown when the users confirm the removal of a car
	 * 
	 * @param title
	 *            The title of the dialog
	 * @param message
	 *            The message to show
	 * @param success
	 *            Indicates if the operation was with success or not
	 * 
	 * @return The instantiated dialog
	 */
	private Dialog createResponseMessageDialog(String title, String message,
			final boolean success) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNeutralButton(getResources().getString(R.string.ecodrive_alert_close),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only a successful removal reloads the user when the dialog closes; after
						// a failure the screen stays as it was.
						if (success) {
							performGetUser(mAuthToken);
						}
					}
				});

		return builder.create();

	}

	/**
	 * This method continue application flow after the get user and configuration
	 * 
	 */
	private void elaborePerformUserResponse() {

		// Needs both a loaded user and an open gate. The image steps end here on each path that
		// continues, so this is where they rejoin the chain; a closed gate ends the chain without
		// any message.
		if (mGetUserResponse != null && mIsNipAlreadyChecked) {
			getAllColours();
		}

	}

	private void facebookLogout() {

		// The logout call runs on a new thread, so the logout paths go on to Login without waiting
		// for it. An IOException from the call is dropped.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					new Facebook(EcodriveKeysHelper.getInstance(CarActivityNewRegistry.this)
							.getSocialParameter("facebookAppId")).logout(mContext);
				} catch (IOException e) {
				}

			}
		}).start();
	}

	private int findPositionForCar(String carNip) {

		Utils.shortLong("findPositionForCar");
		
		// First pass: each driver is checked for a vehicle id, then a NIP, equal to the given
		// value, and the first match wins. TextUtils.equals treats two nulls as equal.
		Driver[] userDriver = mGetUserResponse.getUser().getDrivers();
		int position = -1;

		// first check: match on vehicle id or NIP
		for(int i=0; i < userDriver.length; i++) {
			
			if(TextUtils.equals(carNip, userDriver[i].getVehicle().getVehicleId())) {
				position = i;
				Utils.shortLong("findPositionForCar - VIN == VEHICLE ID: " + carNip + " -- " + userDriver[i].getVehicle().getVehicleId());
				return position;
			} else if(TextUtils.equals(carNip, userDriver[i].getVehicle().getNip())) {
				position = i;
				Utils.shortLong("findPositionForCar - VIN == NIP: " + carNip + " -- " + userDriver[i].getVehicle().getNip());
				return position;
			}
		}
		
		
		// second check : check not assigned cars if any
		for(int i=0; i < userDriver.length; i++) {
			
			// Second pass, reached only when the first finds nothing. If the remembered super-app
			// vehicle has no NIP, the driver whose vehicle id equals that vehicle's id is chosen.
			// For example, when the VIN matches nothing and mergedVehicleSuperApp has an empty NIP
			// and the vehicle id of driver 2, the result is 2.
			if(mergedVehicleSuperApp != null) {
				
				if((mergedVehicleSuperApp.getNip() == null || mergedVehicleSuperApp.getNip().length() == 0)) {
					
					if(TextUtils.equals(mergedVehicleSuperApp.getVehicleId(), userDriver[i].getVehicle().getVehicleId())) {
						position = i;
						return position;
					}
				}
			}
			
		}
		
		
		// -1 makes gotoVin hide the gallery and look the VIN up on the server.
		return -1;
	}

	/**
	 * helper method to get all the colors from the server.
	 * 
	 */
	private void getAllColours() {

		// A request is made only when no colours are cached; otherwise the else branch below
		// reuses the cached colours.
		if (mGetAllColoursResponse == null || mGetAllColoursResponse.getColours() == null
				|| mGetAllColoursResponse.getColours().length == 0) {

			// scarico i colori
			handler.post(new Runnable() {
				public void run() {
					showProgress(R.string.ecodrive_download_all_colours);
				}
			});

			GetAllColoursRequest request = new GetAllColoursRequest();
			request.setAuthToken(mAuthToken);

			// gestione lingua e chiavi
			String strLocale = Locale.getDefault().getCountry().toUpperCase(Locale.getDefault());

			// The device country, upper-cased (for example "it" becomes "IT"), is mapped through
			// Constants.checkMarketCode to a market. A country with no entry falls back to the UK
			// market.
			if (Constants.checkMarketCode.get(strLocale) == null) {
				strLocale = "UK";
			} else {
				strLocale = Constants.checkMarketCode.get(strLocale);
			}
			Utils.hardLong("language ALL COLORS: " + strLocale);

			MarketCode marketCode = new MarketCode();
			marketCode.setMarket(strLocale);

			request.setMarketCode(marketCode);
			request.setApplicationId("com.selledor.ecoDrive.mobile");
			request.setListener(new NetworkServiceListener<GetAllColoursResponse>() {

				@Override
				public void requestPerformed(final GetAllColoursResponse result) {

					if (result != null) {

						mGetAllColoursResponse = result;

						if (mVehicleAdapter != null) {
							mVehicleAdapter.setAllColors(mGetAllColoursResponse.getColours());
						}

						// Drivers are read from the user response here. When there are any, they
						// continue to computationCar under a car-loading progress.
						mDrivers = mGetUserResponse.getUser().getDrivers();
						if (mDrivers.length > 0) {

							handler.post(new Runnable() {
								@Override
								public void run() {
									hideProgress();
									showProgress(R.string.ecodrive_load_car);
								}
							});

							computationCar();
						} else {
							// With no drivers, super-app mode still calls computationCar, which
							// goes straight to its completion branch and on to gotoVin. Standalone
							// mode just shows the empty state.
							if (Constants.LAUNCH_SUPER_APP) {
								computationCar();
							} else {
								handler.post(new Runnable() {
									@Override
									public void run() {
										hideProgress();
										thereAreNotCars();
									}
								});
							}

						}

					} else {
						// A null response shows dialog 200, and loading stops here.
						final Bundle b = new Bundle();
						b.putString("ecodrive.dialog.message", getString(R.string.ecodrive_alert_server_error));
						showDialog(200, b);
					}

				}

				@Override
				public void requestFailed(final int taskState) {

					// A failed colour request does not stop loading. The cars are built without
					// colours, and GetVehicleBySpecIdListener then uses colour id 8 for their
					// images.
					Utils.d("GETALLCOLORS FAILED with status: " + taskState);
					{
						mDrivers = mGetUserResponse.getUser().getDrivers();

						handler.post(new Runnable() {
							@Override
							public void run() {
								hideProgress();
								showProgress(R.string.ecodrive_load_car);
							}
						});
						computationCar();
					}
				}

				@Override
				public void requestFault(final Fault f) {

					Utils.d("GETALLCOLORS FAULT: " + f.getFault());

					Bundle b = new Bundle();

					// A fault, unlike a failure, stops loading with a message chosen by the fault
					// name.
					if ("AuthenticationFault".equals(f.getFault())) {

						b.putString("ecodrive.dialog.message",
								getString(R.string.ecodrive_token_authentication_fault));

					} else if ("AuthorisationFault".equals(f
							.getFault())) {

						b.putString("ecodrive.dialog.message",
								getString(R.string.ecodrive_authorisation_fault));

					} else {

						b.putString("ecodrive.dialog.message",
								getString(R.string.ecodrive_alert_server_error));

					}

					final Bundle bundle = b;
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							showDialog(200, bundle);

						}
					});

				}

				@Override
				public void requestFailed(final Throwable t) {

					Utils.d("GETALLCOLORS FAILED");

					mDrivers = mGetUserResponse.getUser().getDrivers();

					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							showProgress(R.string.ecodrive_load_car);
						}
					});
					computationCar();
				}

			});

			Utils.d("GETALLCOLORS REQUEST");

			NetworkService.getInstance().executeRequest(request);

		} else {

			// Cached colours are passed to the adapter before the drivers are walked, as in the
			// fresh-response branch.
			if (mVehicleAdapter != null) {
				mVehicleAdapter.setAllColors(mGetAllColoursResponse.getColours());
			}

			mDrivers = mGetUserResponse.getUser().getDrivers();
			if (mDrivers.length > 0) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						showProgress(R.string.ecodrive_load_car);
					}
				});

				computationCar();
			} else {
				// Unlike the fresh-response branch, super-app mode with no drivers opens the
				// add-car screen directly here through createCar.
				if (Constants.LAUNCH_SUPER_APP) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							thereAreNotCars();
							mButtonAddCar.setVisibility(View.GONE);
							mButtonRemoveCar.setVisibility(View.GONE);
							createCar();
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							thereAreNotCars();
						}
					});
				}

			}

		}
	}

	private void getAllModels() {

		// A request is made when no models are cached or the cached array is empty; otherwise the
		// cached list goes straight to the version check.
		if (mGetAllModelsResponse == null || mGetAllModelsResponse.getClass() == null
				|| (mGetAllModelsResponse.getModels().length) == 0) {

			Utils.d("GETIMAGE FOLDER IMAGE IMMAGINE getAllModels");
			showProgress(R.string.ecodrive_get_all_model);
			GetAllModelsRequest request = new GetAllModelsRequest();
			request.setApplicationId("com.selledor.ecoDrive.mobile");
			request.setAuthToken(mAuthToken);
			// The market code comes from the loaded user, so mGetUserResponse must already be set,
			// as performGetUser does before calling this.
			request.setMarketCode(mGetUserResponse.getUser().getMarket()
					.getMarketCode());
			request.setListener(new NetworkServiceListener<GetAllModelsResponse>() {

				@Override
				public void requestPerformed(final GetAllModelsResponse result) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							hideProgress();

							if (result != null) {

								mGetAllModelsResponse = result;

								// If models are present, the version and image steps follow; an
								// empty or null result skips them and rejoins the chain at
								// elaborePerformUserResponse.
								if (mGetAllModelsResponse.getModels().length > 0) {
									getLastVersionNumber();
								} else {
									elaborePerformUserResponse();
								}

							} else {
								elaborePerformUserResponse();

							}
						}
					});

				}

				// Failures and faults here stop loading with a dialog.
				@Override
				public void requestFailed(int taskState) {
					Utils.d("GETALLMODELS FAILED with status "
							+ taskState);

					handler.post(new Runnable() {
						@Override
						public void run() {

							hideProgress();

							Bundle b = new Bundle();

							b.putString("ecodrive.dialog.message",
									getString(R.string.ecodrive_alert_server_error));

							showDialog(200, b);

						}
					});

				}

				@Override
				public void requestFault(final Fault f) {

					Utils.d("GETALLMODELS FAULT " + f.getFault());

					handler.post(new Runnable() {
						@Override
						public void run() {

							hideProgress();

							Bundle b = new Bundle();

							if ("AuthenticationFault".equals(f
									.getFault())) {

								b.putString(
										"ecodrive.dialog.message",
										getString(R.string.ecodrive_token_authentication_fault));

							} else if ("AuthorisationFault"
									.equals(f.getFault())) {

								b.putString(
										"ecodrive.dialog.message",
										getString(R.string.ecodrive_authorisation_fault));

							} else {

								b.putString(
										"ecodrive.dialog.message",
										getString(R.string.ecodrive_alert_server_error));

							}
							showDialog(200, b);

						}
					});

				}

				@Override
				public void requestFailed(Throwable t) {
					Utils.d("GETALLMODELS FAILED with throwable "
							+ t.getMessage());
					handler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();

							Bundle b = new Bundle();

							b
									.putString(
											"ecodrive.dialog.message",
											getString(R.string.ecodrive_alert_server_error));

							showDialog(200, b);

						}
					});

				}

			});
			NetworkService.getInstance().executeRequest(request);

		} else {
			if (mGetAllModelsResponse.getModels().length > 0) {
				getLastVersionNumber();
			} else {
				elaborePerformUserResponse();
			}
		}
	}
	
	/**
	 * Helper method to retrieve the personalization extras from the intent.
	 */
	private void getExtraIntentData() {
		// Standalone mode reads the token, user id and optional fleet code from the launching
		// intent. Super-app mode reads the first two from the session instead and leaves
		// mFleetCode null.
		final Intent data = getIntent();
		mAuthToken = data.getStringExtra("ecodrive.extra.auth.token");
		mUserId = data.getStringExtra("ecodrive.extra.userid");
		mFleetCode = data.getStringExtra("ecodrive.extra.fleet");
	}

	private void getLastVersionNumber() {

		// The server is asked only while no version response is cached.
		if (lastVersionNumberRequest == null) {

			showProgress(R.string.ecodrive_last_version_number);

			GetLastVersionNumberRequest request = new GetLastVersionNumberRequest();
			request.setApplicationId("com.selledor.ecoDrive.mobile");
			request.setAuthToken(mAuthToken);
			request.setMarketCode(mGetUserResponse.getUser().getMarket().getMarketCode());
			request.setListener(new NetworkServiceListener<GetLastVersionNumberResponse>() {

				@Override
				public void requestPerformed(final GetLastVersionNumberResponse result) {

					Utils.d("GETUSER OK");
					// The response is cached before the UI step runs, so saveLastVersionRegistry
					// can store it after a full download.
					lastVersionNumberRequest = result;
					handler.post(new Runnable() {
						@Override
						public void run() {

							hideProgress();
							if (result != null) {

								// A matching stored version means every image was downloaded on an
								// earlier load, so only gaps are checked; otherwise every image is
								// downloaded again.
								boolean saved = checkGetLastVersionRegistry(result.getVersion());
								if (saved) {
									checkOrDownloadImage(true);
								} else {
									checkOrDownloadImage(false);
								}

							} else {
								elaborePerformUserResponse();

							}
						}
					});
				}

				@Override
				public void requestFailed(int taskState) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							hideProgress();

							Bundle b = new Bundle();

							b.putString("ecodrive.dialog.message", 
									getString(R.string.ecodrive_alert_server_error));

							showDialog(200, b);

						}
					});
				}

				// A fault skips the image steps entirely and continues with colours and cars. The
				// int and Throwable failures instead stop with the error dialog.
				@Override
				public void requestFault(final Fault f) {

					handler.post(new Runnable() {

						@Override
						public void run() {

							hideProgress();

							elaborePerformUserResponse();
						}
					});

				}

				@Override
				public void requestFailed(Throwable t) {

					handler.post(new Runnable() {
						@Override
						public void run() {

							hideProgress();

							Bundle b = new Bundle();

							b.putString("ecodrive.dialog.message", 
									getString(R.string.ecodrive_alert_server_error));

							showDialog(200, b);

						}
					});

				}

			});

			NetworkService.getInstance().executeRequest(request);

		} else {

			// Cached response: the same comparison runs without a request.
			boolean saved = checkGetLastVersionRegistry(lastVersionNumberRequest
					.getVersion());

			if (saved) {
				checkOrDownloadImage(true);
			} else {
				checkOrDownloadImage(false);
			}

		}

	}

	/**
	 * 
	 * Utility method to extract the Nip tag from the DRM file name.
	 * 
	 * @param driveFile
	 *            the DRM file name.
	 * @return the NIP.
	 */
	private String getNipFromDRMfile(String driveFile) {

		// Returns the text between the last two dots. For eddrm.AB12.bin, dropping .bin gives
		// eddrm.AB12, and the part after its last dot is AB12. A name with a single dot, such as
		// eddrmX.bin, returns eddrmX whole, because lastIndexOf gives -1 and the substring starts
		// at 0.
		String fileNipExt = driveFile.substring(0, driveFile.lastIndexOf('.'));
		String fileNip = fileNipExt.substring(fileNipExt.lastIndexOf('.') + 1,
				fileNipExt.length());

		return fileNip;
	}

	/*
	 * Searches for all nip in the ecodrive directory from the phone storage and
	 * check if the associated to the current system user. Return the not
	 * associated nip in an arraylist of string.
	 */
	private ArrayList<String> getNipNotAssociate(String[] nipAssociate) {

		ArrayList<String> nipARlist = new ArrayList<String>();

		/*
		 * We obtain path to the directory containing the DRM files on phone
		 */
		StringBuilder sb = new StringBuilder();

		// The folder is <external storage>/iFiat/ecoDrive/Data/.
		sb.append(Environment.getExternalStorageDirectory().getPath()).append(
				File.separator);
		sb.append("iFiat");
		sb.append(File.separator);
		sb.append("ecoDrive");
		sb.append(File.separator);
		sb.append("Data");
		sb.append(File.separator);
		final File baseDir = new File(sb.toString());

		// If the folder is missing or is not a directory, the result is an empty list.
		if (baseDir.exists() && baseDir.isDirectory()) {

			// Get list of files containing DRM in system folder
			File[] drmFiles = baseDir.listFiles();
			for (int i = 0; i < drmFiles.length; i++) {
				File file = drmFiles[i];

				// matches tests the whole file name against the pattern; any other file in the
				// folder is ignored.
				if (file.getName()
						.matches(DRM_FILE_EXPRESSION.concat(FILE_EXTENSION))) {
					String key = getNipFromDRMfile(file.getName());
					Utils.d("FILE NIP " + key);
					// A NIP already carried by one of the user's vehicles is left out. An empty
					// key would match drivers without a NIP, because getUserNips stores those as
					// empty strings.
					if (!isNipRelatedToUser(nipAssociate, key)) {
						nipARlist.add(key);
					}
				}
			}

		}

		Utils.hardLong("NIPLISt size " + nipARlist.size());

		return nipARlist;

	}

	/*
	 * Load the state from the bundle and initialize the member information.
	 */
	private void getState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restoring the user lets onResume go to elaborePerformUserResponse instead of
			// fetching the user again.
			mGetUserResponse = (GetUserResponse) savedInstanceState
					.getSerializable(USER);
			if (savedInstanceState.getBoolean("progress.shown")) {
				final int progressMessage = savedInstanceState
						.getInt("progress.message");
				// -1 is what onSaveInstanceState writes when the progress had no message id, so
				// the progress is shown again with a null message.
				if (progressMessage == -1) {
					showProgress(null);
				} else {
					showProgress(progressMessage);
				}
			}
			mIndexGallerySelected = savedInstanceState
					.getInt(GALLERY_INDEX_SELECTED, -1);
		}
	}

	/*
	 * Utility method used to get all nip associated to the current logged
	 * user.Place it in a String array.
	 */
	private String[] getUserNips(Driver[] drivers) {
		// Index i holds driver i's NIP, with null replaced by an empty string so the array has no
		// null entries.
		String[] arrayNip = new String[drivers.length];

		for (int i = 0; i < drivers.length; i++) {
			String nip = drivers[i].getVehicle().getNip();
			if (nip != null) {
				arrayNip[i] = nip;
			} else {
				arrayNip[i] = "";
			}
		}

		return arrayNip;
	}

	/**
	 * Helper method to get the vehicle by its ecoIndexSpecId.
	 * 
	 * @param ecoIndexSpecId
	 *            the ecoIndexSpecId of the current car.
	 */
	private void getVehicleBySpecId(final String ecoIndexSpecId,
			String colour, NetworkServiceListener<GetVehicleBySpecIdResponse> l) {

		// Sends the token, application id, the user's market code and the spec id. The result goes
		// to l, which carries its own colour.
		GetVehicleBySpecIdRequest request = new GetVehicleBySpecIdRequest();
		request.setAuthToken(mAuthToken);
		request.setApplicationId("com.selledor.ecoDrive.mobile");
		request.setMarketCode(mGetUserResponse.getUser().getMarket()
				.getMarketCode());
		request.setEcoIndexSpecId(ecoIndexSpecId);
		request.setListener(l);

		Utils.d("GETVEHICLEBYSPECID REQUEST");

		NetworkService.getInstance().executeRequest(request);
	}

	/**
	 * 
	 * Load the vehicle information using the NIP and add it to the user list of
	 * vehicle.
	 * 
	 * @param nip
	 *            nip to use to get the vehicle from the server.
	 */
	private void getVehicleFromNip(final String nip) {

		// The progress is shown through mHandler, as is the rest of this method's UI work.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				showProgress(null);
			}
		});

		GetVehicleForNipRequest request = new GetVehicleForNipRequest();
		request.setNip(nip);
		request
				.setListener(new NetworkServiceListener<GetVehicleForNipResponse>() {

					@Override
					public void requestPerformed(final GetVehicleForNipResponse result) {

						Vehicle vehicle = result.getVehicle();
						// The spec id is parsed to an int and turned back into text, so a value
						// such as 007 is sent as 7. The lookup then continues in
						// NipVehicleBySpecIdListener.
						int ecoSpecIdInt = Integer.parseInt(vehicle.getEcoIndexSpecId());
						getVehicleBySpecId("" + (ecoSpecIdInt), vehicle.getColour(),
								new NipVehicleBySpecIdListener(vehicle.getColour()));
					}

					@Override
					public void requestFailed(final int taskState) {

						Utils.shortLong(" GetVehicleForNip failed status " + taskState);
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								hideProgress();
								// A failed request clears the queue, so no more stored NIPs are
								// looked up. Faults, below, move on to the next NIP instead.
								if (mNipList != null) {
									mNipList.clear();
								}
								Bundle bundleMessage = new Bundle();
								bundleMessage.putString("ecodrive.dialog.message",
										getString(R.string.ecodrive_alert_server_error));
								showDialog(200, bundleMessage);
							}

						});
					}

					@Override
					public void requestFault(final Fault f) {

						Utils.shortLong(" GetVehicleForNip failed f " + f.getFault());

						// All three fault branches do the same thing: the NIP is remembered in
						// mNipNotAssociatedList and the next queued NIP is tried.
						if (f.getFault().equals("AuthenticationFault")) {

							mHandler.post(new Runnable() {

								@Override
								public void run() {
									try {
										hideProgress();
										if (mNipNotAssociatedList != null) {
											Utils.shortLong(" NIP ADDED " + nip);
											mNipNotAssociatedList.add(nip);
										}
										pickFirstNipNotAssociateToUser();
									} catch (Exception e) {
										hideProgress();
										Utils.hardLong(e.getMessage());
									}

								}

							});

						} else if (f.getFault().equals("BadRequestFault")) {

							mHandler.post(new Runnable() {

								@Override
								public void run() {
									try {
										hideProgress();
										if (mNipNotAssociatedList != null) {
											Utils.shortLong(" NIP ADDED " + nip);
											mNipNotAssociatedList.add(nip);
										}
										pickFirstNipNotAssociateToUser();
									} catch (Exception e) {
										hideProgress();
										Utils.hardLong(e.getMessage());
									}

								}

							});
						} else {

							mHandler.post(new Runnable() {

								@Override
								public void run() {
									try {

										hideProgress();

										if (mNipNotAssociatedList != null) {
											Utils.shortLong(" NIP ADDED " + nip);
											mNipNotAssociatedList.add(nip);
										}
										pickFirstNipNotAssociateToUser();
									} catch (Exception e) {
										hideProgress();
										Utils.hardLong(e.getMessage());
									}

								}

							});
						}
					}

					@Override
					public void requestFailed(final Throwable t) {

						Utils.shortLong(" GetVehicleForNip failed t " + t.getMessage());
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (mNipList != null) {
									mNipList.clear();
								}
								hideProgress();
								Bundle bundleMessage = new Bundle();
								bundleMessage.putString("ecodrive.dialog.message",
										getString(R.string.ecodrive_alert_server_error));
								showDialog(200, bundleMessage);
							}
						});

					}

				});

		NetworkService.getInstance().executeRequest(request);

	}

	/**
	 * 
	 * <p>
	 * Loads the white car image.
	 * </p>
	 * 
	 * @param index
	 * @note The execution is sequential one by one.
	 */
	private void getWhiteCarImage(final int index) {

		// Uses the same index recursion as checkWhiteCarImage, but requests every model's image
		// whether it is cached or not.
		if (mGetAllModelsResponse != null
				&& mGetAllModelsResponse.getModels().length > 0
				&& index >= 0
				&& index < mGetAllModelsResponse.getModels().length) {

			final Model model = mGetAllModelsResponse.getModels()[index];

			String applicationDirectory = Utils
					.getApplicationDirectory(getApplicationContext())
					+ "Car_Image";
			Utils.d("GETIMAGE FOLDER IMAGE IMMAGINE getWhiteCarImage "
					+ applicationDirectory);

			boolean imageFolderExist = Utils
					.directoryExists(applicationDirectory);

			if (imageFolderExist) {

				Utils.d("GETIMAGE IMMAGINE " + model.getId());
				// Requests this model's image for colour id 8. The next model starts only when
				// this answer arrives, so downloads run one at a time.
				NetworkService
						.getInstance()
						.getVehicleImage(
								mAuthToken,
								model.getId(),
								"8",
								new NetworkServiceListener<GetVehicleImageResponse>() {

									// An int or Throwable failure stops the download with the
									// error dialog. Since the version is not saved, the next load
									// downloads everything again.
									@Override
									public void requestFailed(int taskState) {

										handler.post(new Runnable() {

											@Override
											public void run() {
												hideProgress();

												Bundle b = new Bundle();

												b.putString(
														"ecodrive.dialog.message",
														getString(R.string.ecodrive_alert_server_error));

												showDialog(
														200,
														b);
											}
										});

									}

									// A fault skips this model and the download continues.
									@Override
									public void requestFault(final Fault f) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												hideProgress();
												getWhiteCarImage(index + 1);
											}
										});

									}

									@Override
									public void requestFailed(Throwable t) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												try {

													hideProgress();

													Bundle b = new Bundle();

													b.putString(
															"ecodrive.dialog.message",
															getString(R.string.ecodrive_alert_server_error));

													showDialog(
															200,
															b);
												} catch (Exception e) {
													hideProgress();
													Utils.hardLong("Exception: "
															+ e.getMessage());
												}

											}
										});

									}

									@Override
									public void requestPerformed(
											final GetVehicleImageResponse result) {

										if (result != null) {
											Utils.saveImage(mContext,
													model.getId(),
													"8",
													result.getVehicleImage());
										} else {
											Utils.d("GETIMAGE IMAGE NULL "
													+ result
													+ " "
													+ model.getId());
										}

										// The progress counts finished models: with 3 models it
										// shows 1 after index 0 and 3 after the last one.
										// progressDialog is a superclass field and is checked
										// before use.
										handler.post(new Runnable() {

											@Override
											public void run() {
												if (progressDialog != null) {
													progressDialog
															.setProgress(index + 1);
												}
											}
										});

										getWhiteCarImage(index + 1);
									}
								});

			} else {
				// A missing folder stops the download with a dialog, and the version is not saved.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						Bundle b = new Bundle();
						b.putString(
								"ecodrive.dialog.message",
								getString(R.string.ecodrive_image_folder_not_create));
						showDialog(200, b);
					}

				});
			}
		} else {

			// The version is stored only after every image has been asked for. An image answered
			// with a fault stays out of the cache, so the next check asks for it again. If the
			// download is interrupted, the stored version still differs, so the full download runs
			// again next time.
			saveLastVersionRegistry();
			hideProgress();
			elaborePerformUserResponse();
		}
	}

	/**
	 * Method used to directly go at the requested car
	 */
	private void gotoVin() {
		Log.d(TAG, "gotoVin");

		SessionBean bean = SessionBean.getInstance();

		Log.d(TAG, "instance SessionBean: " + bean);

		// Runs only when the session holds an ECO_DRIVE_OBJ. findPositionForCar matches its VIN
		// against the user's vehicles.
		if (bean.getSession().containsKey("ECO_DRIVE_OBJ") && bean.getSession().get("ECO_DRIVE_OBJ") != null) {

			EcoDriveObjBean eco = (EcoDriveObjBean) bean.getSession().get("ECO_DRIVE_OBJ");
			int position = findPositionForCar(eco.getVin());
			Log.d(TAG, "index position: " + position);

			// A match selects that gallery entry and clicks it, which opens the driving screen
			// through the gallery's click listener.
			if (position >= 0) {
				mGalleryCar.setSelection(position);
				mGalleryCar.performItemClick(null, position, -1);
			} else {
				// not found or not present
				mTextViewTitle.setVisibility(View.INVISIBLE);
				// No match: the title and gallery are hidden, and the VIN is sent to the server as
				// a NIP. The answer either opens EcoDrive or starts createCar.
				mGalleryCar.setVisibility(View.INVISIBLE);

				performGetVehicleForNip(mAuthToken, ecoDriveObj.getVin());

			}
		}
	}

	private boolean isNipRelatedToUser(final String[] allNipAssociate, String key) {
		boolean isAssociate = false;
		int index = 0;

		// Stops at the first match; an empty array returns false.
		while (index < allNipAssociate.length && !isAssociate) {
			isAssociate = key.equals(allNipAssociate[index]);
			index++;
		}

		return isAssociate;
	}

	/**
	 * Hides all the car controls.
	 */
	private void operationUICars() {

		// Called by each reset block before a reload, so the old controls are hidden while the
		// list is rebuilt.
		mTextViewTitle.setVisibility(View.GONE);
		mButtonRemoveCar.setVisibility(View.GONE);
		mGalleryCar.setVisibility(View.GONE);
		mImageViewBack.setVisibility(View.GONE);
		mImageViewForward.setVisibility(View.GONE);
		mButtonAddCar.setVisibility(View.GONE);
		mButtonRemoveCar.setVisibility(View.GONE);

	}

	private void performGetUser(final String token) {

		Utils.d("performGetUser START");

		// Whichever callback answers hides the progress.
		showProgress(null);
		final GetUserRequest request = new GetUserRequest();
		request.setAuthToken(token);
		request.setListener(new NetworkServiceListener<GetUserResponse>() {

			@Override
			public void requestPerformed(final GetUserResponse result) {

				Utils.d("requestPerformed: response is" + ((result == null) ? "" : " NOT ") + "null");

				handler.post(new Runnable() {
					@Override
					public void run() {

						hideProgress();

						// A true flag lets loading continue and stores the response; false opens
						// the profile-completion web page instead.
						boolean hasToUpdate = result.getUser().getUserInfo().getLrProfileCompleted();

						if (hasToUpdate) {

							mGetUserResponse = result;
							Utils.d("calling GETALLMODELS");
							getAllModels();

						} else {
							
							// complete the user profile
							final HashMap<String, String> m = new HashMap<String, String>();
							// The page receives the token and the default locale string, for
							// example it_IT. mGetUserResponse is not set on this path, so if it
							// was null, the next onResume asks for the user again.
							m.put("AuthToken", token);
							m.put("Language", Locale.getDefault().toString());

							final Intent webActivityIntent = new Intent(CarActivityNewRegistry.this,
									WebViewRegistrationActivity.class);
							webActivityIntent.putExtra("url",
									com.selledor.ecodrive.utils.Configuration.getInstance()
											.getUrl("registrationLRNoCompleteEcoDrive"));

							webActivityIntent.putExtra("parameters", m);

							startActivity(webActivityIntent);
						}
					}
				});
			}

			@Override
			public void requestFailed(final int taskState) {

				handler.post(new Runnable() {

					@Override
					public void run() {

						hideProgress();

						Bundle b = new Bundle();

						b.putString("ecodrive.dialog.message", 
								getString(R.string.ecodrive_alert_server_error));

						showDialog(200, b);

					}

				});
			}

			@Override
			public void requestFault(final Fault f) {
				handler.post(new Runnable() {

					@Override
					public void run() {

						hideProgress();

						Bundle b = new Bundle();

						// Faults get a message chosen by name and the other failures get the
						// generic server error; loading stops in every one of these cases.
						if ("AuthenticationFault".equals(f.getFault())) {

							b.putString("ecodrive.dialog.message",
									getString(R.string.ecodrive_token_authentication_fault));

						} else if ("AuthorisationFault".equals(f
								.getFault())) {

							b.putString("ecodrive.dialog.message",
									getString(R.string.ecodrive_authorisation_fault));

						} else {

							b.putString("ecodrive.dialog.message",
									getString(R.string.ecodrive_alert_server_error));

						}

						showDialog(200, b);

					}			

				});

			}

			@Override
			public void requestFailed(final Throwable t) {
				handler.post(new Runnable() {

					@Override
					public void run() {

						hideProgress();

						Bundle b = new Bundle();

						b.putString("ecodrive.dialog.message",
								getString(R.string.ecodrive_alert_server_error));

						showDialog(200, b);

					}
				});
			}

		});
		NetworkService.getInstance().executeRequest(request);

		Utils.d("performGetUser END");
	}

	/**
	 * Start the eco drive screen for the selected car.
	 * 
	 * @param driver
	 *            driver information of the selected car
	 * @param position
	 *            the position of the car in the gallery
	 * @param model
	 */
	private void performSelectedCar(final Driver driver, final int position,
			MergedVehicle model) {

		Vehicle vehicle = driver.getVehicle();
		Intent eco = new Intent(this, EcoDrive.class);
		eco.putExtra("ecodrive.extra.auth.token", mAuthToken);
		eco.putExtra("ecodrive.extra.vehicle", vehicle.getVehicleId());
		// If the vehicle has no NIP, the first NIP whose lookup faulted is passed instead; when
		// there is none, the extra is left out.
		if (vehicle.getNip() != null) {
			eco.putExtra("ecodrive.extra.nip_vehicle", vehicle.getNip());
		} else {
			if (mNipNotAssociatedList != null
					&& mNipNotAssociatedList.size() > 0) {
				eco.putExtra("ecodrive.extra.nip_vehicle",
						mNipNotAssociatedList.get(0));
			}

		}
		eco.putExtra("ecodrive.extra.fleet", mFleetCode);
		eco.putExtra("ecodrive.extra.userid", mUserId);
		// The load, market and vehicle name come from the driver, the loaded user and the adapter
		// entry at the same position.
		eco.putExtra("ecodrive.extra.load.vehicle", driver.getDefaultLoad());
		eco.putExtra("ecodrive.extra.market_code", mGetUserResponse.getUser()
				.getMarket().getMarketCode().getMarket());
		eco.putExtra("ecodrive.extra.vehicle_name", mVehicleAdapter.getItem(position).getModelCommercialName());
		eco.putExtra("ecodrive.car.model.id", mVehicleAdapter.getItem(position).getModelId());

		Utils.d("performSelectedCar is accessing car configuration store");
		// The professional flag is found by matching the MergedVehicle argument's model id against
		// the model list; the same argument supplies the fuel type id.
		eco.putExtra("ecodrive.extra.vehicle.isprofessional", checkIsProfessional(model.getModelId()));

		Utils.hardLong("fuel type id: " + model.getFuelTypeId());
		eco.putExtra("EXTRA_VEHICLE_FUEL_TYPE_ID", model.getFuelTypeId());

		// The request code decides what happens on return: SELECTEDCAR_UCONNECT finishes this
		// activity, and ECODRIVE resets and reloads the list.
		if (Constants.LAUNCH_SUPER_APP) {
			startActivityForResult(eco, REQUEST_CODE_SELECTEDCAR_UCONNECT);
		} else {
			startActivityForResult(eco, REQUEST_CODE_ECODRIVE);

		}

	}

	/**
	 * Utility method used to assign a vehicle to a user.pick up a nip that is
	 * not associated to current user and get information to assign this car to
	 * current logged user.
	 */
	private void pickFirstNipNotAssociateToUser() {

		// Pick first nip not associate to current user and get information to
		// assign this car to current logged user.
		if (mNipList.size() > 0) {
			// The head is removed before the lookup, so each NIP is tried once per scan.
			String nip = mNipList.remove(0);
			getVehicleFromNip(nip);
		} else {

			// Empty queue: a reload happens only when there is no user, no driver array or an
			// empty one; otherwise nothing more runs. The adapter reset is skipped if there is no
			// adapter, but performGetUser runs either way.
			if (mGetUserResponse == null || mGetUserResponse.getUser() == null
					|| mGetUserResponse.getUser().getDrivers() == null
					|| mGetUserResponse.getUser().getDrivers().length == 0) {

				if (mVehicleAdapter != null) {
					mVehicleAdapter.clean();
					mGetUserResponse = null;
					mIsNipAlreadyChecked = true;
					contEcoIndexSpecId = 0;
					operationUICars();
				}

				performGetUser(mAuthToken);
			}

		}

	}

	/**
	 * Helper method to remove a car from the car list.
	 */
	private void removeCar() {

		// The response dialog of an earlier removal holds that removal's text and success.
		removeDialog(DIALOG_RESPONSE_MESSAGE);
		final Bundle args = new Bundle();
		args.putString("title",
				getString(R.string.ecodrive_title_dialog_remove_car));
		args.putString("message",
				getString(R.string.ecodrive_dialog_remove_car_success));

		// The server call needs a vehicle with a non-blank id and a non-blank token. Without them,
		// the success dialog is shown directly and no request is sent.
		if (mVehicleOperation != null
				&& !mVehicleOperation.getVehicleId().trim().equals("")
				&& mAuthToken != null && !mAuthToken.trim().equals("")) {

			showProgress(R.string.ecodrive_remove_car);

			final RemoveDriver driverRemove = new RemoveDriver();
			driverRemove.setAuthToken(mAuthToken);
			driverRemove.setVehicleId(mVehicleOperation.getVehicleId());
			driverRemove.setListener(new NetworkServiceListener<Void>() {

				@Override
				public void requestPerformed(final Void result) {

					mHandler.post(new Runnable() {

						@Override
						public void run() {

							// On success the list is reset and hidden, and closing the success
							// dialog reloads the user.
							hideProgress();
							if (mVehicleAdapter != null) {
								mVehicleAdapter.clean();
								mGetUserResponse = null;
								mIsNipAlreadyChecked = true;
								contEcoIndexSpecId = 0;
								operationUICars();
							}
							args.putBoolean("success", true);
							showDialog(DIALOG_RESPONSE_MESSAGE, args);
						}
					});

				}

				@Override
				public void requestFault(final Fault f) {

					hideProgress();
					mHandler.post(new Runnable() {

						@Override
						public void run() {

							// Bad-request, authentication and authorisation faults go to dialog
							// 100 with their own text. Any other fault shows the response dialog
							// with the server error and success false, so closing it does not
							// reload.
							if (f.getFault().equals("BadRequestFault")) {

								args.putString("ecodrive.dialog.message",
										getString(R.string.ecodrive_remove_driver_bad_request_fault));
								showDialog(100, args);
							} else if (f.getFault().equals("AuthenticationFault")) {

								args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_token_authentication_fault));
								showDialog(100, args);

							} else if (f.getFault().equals("AuthorisationFault")) {

								args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_authorisation_fault));
								showDialog(100, args);

							} else {
								args.putString("message", getString(R.string.ecodrive_alert_server_error));
								args.putBoolean("success", false);
								showDialog(DIALOG_RESPONSE_MESSAGE, args);
							}

						}

					});

				}

				@Override
				public void requestFailed(int taskState) {

					hideProgress();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							args.putString("message", getString(R.string.ecodrive_alert_server_error));
							args.putBoolean("success", false);
							showDialog(DIALOG_RESPONSE_MESSAGE, args);
						}
					});

				}

				@Override
				public void requestFailed(Throwable t) {

					hideProgress();
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							args.putString("message", getString(R.string.ecodrive_alert_server_error));
							args.putBoolean("success", false);
							showDialog(DIALOG_RESPONSE_MESSAGE, args);
						}
					});

				}
			});

			NetworkService.getInstance().executeRequest(driverRemove);

		} else {
			args.putBoolean("success", true);
			showDialog(DIALOG_RESPONSE_MESSAGE, args);
		}

	}

	private void saveLastVersionRegistry() {

		// Nothing is stored if no version response was received. commit writes synchronously and
		// returns only after the write.
		if (lastVersionNumberRequest != null) {

			SharedPreferences runtimePreference = getSharedPreferences(
					"RuntimePreference", MODE_PRIVATE);
			final SharedPreferences.Editor edit = runtimePreference.edit();
			edit.putInt("get_last_version_number_registry",
					lastVersionNumberRequest.getVersion());
			edit.commit();
		}
	}

	/**
	 * Helper method to set-up the state of the arrows depending on where we are
	 * into the gallery.
	 */
	private void setUpArrows() {

		// The arrows depend on mIntIterator and the car count. With 3 cars, position 0 shows only
		// forward, 2 shows only back, and 1 shows both; with 0 or 1 car both are hidden.
		if (mVehicleAdapter.getCount() == 0 || mVehicleAdapter.getCount() == 1) {
			mImageViewBack.setClickable(false);
			mImageViewBack.setVisibility(View.INVISIBLE);
			mImageViewForward.setClickable(false);
			mImageViewForward.setVisibility(View.INVISIBLE);
		} else {

			if (mIntIterator == 0 && mVehicleAdapter.getCount() > 0) {
				mImageViewBack.setClickable(false);
				mImageViewBack.setVisibility(View.INVISIBLE);
				mImageViewForward.setClickable(true);
				mImageViewForward.setVisibility(View.VISIBLE);
			} else if (mIntIterator == mVehicleAdapter.getCount() - 1) {
				mImageViewForward.setClickable(false);
				mImageViewForward.setVisibility(View.INVISIBLE);
				mImageViewBack.setClickable(true);
				mImageViewBack.setVisibility(View.VISIBLE);
			} else {
				mImageViewBack.setClickable(true);
				mImageViewBack.setVisibility(View.VISIBLE);
				mImageViewForward.setClickable(true);
				mImageViewForward.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Build the remaining part of the UI.
	 */
	private void setupLayout() {

		Utils.d("setupLayout START");

		setContentView(R.layout.ecodrive_cars);
		
		// In super-app mode the back views, which are superclass fields, hand control back through
		// ecoDriveObj's delegate, and the logo strip is recoloured.
		if (Constants.LAUNCH_SUPER_APP) {
			backRelative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ecoDriveObj.getDelegate().ecoDriveDidFinish(
							CarActivityNewRegistry.this);

				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ecoDriveObj.getDelegate().ecoDriveDidFinish(
							CarActivityNewRegistry.this);

				}
			});

			final LinearLayout ll = (LinearLayout) findViewById(R.id.logo);
			ll.setBackgroundColor(getResources().getColor(R.color.ecodrive_new_graphics_blue));
		}

		mImageViewLogo = (ImageView) findViewById(R.id.logo_image);
		mTextViewTitle = (TextView) findViewById(R.id.your_car);
		mButtonAddCar = (Button) findViewById(R.id.add_car);
		mButtonAddCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				final Intent addIntent;

				// Super-app mode goes straight to AddCarActivityNewRegistry, standalone mode to
				// SelectBrandActivity. Both receive the cached models, colours and the user's
				// market code, so the user must already be loaded.
				if (Constants.LAUNCH_SUPER_APP) {
					addIntent = new Intent(CarActivityNewRegistry.this,
							AddCarActivityNewRegistry.class);
				} else {
					addIntent = new Intent(CarActivityNewRegistry.this,
							SelectBrandActivity.class);
				}
				addIntent.putExtra("ecodrive.extra.auth.token", mAuthToken);
				addIntent.putExtra("ecodrive.extra.car.model",
						mGetAllModelsResponse);
				addIntent.putExtra("ecodrive.extra.car.colour",
						mGetAllColoursResponse);
				addIntent.putExtra(
						"ecodrive.extra.market_code",
						mGetUserResponse.getUser().getMarket().getMarketCode());
				startActivityForResult(addIntent, REQUEST_CODE_ADDCAR);
			}
		});

		mButtonRemoveCar = (Button) findViewById(R.id.remove_car);
		mButtonRemoveCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Opens DIALOG_DELETE_CAR, whose positive button removes the selected car.
				showDialog(DIALOG_DELETE_CAR, null);
			}
		});

		mGalleryCar = (Gallery) findViewById(R.id.gallery_car);
		mGalleryCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> arg0,
					final View arg1, final int position, final long arg3) {

				// Clicks do nothing until a user with at least one driver is loaded; the driver is
				// taken from the clicked position.
				if (mGetUserResponse != null
						&& mGetUserResponse.getUser().getDrivers().length > 0) {

					try {
						// The same position rule applies here. Any exception while opening the car
						// hides the progress and, in super-app mode, hands control back through the
						// delegate.
						performSelectedCar(
								mGetUserResponse.getUser().getDrivers()[position],
								position, (MergedVehicle) mGalleryCar.getAdapter()
										.getItem(
												mGalleryCar.getSelectedItemPosition()));
					} catch (Exception e) {
						Utils.hardLong("FIX CRASH: " + e.getMessage());
						hideProgress();
						if (ecoDriveObj != null) {
							ecoDriveObj.getDelegate().ecoDriveDidFinish(
									CarActivityNewRegistry.this);
						}
					}

				}
			}
		});

		mGalleryCar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1,
					int arg2, long arg3) {
				// Keeps mIntIterator in step with swipes so the arrows match the selection.
				mIntIterator = mGalleryCar.getSelectedItemPosition();
				setUpArrows();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// associate the adapter with the gallery
		mGalleryCar.setAdapter(mVehicleAdapter);

		mImageViewForward = (ImageView) findViewById(R.id.arrow_right);
		mImageViewForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Moves forward one step unless already on the last car: with 3 cars, position 1
				// goes to 2, and position 2 stays.
				mIntIterator = mGalleryCar.getSelectedItemPosition();
				if (mIntIterator >= 0
						&& mIntIterator < mVehicleAdapter.getCount() - 1) {
					mGalleryCar.setSelection(++mIntIterator);
				}
				setUpArrows();
			}
		});

		mImageViewBack = (ImageView) findViewById(R.id.arrow_left);
		mImageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Moves back one step unless on the first car; a position of -1, meaning nothing
				// is selected, is left as it is.
				mIntIterator = mGalleryCar.getSelectedItemPosition();
				if (mIntIterator >= 1
						&& mIntIterator < mVehicleAdapter.getCount()) {
					mGalleryCar.setSelection(--mIntIterator);
				}
				setUpArrows();
			}
		});

		if (!Constants.LAUNCH_SUPER_APP) {

			// The on-screen menu always appears on API 11 to 13, and on API 14 or later only when
			// the device has no hardware menu key. For example, API 12 shows it, and API 19 with a
			// menu key does not. Below API 11 only the options menu is offered.
			int currentapiVersion = Build.VERSION.SDK_INT;
			// soft menu when the device has no hardware menu key
			if (currentapiVersion > 10 && (currentapiVersion < 14
					|| !ViewConfiguration.get(this).hasPermanentMenuKey())) {

				Log.d(TAG, "No menu key");

				final RelativeLayout softMenuRelative = (RelativeLayout) findViewById(R.id.soft_menu);
				final Button menuBtn = (Button) findViewById(R.id.menu_btn);
				menuBtn.setVisibility(View.VISIBLE);
				menuBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (softMenuRelative.getVisibility() == View.VISIBLE) {
							softMenuRelative.setVisibility(View.GONE);
						} else {
							softMenuRelative.setVisibility(View.VISIBLE);
						}
					}
				});

				Button refreshBtn = (Button) findViewById(R.id.refresh);
				refreshBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Same as the Update menu item: opening the gate lets the reload get past
						// elaborePerformUserResponse.
						mIsNipAlreadyChecked = true;
						if (mAuthToken != null) {
							performGetUser(mAuthToken);
						}
					}
				});

				final Button settingBtn = (Button) findViewById(R.id.settings);
				settingBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final Intent intentConfig = new Intent(
								CarActivityNewRegistry.this, Configuration.class);
						intentConfig.putExtra("ecodrive.extra.userid", mUserId);

						if (mGetUserResponse != null
								&& mGetUserResponse.getUser().getDrivers().length > 0) {
							// The selected car's vehicle id is added only when the gallery
							// position is valid.
							final int pos = mGalleryCar
									.getSelectedItemPosition();
							if (pos >= 0 && pos < mGalleryCar.getCount()) {

								intentConfig
										.putExtra(
												"ecodrive.extra.vehicle",
												mGetUserResponse.getUser().getDrivers()[pos]
														.getVehicle()
														.getVehicleId());

							}
						}

						startActivity(intentConfig);

					}
				});

				Button logoutBtn = (Button) findViewById(R.id.logout);
				logoutBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						showDialog(DIALOG_LOGOUT);
					}
				});
			} else {
				Log.d(TAG, "menu key is present");
			}
		}
		Utils.d("setupLayout END");
	}

	private void synchFleetDataRequest(String fleetCode) {

		// Sends the fleet code with empty fleet URLs. Each outcome only goes to Utils.hardLong,
		// and nothing else in this class depends on it.
		SynchFleetDataRequest request = new SynchFleetDataRequest();
		request.setAuthToken(mAuthToken);
		request.setFleetCode(fleetCode);
		request.setFleetUrl("");
		request.setFleetUrlData("");
		request.setListener(new NetworkServiceListener<Void>() {

			@Override
			public void requestPerformed(Void result) {
				Utils.hardLong("FLEET SYNCH DONE");
			}

			@Override
			public void requestFault(Fault f) {
				Utils.hardLong("FLEET SYNCH FAILED " + f.getFault() + " " + f.getAdditionalInfo());
			}

			@Override
			public void requestFailed(Throwable t) {
				Utils.hardLong("FLEET SYNCH FAILED " + t.getMessage());
			}

			@Override
			public void requestFailed(int taskState) {
				Utils.hardLong("FLEET SYNCH FAILED  error state " + taskState);
			}
		});

		NetworkService.getInstance().executeRequest(request);
	}

	/**
	 * If there's cars, some controls became visible and others not.
	 */
	private void thereAreCars() {

		// Hides the logo and shows the gallery, the title and both buttons; setUpArrows sets the
		// arrows separately.
		mImageViewLogo.setVisibility(View.GONE);
		mTextViewTitle.setText(getResources().getString(R.string.ecodrive_car_choose));
		mTextViewTitle.setVisibility(View.VISIBLE);
		mGalleryCar.setVisibility(View.VISIBLE);
		mButtonRemoveCar.setVisibility(View.VISIBLE);
		mButtonAddCar.setVisibility(View.VISIBLE);

	}

	/**
	 * Show the correct controls behavior if there aren't cars.
	 */
	private void thereAreNotCars() {
		// The empty state keeps only the title and the add button.
		mTextViewTitle.setText(getResources().getString(R.string.ecodrive_there_are_no_car));
		mTextViewTitle.setVisibility(View.VISIBLE);
		mButtonRemoveCar.setVisibility(View.GONE);
		mGalleryCar.setVisibility(View.GONE);
		mImageViewBack.setVisibility(View.GONE);
		mImageViewForward.setVisibility(View.GONE);
		mButtonAddCar.setVisibility(View.VISIBLE);

	}

	/**
	 * Opens AddCarActivityNewRegistry flagged as a uconnect car, with the cached models and
	 * colours. A cancel from it finishes this activity, and a RESULT_OK reloads the user.
	 */
	protected void createCar() {
		final Intent addIntent = new Intent(this,
				AddCarActivityNewRegistry.class);
		addIntent.putExtra("ecodrive.extra.auth.token", mAuthToken);
		addIntent.putExtra("ecodrive.extra.uconnect_car", true);
		addIntent.putExtra("ecodrive.extra.car.model", mGetAllModelsResponse);
		addIntent.putExtra("ecodrive.extra.car.colour", mGetAllColoursResponse);
		startActivityForResult(addIntent, REQUEST_CODE_ADDCAR_UCONNECT);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_ECODRIVE:
			// The reset is posted before performGetUser starts, and the user result is posted to
			// the same handler, so the reset runs before the new list is built.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (mVehicleAdapter != null) {
						mVehicleAdapter.clean();
						mGetUserResponse = null;
						mIsNipAlreadyChecked = true;
						contEcoIndexSpecId = 0;
						operationUICars();
					}
				}
			});

			performGetUser(mAuthToken);

			super.onActivityResult(requestCode, resultCode, data);
			break;

		case REQUEST_CODE_SELECTEDCAR_UCONNECT:
			// Super-app mode: coming back from the driving screen ends this activity too.
			finish();
			super.onActivityResult(requestCode, resultCode, data);
			break;

		case REQUEST_CODE_ADDCAR:
		case REQUEST_CODE_ADDCAR_UCONNECT:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// RESULT_OK: unlike the ECODRIVE case, mGetUserResponse is kept here.
				// performGetUser replaces it when the new user arrives with a completed profile.
				mAddCarActivityLaunched = true;
				handler.post(new Runnable() {

					@Override
					public void run() {

						if (mVehicleAdapter != null) {

							mVehicleAdapter.clean();
							mIsNipAlreadyChecked = true;
							contEcoIndexSpecId = 0;
							operationUICars();
						}
					}
				});
				performGetUser(mAuthToken);
				break;
			case Activity.RESULT_CANCELED:
				// A cancel ends this activity only for the uconnect add started by createCar.
				if (requestCode == REQUEST_CODE_ADDCAR_UCONNECT) {
					finish();
				}
				break;

			}

			super.onActivityResult(requestCode, resultCode, data);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		// Super-app mode takes the token and user id from the session's ECO_DRIVE_OBJ and finishes
		// when that object is missing. Standalone mode reads the intent and starts
		// BluetoothService unless the per-user localization_ flag is false; a missing flag counts
		// as true.
		if (Constants.LAUNCH_SUPER_APP) {
			Utils.setContext(getApplicationContext());

			Utils.checkUnzipFileBackup(this);

			final SessionBean bsb = SessionBean.getInstance();
			session = bsb.getSession();

			// Clears the marker that performGetVehicleForNip sets before opening EcoDrive.
			session.put("NO_JOURNEY_FOR_VEHICLE", null);

			ecoDriveObj = (EcoDriveObjBean) session
					.get("ECO_DRIVE_OBJ");

			if (ecoDriveObj != null) {
				mAuthToken = ecoDriveObj.getEcoDriveToken();
				mUserId = ecoDriveObj.getUserId();

			} else {
				// finish only schedules the close; the rest of onCreate still runs.
				finish();
			}
		} else {
			getExtraIntentData();
			SharedPreferences privateShared = getSharedPreferences(
					"RuntimePreference", MODE_PRIVATE);
			if (privateShared.getBoolean(
					"localization_" + mUserId,
					true)) {
				startService(new Intent(this, BluetoothService.class));
			}
		}

		// In super-app mode mFleetCode stays null, so a sync happens only for standalone launches
		// that carry a fleet extra.
		if (mFleetCode != null) {
			synchFleetDataRequest(mFleetCode);
		}

		mVehicleAdapter = new VehicleAdapter(this);
		mNipNotAssociatedList = new ArrayList<String>();
		// The gate starts open so the first load gets past elaborePerformUserResponse.
		mIsNipAlreadyChecked = true;

		// A saved state that cannot be read closes the activity, though setupLayout still runs
		// afterwards.
		try {
			getState(savedInstanceState);
		} catch (Exception e) {
			finish();
		}

		setupLayout();

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {

		case DIALOG_DELETE_CAR:
			dialog = createDeleteCarDialog();
			break;

		case DIALOG_NO_CARS:
			dialog = createNoCarFoundDialog();
			break;

		case DIALOG_LOGOUT:
			dialog = createLogoutDialog();
			break;

		case DIALOG_NEW_DRIVER_ADDED:
			dialog = createNewDriverAddedDialog();
			break;

		case DIALOG_ADD_DRIVER:
			// args must be non-null and carry the vehicle and name. onPrepareDialog refreshes them
			// on later shows, because the dialog built for this id is reused. Yes adds the driver
			// and shows progress; No skips to the next queued NIP.
			Vehicle vehicle = (Vehicle) args.getSerializable(BUNDLE_VEHICLE);
			String name = args.getString(BUNDLE_NAME);
			AlertDialog addDriverDialog = new AddDriverDialog(this, vehicle, name);
			addDriverDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.ecodrive_yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							AddDriverDialog d = (AddDriverDialog) dialog;
							addDriverRequest(d.getVehicle());
							dialog.dismiss();
							showProgress(null);

						}
					});
			addDriverDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					getString(R.string.ecodrive_no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							pickFirstNipNotAssociateToUser();

						}
					});
			addDriverDialog.setCancelable(false);
			addDriverDialog.setCanceledOnTouchOutside(false);
			dialog = addDriverDialog;
			break;

		case DIALOG_RESPONSE_MESSAGE:

			// Title, message and success are read from args only when the dialog is built;
			// removeCar removes the previous one, so each removal builds its own.
			return createResponseMessageDialog(args.getString("title"),
					args.getString("message"),
					args.getBoolean("success"));

		default:
			dialog = super.onCreateDialog(id, args);
			break;

		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Only standalone mode gets the Update, Settings and Logout items.
		if (!Constants.LAUNCH_SUPER_APP) {
			MenuItem item;
			item = menu.add(Menu.NONE, MENU_UPDATE, Menu.NONE,
					getString(R.string.ecodrive_update));
			item.setIcon(R.drawable.ecodrive_ic_menu_refresh);

			item = menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE,
					getString(R.string.ecodrive_settings));
			item.setIcon(R.drawable.ecodrive_ic_menu_preferences);
			item.setVisible(true);

			item = menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE,
					getString(R.string.ecodrive_logout));
			item.setIcon(R.drawable.ecodrive_menu_icon_logout);

		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// In super-app mode back closes this screen at once. In standalone mode the first back
		// shows a warning toast and the second logs out as the logout dialog does. For example,
		// back, then the volume key, then back shows the toast twice, because the volume key
		// resets mBackClick to 0.
		if (Constants.LAUNCH_SUPER_APP) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		} else {

			if ((keyCode == KeyEvent.KEYCODE_BACK) && mBackClick < 1) {
				Toast.makeText(getApplicationContext(),
						R.string.ecodrive_back_alert, Toast.LENGTH_LONG)
						.show();
				mBackClick++;
				return true;
			} else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				mBackClick = 0;
				stopService(new Intent(this, LocationService.class));
				CipherDBHandler.getInstance().deleteUser();
				RuntimePreferenceUtils.clearRememberMe(this);
				facebookLogout();

				startActivity(new Intent(this, Login.class));
				finish();
				return true;
			}
		}
		mBackClick = 0;
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (!Constants.LAUNCH_SUPER_APP) {
			switch (item.getItemId()) {
			case MENU_LOGOUT:
				showDialog(DIALOG_LOGOUT);
				break;
			case MENU_SETTINGS:
				Intent intentConfig = new Intent(this, Configuration.class);
				intentConfig.putExtra("ecodrive.extra.userid", mUserId);
				if (mGetUserResponse != null
						&& mGetUserResponse.getUser().getDrivers().length > 0) {
					final int pos = mGalleryCar.getSelectedItemPosition();
					if (pos >= 0 && pos < mGalleryCar.getCount()) {
						intentConfig.putExtra("ecodrive.extra.vehicle",
								mGetUserResponse.getUser().getDrivers()[pos]
										.getVehicle().getVehicleId());
					}
				}

				startActivity(intentConfig);
				break;
			case MENU_UPDATE:
				// Opening the gate lets the reload run past elaborePerformUserResponse.
				mIsNipAlreadyChecked = true;
				if (mAuthToken != null) {
					performGetUser(mAuthToken);
				}
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == DIALOG_ADD_DRIVER) {
			// Managed dialogs are built once per id and then reused, so this show's vehicle and
			// name are set here.
			AddDriverDialog d = (AddDriverDialog) dialog;
			Vehicle v = (Vehicle) args.getSerializable(BUNDLE_VEHICLE);
			String name = args.getString(BUNDLE_NAME);
			d.setVehicle(v);
			d.setVehicleName(name);
		}
		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Restoring the models lets getAllModels skip its request after recreation; this runs
		// before onResume.
		mGetAllModelsResponse = (GetAllModelsResponse) savedInstanceState
				.getSerializable("ecodrive.extra.car.model");

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {

		// On the first resume, or after a reset cleared the user, the user is fetched; otherwise
		// the chain continues only if the gate is open.
		if (mGetUserResponse == null) {
			performGetUser(mAuthToken);
		} else {

			elaborePerformUserResponse();

		}

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mGetUserResponse != null) {
			outState.putSerializable(USER, mGetUserResponse);
		} else {
			outState.putSerializable(USER, null);
		}

		// save the objects
		outState.putSerializable("ecodrive.extra.car.model", mGetAllModelsResponse);

		// getState restores this progress state; a null message id is stored as -1.
		outState.putBoolean("progress.shown", progressShown);
		if (idProgressBarMessage == null) {
			outState.putInt("progress.message", -1);
		} else {
			outState.putInt("progress.message", idProgressBarMessage);
		}

		// this is to save the information about the gallery
		outState.putInt(CarActivityNewRegistry.GALLERY_INDEX_SELECTED,
				this.mGalleryCar.getSelectedItemPosition());
		Log.i("TAG", "onSaveInstance completed  on CarActivityNewRegistry");
	}

	/**
	 * Turns one driver's vehicle into a MergedVehicle and adds it to the adapter, fetching its
	 * image first when it is not cached. Only the first registry vehicle in the response is used.
	 * An empty response adds the driver's own vehicle data alone.
	 */
	private class GetVehicleBySpecIdListener extends
			NetworkServiceListener<GetVehicleBySpecIdResponse> {

		/**
		 * The colour name used to find the image's colour id, and the user's vehicle to merge with
		 * the registry data.
		 */
		private String color;
		private Vehicle modelVehicle;

		public GetVehicleBySpecIdListener(String color, Vehicle model) {
			super();
			this.color = color;
			modelVehicle = model;
		}

		@Override
		public void requestFailed(int taskState) {

			// An int failure, a Throwable failure or a fault stops the walk through drivers:
			// computationCar is not called again and the error dialog is shown.
			Utils.d("GETVEHICLEBYSPECID FAILED with status "
					+ taskState);
			handler.post(new Runnable() {

				@Override
				public void run() {
					hideProgress();
					Bundle b = new Bundle();
					b.putString("ecodrive.dialog.message",
							getString(R.string.ecodrive_alert_server_error));

					showDialog(200, b);
				}
			});

		}

		@Override
		public void requestFault(final Fault f) {

			Utils.d("GETVEHICLEBYSPECID FAULT: " + f.getFault());
			final String fault = f.getFault();
			handler.post(new Runnable() {

				@Override
				public void run() {
					hideProgress();
					Bundle b = new Bundle();

					if (fault.equals("AuthenticationFault")) {

						b.putString("ecodrive.dialog.message",
								getString(R.string.ecodrive_token_authentication_fault));

					} else if (fault.equals("AuthorisationFault")) {

						b.putString("ecodrive.dialog.message",
								getString(R.string.ecodrive_authorisation_fault));

					} else {

						b.putString("ecodrive.dialog.message",
								getString(R.string.ecodrive_alert_server_error));

					}

					showDialog(200, b);

				}
			});

		}

		@Override
		public void requestPerformed(final GetVehicleBySpecIdResponse result) {

			Utils.d("GETVEHICLEBYSPECID OK");

			if (result != null) {
				com.selledor.ecodrive.model.registry.Vehicle[] vehicleReceivedArray = result
						.getVehicle();
				if (vehicleReceivedArray.length > 0) {
					com.selledor.ecodrive.model.registry.Vehicle vehicleReceived = vehicleReceivedArray[0];

					final MergedVehicle mergedVehicle = new MergedVehicle(
							vehicleReceived, modelVehicle);

					String modelIdReceived = vehicleReceivedArray[0]
							.getModelId();
					// In super-app mode, the merged vehicle whose registry model id equals the
					// session's model code is remembered for findPositionForCar. If several match,
					// the last one processed wins.
					if (Constants.LAUNCH_SUPER_APP) {

						Utils.shortLong("getModelCode ID: " + ecoDriveObj.getModelCode());

						if (TextUtils.equals(ecoDriveObj.getModelCode(), modelIdReceived)) {
							Utils.shortLong("MODEL ID: " + modelIdReceived);

							mergedVehicleSuperApp = mergedVehicle;
						}

					}

					// Colour id 8 is used unless colours are loaded, in which case
					// Utils.getColorID maps the colour name to an id.
					String cId = "8";
					if (mGetAllColoursResponse != null) {
						Utils.d("COLOR DATA AVAILABLE");
						cId = Utils.getColorID(
								mGetAllColoursResponse.getColours(), color);
					}

					Utils.hardLong("color: " + color);

					boolean imageSaved = Utils.imageSaved(getBaseContext(),
							modelIdReceived, cId);

					// A missing image is fetched first, and SaveImageListener then adds the entry
					// and advances. A cached image lets the entry be added and the walk advance
					// right away.
					if (imageSaved == false) {

						SaveImageListener saveImage = new SaveImageListener(
								modelIdReceived, cId, mergedVehicle);

						NetworkService.getInstance().getVehicleImage(
								mAuthToken, modelIdReceived, cId, saveImage);
					} else {

						handler.post(new Runnable() {

							@Override
							public void run() {

								mVehicleAdapter.addModel(mergedVehicle);

							}
						});

						computationCar();
					}

				} else {

					Utils.d("GETVEHICLEBYSPECID : vehicle = 0");
					// The driver still gets an entry, built from its own data alone, so gallery
					// positions keep matching driver indices.
					handler.post(new Runnable() {

						@Override
						public void run() {
							mVehicleAdapter.addModel(new MergedVehicle(null, modelVehicle));
						}
					});
					computationCar();
				}
			}
		}

		@Override
		public void requestFailed(Throwable t) {

			Utils.d("GETVEHICLEBYSPECID FAILED: " + t.getMessage());
			// A Throwable failure also stops the walk; the progress is hidden here before the
			// dialog is posted.
			hideProgress();
			final Bundle b = new Bundle();
			b.putString("ecodrive.dialog.message",
					getString(R.string.ecodrive_alert_server_error));

			handler.post(new Runnable() {

				@Override
				public void run() {

					showDialog(200, b);

				}

			});

		}

	}

	/**
	 * Handles the spec lookup that getVehicleFromNip starts for a NIP found on storage. Each
	 * failure and fault hides the progress and shows dialog 200, with the message chosen by fault
	 * name as elsewhere.
	 */
	private class NipVehicleBySpecIdListener extends
			NetworkServiceListener<GetVehicleBySpecIdResponse> {

		private String color;

		public NipVehicleBySpecIdListener(String color) {
			super();
			this.color = color;
		}

		@Override
		public void requestFailed(int taskState) {

			Utils.d("GETVEHICLEBYSPECID FAILED");
			hideProgress();
			Bundle b = new Bundle();
			b.putString("ecodrive.dialog.message",
					getString(R.string.ecodrive_alert_server_error));

			handler.post(new Runnable() {

				@Override
				public void run() {
					showDialog(200, b);
				}
			});

		}

		@Override
		public void requestFault(final Fault f) {

			Utils.d("GETVEHICLEBYSPECID FAULT: " + f.getFault());
			hideProgress();
			Bundle b = new Bundle();

			if (f.getFault().equals("AuthenticationFault")) {

				b.putString("ecodrive.dialog.message",
						getString(R.string.ecodrive_token_authentication_fault));

			} else if (f.getFault().equals("AuthorisationFault")) {

				b.putString("ecodrive.dialog.message",
						getString(R.string.ecodrive_authorisation_fault));

			} else {

				b.putString("ecodrive.dialog.message",
						getString(R.string.ecodrive_alert_server_error));

			}

			handler.post(new Runnable() {

				@Override
				public void run() {
					showDialog(200, b);
				}
			});

		}

		@Override
		public void requestPerformed(final GetVehicleBySpecIdResponse result) {

			Utils.d("GETVEHICLEBYSPECID OK");
			handler.post(new Runnable() {

				@Override
				public void run() {
					hideProgress();
					Bundle b = new Bundle();
					b.putSerializable(BUNDLE_VEHICLE, mTempVehicle);
					b.putString(BUNDLE_NAME, result
							.getVehicle()[0].getModelCommercialName());
				}
			});
		}

		@Override
		public void requestFailed(Throwable t) {

			Utils.d("GETVEHICLEBYSPECID FAILED");
			hideProgress();
			Bundle b = new Bundle();
			b.putString("ecodrive.dialog.message",
					getString(R.string.ecodrive_alert_server_error));

			handler.post(new Runnable() {

				@Override
				public void run() {
					showDialog(200, b);
				}
			});

		}

	}

	/**
	 * After a download, saves the image, adds the vehicle to the adapter and advances
	 * computationCar. A failure is logged and then does the same without saving an image.
	 */
	private class SaveImageListener extends NetworkServiceListener<GetVehicleImageResponse> {

		/**
		 * Where the image is stored, and the entry to add once the download is settled.
		 */
		private String modelId;
		private String colorId;
		private MergedVehicle mergedVehicle;

		SaveImageListener(String modelId, String colorId, MergedVehicle mergedVehicle) {
			super();
			this.modelId = modelId;
			this.colorId = colorId;
			this.mergedVehicle=mergedVehicle;
		}

		@Override
		public void requestFailed(int taskState) {
			Utils.d("GETIMAGE  SaveImageListener save image status "
					+ taskState);
			requestPerformed(null);
		}

		@Override
		public void requestFault(Fault f) {
			Utils.d("GETIMAGE  SaveImageListener save image f"
					+ f.getAdditionalInfo() + " " + f.getFault());
			requestPerformed(null);
		}

		@Override
		public void requestFailed(Throwable t) {
			Utils.d("GETIMAGE  SaveImageListener save image t "
					+ t.getMessage());
			requestPerformed(null);
		}

		@Override
		public void requestPerformed(final GetVehicleImageResponse result) {
			if (result != null) {
				// The image is saved on the callback's thread and only the adapter update is
				// posted; computationCar is then called directly to request the next driver.
				Utils.saveImage(getBaseContext(), modelId, colorId,
						result.getVehicleImage());
			}

			handler.post(new Runnable() {

				@Override
				public void run() {
					mVehicleAdapter.addModel(mergedVehicle);
				}
			});

			computationCar();

		}
	}

	protected void performGetVehicleForNip(final String token, final String nip) {

		// Super-app lookup of the session VIN as a NIP, used when gotoVin finds no matching car.
		Log.d(TAG, "Method - performGetVehicleForNip");
		Log.d(TAG, "NIP: " + nip);

		final GetVehicleForNipRequest request = new GetVehicleForNipRequest();
		request.setAuthToken(token);
		request.setNip(nip);
		request.setListener(new NetworkServiceListener<GetVehicleForNipResponse>() {

			@Override
			public void requestPerformed(final GetVehicleForNipResponse result) {
				Utils.d("GET PERFORM VEHICLE FOR NIP PERFORMED");
				manageResponse(result);

			}

			@Override
			public void requestFailed(int taskState) {
				// Every failure and fault falls back to createCar, which opens the add-car screen.
				handler.post(new Runnable() {

					@Override
					public void run() {
						createCar();
					}
				});
			}

			@Override
			public void requestFault(final Fault f) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						createCar();
					}
				});
			}

			@Override
			public void requestFailed(final Throwable t) {

				handler.post(new Runnable() {

					@Override
					public void run() {
						createCar();
					}
				});

			}

			private void manageResponse(GetVehicleForNipResponse result) {

				// A known vehicle marks the session with NO_JOURNEY_FOR_VEHICLE, opens EcoDrive
				// without extras and closes this screen. A missing vehicle also falls back to
				// createCar.
				if (result != null && result.getVehicle() != null) {
					session.put("NO_JOURNEY_FOR_VEHICLE", "NO_JOURNEY_FOR_VEHICLE");
					Intent eco = new Intent(CarActivityNewRegistry.this, EcoDrive.class);
					startActivity(eco);
					finish();
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							createCar();
						}
					});

				}

			}
		});
		NetworkService.getInstance().executeRequest(request);
	}

}
