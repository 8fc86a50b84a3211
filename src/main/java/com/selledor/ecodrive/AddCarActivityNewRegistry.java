/*
 * Guides the user through adding a car to their profile on two flipper pages: a gallery of models
 * for the active brand, then a configuration page whose chassis, fuel, engine and gearbox spinners
 * are filled one level at a time. Each selection calls getVehicle with the ids chosen so far and
 * empty strings for the rest. The first empty id decides which name-to-id map the response fills
 * and which setUp method rebuilds the next spinner; once all four ids are set, the matching
 * Vehicle becomes mVehicleChoice. The submit button turns that vehicle, the chosen colour and, for
 * some professional models, a load value into a CreateVehicleRequest. Network callbacks hand UI
 * work to a Handler, and the back key walks the flipper back and clears the cascade state.
 */
package com.selledor.ecodrive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selledor.ecodrive.adapter.ModelAdapter;
import com.selledor.ecodrive.constants.Constants;
import com.selledor.ecodrive.integration.EcoDriveObjBean;
import com.selledor.ecodrive.model.ConversionDetails;
import com.selledor.ecodrive.model.MarketCode;
import com.selledor.ecodrive.model.registry.Colour;
import com.selledor.ecodrive.model.registry.Model;
import com.selledor.ecodrive.model.registry.Vehicle;
import com.selledor.ecodrive.model.service.journey.GetVehicleImageResponse;
import com.selledor.ecodrive.model.service.registry.GetAllColoursResponse;
import com.selledor.ecodrive.model.service.registry.GetAllModelsResponse;
import com.selledor.ecodrive.model.service.registry.GetAllNoOfDoorsResponse;
import com.selledor.ecodrive.model.service.registry.GetVehiclesRequest;
import com.selledor.ecodrive.model.service.registry.GetVehiclesResponse;
import com.selledor.ecodrive.model.service.user.CreateVehicleRequest;
import com.selledor.ecodrive.model.service.user.CreateVehicleResponse;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.ui.custom.component.EcoDriveViewFlipper;
import com.selledor.ecodrive.util.Log;
import com.selledor.ecodrive.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AddCarActivityNewRegistry extends EcoActivity {

	/**
	 * Dialog id for the success dialog, which onCreateDialog builds through createAddedCarDialog.
	 */
	private final int DIALOG_CAR_ADDED = 1;

	/** token di autenticazione */
	private String mAuthToken;

	/** flag per la modalità wizard Uconnect */
	private boolean mUConnectCarWizard;

	/** Lista di tutti i modelli */
	private GetAllModelsResponse mGetAllModelResponse;

	/**
	 * Latest response of getVehicle, replaced on every successful lookup.
	 */
	private GetVehiclesResponse getVehicleResponse;

	/** lista di tutti i numeri di porte disponibili per un modello */
	private GetAllNoOfDoorsResponse getAllNoOfDoors;

	/**
	 * Colours passed in the intent; the colour spinner lists their commercial names, and
	 * createVehicleFromCarConfiguration reads the name at the chosen index.
	 */
	private GetAllColoursResponse mGetAllColoursResponse;

	/** adapter dei modelli mostrati nella gallery */
	private ModelAdapter adapter;

	/**
	 * Flips between the model gallery and the configuration page using the slide animations built
	 * below.
	 */
	private EcoDriveViewFlipper mEcoDriveViewFlipper;

	/**
	 * Shows the models of the active brand, not only Fiat; the arrows and the brand buttons change
	 * its adapter and selection.
	 */
	private Gallery mGalleryFiat;

	private int mGalleryIndexCarChoice;

	private ImageView mImageViewForward;

	private ImageView mImageViewBack;

	private TextView mTextViewCarLabel;

	private TextView mTextViewCarTitle;

	private ImageView mImageViewCar;

	private Button mButtonFiatNoProfessional;

	private Button mButtonFiatProfessional;

	private Spinner mSpinnerTransmission;

	private Spinner mSpinnerFuel;

	private Spinner mSpinnerMotor;

	/** Spinner for color */
	private Spinner mSpinnerColor;
	/**
	 * Entries of the colour spinner: an optional "-" placeholder followed by each colour's
	 * commercial name.
	 */
	private ArrayList<String> color_2;

	/** Spinner for chassis */
	private Spinner mSpinnerChassis;

	private TextView mTextViewScocca;

	/** Handler per aggiornare la UI dalle risposte dei servizi */
	private Handler mHandler;


	/** Bottone per aggiungere la vettura al profilo dell'utente loggato */
	private Button mButtonAddCar;

	/** Oggetto utilizzato per lo swipe da sinistra verso destra */
	private TranslateAnimation mTranslateAnimationInFromRight;

	/** Oggetto utilizzato per lo swipe da destra verso sinistra */
	private TranslateAnimation mTranslateAnimationOutToLeft;

	/** slide corrente di ecoDriveViewFlipper */
	private int mViewSlide = 0;

	/** Modello selezionato dall'utente */
	private Model mCarChoice;

	/** numero di vetture Fiat non professional */
	private int mFiatCarNoProfessionalSize;

	/** numero di veture Fiat professional */
	private int mFiatCarProfessionalSize;

	/** numero di vetture Jeep */
	private int mJeepCarSize;

	/** numero di modelli Jeep */
	private int mJeepSize;

	/** numero di vetture Lancia */
	private int mLanciaCarSize;

	/** numero di modelli Lancia */
	private int mLanciaSize;

	/** indice relativo alla selezione della vettura Fiat non professionale */
	private int mIndexCarNoProfessionalFiat;

	/** indice relativo alla selezione della vettura Fiat professionale */
	private int mIndexCarFiatProfessional;

	/** indice relativo alla selezione della vettura Jeep */
	private int mIndexCarJeep;

	/** indice relativo alla selezione della vettura Lancia */
	private int mIndexCarLancia;


	/** Carrozzeria scelta */
	private String mChassisChoice;

	/** Lista delle carrozzerie relative a una vettura */
	private List<String> mChassisItemsList;

	/** Mappa dove ogni elemento è una coppia Chiave, Valore tale che:
	 * Chiave è il nome commerciale della carrozzeria
	 * Valore è l'id della carrozzeria
	 */
	private HashMap<String, String> mChassisMap;

	/** Layout dello Start and Stop ({@link R.id.start_stop_layout}) */
	private LinearLayout mLayoutStartAndStop;

	/**
	 * Etichetta del carico ({@link R.id.load})
	 */
	private TextView mTextViewLoad;

	/**
	 * Spinner del carico ({@link R.id.spinner_load})
	 */
	private Spinner mSpinnerLoad;
	/**
	 * Text of the selected load item, such as "75%", read at submit time and parsed in
	 * addVehicleRequest.
	 */
	private String loadValue;

	private EditText mEditTextLoad;

	/**
	 * utilizzata con il layout {@link R.id.edit_plate}
	 */
	private EditText mEditTextPlate;

	/**
	 * Order matters here: getExtra must run first because the model counts below read
	 * mGetAllModelResponse. setContentView must precede findUIComponent, loadCars and
	 * loadConfiguration, which look up and wire views. When the intent carries no model list, the
	 * counts stay 0, and setUpArrows then hides both arrows. mHandler is created on the thread
	 * running onCreate, so runnables posted to it from network callbacks run there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtra();
		mHandler = new Handler();
		if (mGetAllModelResponse != null) {
			/** numero di vetture Fiat non professional */
			mFiatCarNoProfessionalSize = mGetAllModelResponse.getRetailModels().size();
			/** numero di vetture Fiat professional */
			mFiatCarProfessionalSize = mGetAllModelResponse.getProfessionalModels().size();
			/** numero di vetture Jeep */
			mJeepCarSize = mGetAllModelResponse.getAllJeepModels().size();
			/** numero di vetture Lancia */
			mLanciaCarSize = mGetAllModelResponse.getAllLanciaModels().size();

			/** numero di modelli Jeep */
			mJeepSize = mGetAllModelResponse.getJeepModels() != null ? mGetAllModelResponse.getJeepModels().size() : 0;
			/** numero di modelli Lancia */
			mLanciaSize = mGetAllModelResponse.getLanciaModels() != null ? mGetAllModelResponse.getLanciaModels().size() : 0;
		}

		setContentView(R.layout.ecodrive_add_car_main);

		// In super app mode both back controls hand control to the delegate of the session's
		// EcoDriveObjBean instead of finishing, and the two header layouts are recoloured.
		if (Constants.LAUNCH_SUPER_APP) {
			ecoDriveObj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
			backRelative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ecoDriveObj.getDelegate()
							.ecoDriveDidFinish(AddCarActivityNewRegistry.this);
				}
			});
			backButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ecoDriveObj.getDelegate()
							.ecoDriveDidFinish(AddCarActivityNewRegistry.this);
				}
			});
			LinearLayout titolo = (LinearLayout) findViewById(R.id.logo1);
			Log.d(getPackageName(), "logo1" + titolo);
			titolo.setBackgroundColor(getResources().getColor(R.color.ecodrive_new_graphics_blue));
			LinearLayout titolo2 = (LinearLayout) findViewById(R.id.logo2);
			titolo2.setBackgroundColor(getResources().getColor(R.color.ecodrive_new_graphics_blue));
		}
		findUIComponent();
		loadCars();
		loadConfiguration();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * Only DIALOG_CAR_ADDED is built here; every other id, including 100 and 200 used with a
	 * message bundle, goes to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		switch (id) {
			case DIALOG_CAR_ADDED:
				return createAddedCarDialog();
		}
		return super.onCreateDialog(id, bundle);
	}

	/**
	 * Stores the model list under the same key that getExtra reads from the intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("ecodrive.extra.car.model", mGetAllModelResponse);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Back key handling has four outcomes. On the configuration page in the UConnect wizard, the
	 * activity cancels. Otherwise, past the first page and with no flip running, the flipper
	 * slides back one page and the key is consumed; reaching page 0 also drops every chosen id,
	 * disables the dependent spinners and empties their lists and maps, so the next model starts a
	 * fresh cascade. A back press during a flip opens CarActivityNewRegistry. On page 0 the press
	 * falls through to the cancel below.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEcoDriveViewFlipper.getDisplayedChild() == 1 && mUConnectCarWizard) {
				setResult(RESULT_CANCELED);
				finish();
				return super.onKeyDown(keyCode, event);
			} else if (mViewSlide > 0) {
				if (!mEcoDriveViewFlipper.isFlipping()) {
					mEcoDriveViewFlipper.setInAnimation(inFromLeftAnimation());
					mEcoDriveViewFlipper.setOutAnimation(outToRightAnimation());
					mEcoDriveViewFlipper.showPrevious();
					mViewSlide--;

					if (mViewSlide == 0) {
						mChassisChoice = null;
						mFuelChoice = null;
						mMotorChoice = null;
						mTransmissionChoice = null;
						mVehicleChoice = null;

						mSpinnerChassis.setEnabled(false);
						mSpinnerFuel.setEnabled(false);
						mSpinnerMotor.setEnabled(false);
						mSpinnerTransmission.setEnabled(false);

						// Each list is cleared only when it is non-empty, and its adapter, created
						// together with the list by the setUp method, is notified so the spinner
						// stops showing stale entries.
						if (mChassisItemsList != null && !mChassisItemsList.isEmpty()) {
							mChassisItemsList.clear();
							mArrayAdapterChassis.notifyDataSetChanged();
						}
						if (mChassisMap != null) {
							mChassisMap.clear();
						}

						if (mFuelItemsList != null && !mFuelItemsList.isEmpty()) {
							mFuelItemsList.clear();
							mArrayAdapterFuel.notifyDataSetChanged();
						}
						if (mFuelMap != null) {
							mFuelMap.clear();
						}

						if (mMotorsItemsList != null && !mMotorsItemsList.isEmpty()) {
							mMotorsItemsList.clear();
							mArrayAdapterMotor.notifyDataSetChanged();
						}
						if (mMotorMap != null) {
							mMotorMap.clear();
						}

						if (mGearItemsList != null && !mGearItemsList.isEmpty()) {
							mGearItemsList.clear();
							mArrayAdapterTransmission.notifyDataSetChanged();
						}
						if (mGearMap != null) {
							mGearMap.clear();
						}
					}
					return true;
				} else {
					// Pressing back while a flip animation is still running leaves this screen for
					// CarActivityNewRegistry and passes the token along.
					Intent launchCar = new Intent(this, CarActivityNewRegistry.class);
					launchCar.putExtra("ecodrive.extra.auth.token", mAuthToken);
					startActivity(launchCar);
					finish();
					return super.onKeyDown(keyCode, event);
				}
			}
		}
		// Reached for a back key not handled above: the result is RESULT_CANCELED
		// and the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the token, the model and colour lists and the wizard flag from the launching intent;
	 * either list is null when the caller did not put it in the intent.
	 */
	private void getExtra() {
		mAuthToken = getIntent().getStringExtra("ecodrive.extra.auth.token");
		mGetAllModelResponse = (GetAllModelsResponse) getIntent().getSerializableExtra("ecodrive.extra.car.model");
		mGetAllColoursResponse = (GetAllColoursResponse) getIntent().getSerializableExtra("ecodrive.extra.car.colour");

		mUConnectCarWizard = getIntent().getBooleanExtra("ecodrive.extra.uconnect_car", false);

		// The brand code is read from the intent only outside super app mode; in super app mode it
		// starts on Fiat.
		if (!Constants.LAUNCH_SUPER_APP) {
			brandCode = getIntent().getStringExtra("ecodrive.extra.brand_code");
		}
	}

	/** flag per il tipo di vetture, Fiat o Fiat professional o Jeep o Lancia */
	private String brandCode = "FIAT";

	/** flag per gestire la corretta visualizzazione dei tasti Fiat e Fiat professional */
	private boolean mIsProfessional;

	/**
	 * Task che scrive nel log il modello scelto
	 */
	private class AddCarTask extends AsyncTask<String, Void, Integer> {

		private static final int PANDA_INDEX = 3;

		/** opcode di caricamento delle vetture */
		private static final int LOAD_CARS_OPERATION = 1;

		/** opcode di recupero dello stato */
		private static final int GET_STATE_OPERATION = 0;

		private Context context;

		public AddCarTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case LOAD_CARS_OPERATION:
				break;
			case GET_STATE_OPERATION:
				break;
			default:
				break;
			}
			Utils.d("muore un thread con opcode " + result);
		}

		/**
		 * Expects three numeric strings: the opcode, the index into the model list, and an int
		 * flag that Utils.intToBool turns into the professional switch. The flag picks the retail
		 * or professional list, the model at that index is only logged, and the opcode is returned
		 * unchanged so onPostExecute can log which task ended. Example: ("1", "3", flag) logs
		 * model 3 of the chosen list and returns 1.
		 */
		@Override
		protected Integer doInBackground(String... par) {
			Utils.d("parte un thread con opcode " + par[0]);
			int opcode = new Integer(par[0]).intValue();
			int carChoice = new Integer(par[1]).intValue();
			boolean isProfessional = Utils.intToBool(new Integer(par[2]).intValue());
			Utils.d("AddCarTask: carChoice " + carChoice);
			Utils.d("AddCarTask: isProfessional " + isProfessional);
			/** modello corrente */
			Model m = null;
			if (!isProfessional) {
				m = mGetAllModelResponse.getRetailModels().get(carChoice);
			} else {
				m = mGetAllModelResponse.getProfessionalModels().get(carChoice);
			}
			Utils.d("AddCarTask: model " + m.getCommercialName() + " " + m.getId() + " " + m.getName() + " "
					+ m.getOrd() + " ");
			return opcode;
		}
	}

	/**
	 * Carica l'elenco dei modelli Fiat, Fiat professional, Jeep o Lancia nella gallery e imposta i listener dei
	 * comandi.
	 */
	private void loadCars() {
		// Fills the gallery from the model list matching brandCode and wires every control on the
		// first page. The size fields from onCreate bound the arrow handlers, so they describe the
		// same lists the adapter holds: retail, professional, all Jeep or all Lancia models. A
		// brand code outside these four leaves the adapter without any setModels call.
		adapter = new ModelAdapter(AddCarActivityNewRegistry.this);


		// Outside super app mode, the professional flag follows the brand read from the intent;
		// Jeep and Lancia leave it false, so submitting for them takes the non-professional path.
		if (!Constants.LAUNCH_SUPER_APP) {
			if (brandCode != null) {
				if (brandCode.equals("FIAT")) {
					mIsProfessional = false;
				} else if (brandCode.equals("FIAT_PROFESSIONAL")) {
					mIsProfessional = true;
				}
			}
		}

		if (brandCode.equals("FIAT")) {
			adapter.setModels(mGetAllModelResponse.getRetailModels());
		} else if (brandCode.equals("FIAT_PROFESSIONAL")) {
			adapter.setModels(mGetAllModelResponse.getProfessionalModels());
		} else if(brandCode.equals("JEEP")) {
			adapter.setModels(mGetAllModelResponse.getAllJeepModels());
		} else if(brandCode.equals("LANCIA")) {
			adapter.setModels(mGetAllModelResponse.getAllLanciaModels());
		}
		mGalleryFiat.setAdapter(adapter);
		// Tapping a model moves to the configuration page and starts the cascade with all four ids
		// empty, which fetches the chassis list. The image comes from local storage when
		// Utils.imageSaved finds it under the model id with "8". Otherwise it is downloaded first,
		// and the flip waits for the download to succeed.
		mGalleryFiat.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				// The item is read back from the gallery's current adapter, so it comes from
				// whichever brand list is loaded, or from all models in the wizard.
				mCarChoice = ((ModelAdapter) mGalleryFiat.getAdapter()).getItem(position);
				if (Utils.imageSaved(getApplicationContext(), mCarChoice.getId(), "8")) {

					mImageViewCar.setImageBitmap(BitmapFactory.decodeFile(Utils.getImageStoragePath(
							getApplicationContext(), mCarChoice.getId(), "8")));

					mTextViewCarLabel.setText(mCarChoice.getCommercialName());

					if (mCarChoice.getShowStartStop()) {
						mLayoutStartAndStop.setVisibility(View.VISIBLE);
					} else {
						mLayoutStartAndStop.setVisibility(View.INVISIBLE);
					}

					// The load controls appear only for professional models whose id is "20" or
					// "21"; addVehicleRequest applies the same test before sending a load.
					if (mCarChoice.getIsProfessional() && (mCarChoice.getId().equals("20") || mCarChoice.getId().equals("21"))) {
						mTextViewLoad.setVisibility(View.VISIBLE);
						mSpinnerLoad.setVisibility(View.VISIBLE);
					} else {
						mTextViewLoad.setVisibility(View.INVISIBLE);
						mSpinnerLoad.setVisibility(View.INVISIBLE);
					}


					// On the saved-image path the flip to the configuration page happens here.
					handler.post(new Runnable() {

						@Override
						public void run() {
							mEcoDriveViewFlipper.setInAnimation(inFromRightAnimation());
							mEcoDriveViewFlipper.setOutAnimation(outToLeftAnimation());
							mEcoDriveViewFlipper.showNext();

							mViewSlide++;
						}
					});
					// Empty strings, not null, mark the levels still to choose: getVehicle
					// compares against "", and a null id would count as neither chosen nor
					// pending, so no branch would fire.
					getVehicle(mCarChoice, "", "", "", "");
				} else {
					/** scarico l'immagine della vettura */
					NetworkService.getInstance().getVehicleImage(mAuthToken, mCarChoice.getId(), "8",
							new NetworkServiceListener<GetVehicleImageResponse>() {
								@Override
								public void requestFault(Fault fault) {
									showImageDownloadError();
								}

								@Override
								public void requestFailed(Throwable t) {
									showImageDownloadError();
								}

								@Override
								public void requestFailed(int status) {
									showImageDownloadError();
								}

								@Override
								public void requestPerformed(GetVehicleImageResponse result) {
									// Once the image is downloaded, the page flips and the chassis
									// request starts. The three failure callbacks above show an error.
									mHandler.post(new Runnable() {

										@Override
										public void run() {

											// Unlike the saved-image path, this path leaves the
											// visibility of the load label and spinner as it was.
											hideProgress();
											mImageViewCar.setImageBitmap(BitmapFactory.decodeFile(Utils.getImageStoragePath(
													getApplicationContext(), mCarChoice.getId(), "8")));
											mTextViewCarLabel.setText(mCarChoice.getCommercialName());
											mLayoutStartAndStop.setVisibility(mCarChoice.getShowStartStop() ? View.VISIBLE : View.INVISIBLE);
											mEcoDriveViewFlipper.setInAnimation(inFromRightAnimation());
											mEcoDriveViewFlipper.setOutAnimation(outToLeftAnimation());
											mEcoDriveViewFlipper.showNext();
											mViewSlide++;
											getVehicle(mCarChoice, "", "", "", "");
										}
									});
								}
							});
				}
			}
		});
		// Remembers the selection per brand, so switching brands with the Fiat buttons can restore
		// each brand's last position, then refreshes the arrows.
		mGalleryFiat.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				Log.i("TAG", "onItemSelected mGalleryFiat");

				if (brandCode.equals("FIAT")) {
					mIndexCarNoProfessionalFiat = mGalleryFiat.getSelectedItemPosition();
				} else if (brandCode.equals("FIAT_PROFESSIONAL")) {
					mIndexCarFiatProfessional = mGalleryFiat.getSelectedItemPosition();
				} else if (brandCode.equals("JEEP")) {
					mIndexCarJeep = mGalleryFiat.getSelectedItemPosition();
				} else if (brandCode.equals("LANCIA")) {
					mIndexCarLancia = mGalleryFiat.getSelectedItemPosition();
				}
				setUpArrows();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		/** Button Fiat */
		mButtonFiatNoProfessional.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Switching to Fiat reloads the retail list, restores the stored Fiat index, hides
				// the load controls and recolours both buttons.
				if (mButtonFiatProfessional != null) {
					mButtonFiatProfessional
							.setBackgroundResource(R.drawable.ecodrive_add_car_bt_fiat_professional_normal);
				}
				mButtonFiatNoProfessional.setBackgroundResource(R.drawable.ecodrive_add_car_bt_fiat_selected);
				brandCode = "FIAT";

				adapter.setModels(mGetAllModelResponse.getRetailModels());
				adapter.notifyDataSetChanged();
				mGalleryFiat.setAdapter(adapter);

				// The stored index is reused only inside 0..size-1. Example: with 6 retail models,
				// a stored index of 6 or -1 is skipped and the gallery keeps its default
				// selection.
				if (mIndexCarNoProfessionalFiat >= 0 && mIndexCarNoProfessionalFiat < mFiatCarNoProfessionalSize) {
					mGalleryFiat.setSelection(mIndexCarNoProfessionalFiat);
				}
				mIsProfessional = false;
				if (mTextViewLoad != null && mTextViewLoad.getVisibility() == View.VISIBLE) {
					mTextViewLoad.setVisibility(View.GONE);
				}
				if (mSpinnerLoad != null && mSpinnerLoad.getVisibility() == View.VISIBLE) {
					mSpinnerLoad.setVisibility(View.GONE);
				}
				setUpArrows();
				changeButtonDesign();
			}
		});

		/** Button Fiat Professional */
		mButtonFiatProfessional.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the Fiat button: it loads the professional list, restores the stored
				// professional index, shows the load controls and sets mIsProfessional, which
				// makes submit check the vehicle choice and the load value.
				if (mButtonFiatProfessional != null) {
					mButtonFiatNoProfessional.setBackgroundResource(R.drawable.ecodrive_add_car_bt_fiat_normal);
				}
				mButtonFiatProfessional.setBackgroundResource(R.drawable.ecodrive_add_car_bt_fiat_professional_selected);
				brandCode = "FIAT_PROFESSIONAL";

				adapter.setModels(mGetAllModelResponse.getProfessionalModels());
				adapter.notifyDataSetChanged();
				mGalleryFiat.setAdapter(adapter);

				/**
				 * Se l'indice è all'interno del range valido procedo con la selezione.
				 */
				if (mIndexCarFiatProfessional >= 0 && mIndexCarFiatProfessional < mFiatCarProfessionalSize) {
					mGalleryFiat.setSelection(mIndexCarFiatProfessional);
				}
				mIsProfessional = true;
				if (mTextViewLoad != null && (mTextViewLoad.getVisibility() == View.GONE || mTextViewLoad.getVisibility() == View.INVISIBLE)) {
					mTextViewLoad.setVisibility(View.VISIBLE);
				}
				if (mSpinnerLoad != null && (mSpinnerLoad.getVisibility() == View.GONE || mSpinnerLoad.getVisibility() == View.INVISIBLE)) {
					mSpinnerLoad.setVisibility(View.VISIBLE);
				}
				setUpArrows();
				changeButtonDesign();
			}
		});

		// The forward arrow reads the gallery's current position, advances it by one unless it is
		// already the last item, and stores it in that brand's index. Example: with 4 Jeep models,
		// positions 0 to 2 move to the next model and position 3 stays put.
		mImageViewForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (brandCode.equals("FIAT")) {
					mIndexCarNoProfessionalFiat = mGalleryFiat.getSelectedItemPosition();
					if (mIndexCarNoProfessionalFiat >= 0 && mIndexCarNoProfessionalFiat < mFiatCarNoProfessionalSize - 1) {
						mIndexCarNoProfessionalFiat++;
						mGalleryFiat.setSelection(mIndexCarNoProfessionalFiat);
					}
					setUpArrows();
				} else if (brandCode.equals("FIAT_PROFESSIONAL")) {
					mIndexCarFiatProfessional = mGalleryFiat.getSelectedItemPosition();
					if (mIndexCarFiatProfessional >= 0 && mIndexCarFiatProfessional < mFiatCarProfessionalSize - 1) {
						mIndexCarFiatProfessional++;
						mGalleryFiat.setSelection(mIndexCarFiatProfessional);
					}
					setUpArrows();
				} else if (brandCode.equals("JEEP")) {
					mIndexCarJeep = mGalleryFiat.getSelectedItemPosition();
					if(mIndexCarJeep >= 0 && mIndexCarJeep < mJeepCarSize - 1) {
						mIndexCarJeep++;
						mGalleryFiat.setSelection(mIndexCarJeep);
					}
					setUpArrows();

				} else if (brandCode.equals("LANCIA")) {
					mIndexCarLancia = mGalleryFiat.getSelectedItemPosition();
					if(mIndexCarLancia >= 0 && mIndexCarLancia < mLanciaCarSize - 1) {
						mIndexCarLancia++;
						mGalleryFiat.setSelection(mIndexCarLancia);
					}
					setUpArrows();
				}
			}
		});

			/** mImageViewBack() */
			mImageViewBack.setOnClickListener(new OnClickListener() {

				// The back arrow is the mirror image: positions 1 and above step back, position 0
				// stays, and the -1 that Gallery reports with nothing selected fails both bounds.
				@Override
				public void onClick(View v) {
					if (brandCode.equals("FIAT")) {
						mIndexCarNoProfessionalFiat = mGalleryFiat.getSelectedItemPosition();
						if (mIndexCarNoProfessionalFiat >= 1 && mIndexCarNoProfessionalFiat < mFiatCarNoProfessionalSize) {
							mIndexCarNoProfessionalFiat--;
							mGalleryFiat.setSelection(mIndexCarNoProfessionalFiat);
						}
						setUpArrows();
					} else if (brandCode.equals("FIAT_PROFESSIONAL")) {
						mIndexCarFiatProfessional = mGalleryFiat.getSelectedItemPosition();
						if (mIndexCarFiatProfessional >= 1 && mIndexCarFiatProfessional < mFiatCarProfessionalSize) {
							mIndexCarFiatProfessional--;
							mGalleryFiat.setSelection(mIndexCarFiatProfessional);
						}
						setUpArrows();
					} else if (brandCode.equals("JEEP")) {
						mIndexCarJeep = mGalleryFiat.getSelectedItemPosition();
						if (mIndexCarJeep >= 1 && mIndexCarJeep < mJeepCarSize) {
							mIndexCarJeep--;
							mGalleryFiat.setSelection(mIndexCarJeep);
						}
						setUpArrows();
					} else if (brandCode.equals("LANCIA")) {
						mIndexCarLancia = mGalleryFiat.getSelectedItemPosition();
						if (mIndexCarLancia >= 1 && mIndexCarLancia < mLanciaCarSize) {
							mIndexCarLancia--;
							mGalleryFiat.setSelection(mIndexCarLancia);
						}
						setUpArrows();
					}
				}
			});

			// In the super app UConnect wizard, the model comes from the session instead of the
			// user. The gallery holds every model and the user's model code is looked up.
			// performItemClick then runs the same item-click handler as a tap, so the image
			// loading, the flip and the chassis request follow automatically.
			if (mUConnectCarWizard && Constants.LAUNCH_SUPER_APP) {
				EcoDriveObjBean ecoDriveObj = (EcoDriveObjBean) SessionBean.getInstance().getSession().get("ECO_DRIVE_OBJ");
				// findPosition searches getAllModels, the same list set on the adapter below, so
				// the index it returns is valid for the gallery.
				int carChoice = findPosition(ecoDriveObj, mGetAllModelResponse.getAllModels());

				adapter.setModels(mGetAllModelResponse.getAllModels());
				adapter.notifyDataSetChanged();
				mGalleryFiat.setAdapter(adapter);

				// The load controls are shown up front when the user's model is professional with
				// code "20" or "21", matching the test the tap handler applies.
				if (mGetAllModelResponse.isProfessional(ecoDriveObj.getModelCode()) && (ecoDriveObj.getModelCode().equals("20") || ecoDriveObj.getModelCode().equals("21"))) {
					if (mTextViewLoad != null && (mTextViewLoad.getVisibility() == View.GONE || mTextViewLoad.getVisibility() == View.INVISIBLE)) {
						mTextViewLoad.setVisibility(View.VISIBLE);
					}

					if (mSpinnerLoad != null && (mSpinnerLoad.getVisibility() == View.GONE || mSpinnerLoad.getVisibility() == View.INVISIBLE)) {
						mSpinnerLoad.setVisibility(View.VISIBLE);
					}
				}

				// A model code that is not found gives -1: an error dialog is shown if there is a
				// delegate to return to; otherwise the activity just closes.
				if (carChoice >= 0) {
					mGalleryFiat.performItemClick(null, carChoice, -1);
				} else {
					if (ecoDriveObj != null && ecoDriveObj.getDelegate() != null) {
						Bundle args = new Bundle();
						args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_generic_error_message));
						showDialog(200, args);
					} else {
						finish();
					}
				}
			}
		}

	/** trova la vettura dell'utente tra quelle gestite da EcoDrive */
	private int findPosition(EcoDriveObjBean ecoDriveObj, ArrayList<Model> arrayCar) {
		// Linear scan returning the index of the first model whose id equals the user's model
		// code; it returns -1 when nothing matches or ecoDriveObj is null. Example: with model ids
		// [a, b, b] and user code b, the result is 1.
		int carChoice = -1;
		int arrayCarSize = arrayCar.size();
		for (int i = 0; i < arrayCarSize; i++) {
			Model m = arrayCar.get(i);
			if(ecoDriveObj != null && checkUserModel(ecoDriveObj.getModelCode(), m.getId())) {
				carChoice = i;
				return carChoice;
			}
		}
		return -1;
	}

	/** Confronta il codice modello dell'utente con l'id di un modello */
	private boolean checkUserModel(String brandCode, String brandCode2) {
		// TextUtils.equals compares null-safely, so two null values count as equal.
		return TextUtils.equals(brandCode, brandCode2);
	}

	/** Mostra l'errore quando lo scaricamento dell'immagine non riesce */
	private void showImageDownloadError() {
		// Work is posted to mHandler, so the progress and dialog calls run on the thread that
		// created it, whichever thread delivers the failure callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				hideProgress();
				Bundle args = new Bundle();
				args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_alert_server_error));
				showDialog(200, args);
			}
		});
	}

	/** Imposta il bottone che aggiunge la vettura scelta */
	private void loadConfiguration() {

		/** button addCar */
		mButtonAddCar = (Button) findViewById(R.id.button_next_step_3);

		if (mButtonAddCar != null) {
			mButtonAddCar.setText(R.string.ecodrive_submit);
		}

		mButtonAddCar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Non-professional submissions go straight to addVehicleRequest, which rejects a
				// missing vehicle choice itself. Professional ones check the vehicle first and,
				// when the load spinner is visible, require a non-empty load before sending.
				if (!mIsProfessional) {
					addVehicleRequest();
				} else {
					if (mVehicleChoice == null) {
						Bundle args = new Bundle();
						args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_car_not_choice));
						showDialog(100, args);
					} else {

						// loadValue is kept in a field because addVehicleRequest parses it
						// afterwards to set the default load.
						loadValue = mSpinnerLoad.getSelectedItem().toString();
						if (mSpinnerLoad.isShown() && TextUtils.isEmpty(loadValue)) {
							Bundle args = new Bundle();
							args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_load_not_insert));
							showDialog(100, args);
							mSpinnerLoad.requestFocus();
						} else {
							addVehicleRequest();
						}
					}
				}
			}

		});
	}

	/** crea la dialog se la macchina è stata aggiunta */
	private AlertDialog createAddedCarDialog() {
		// Non-cancelable, so the only way out is the close button, which reports RESULT_OK and
		// closes the screen; the message bundle passed with showDialog is not used, because the
		// text is set here directly.
		AlertDialog d = new AlertDialog.Builder(this).create();
		d.setCancelable(false);
		d.setMessage(getString(R.string.ecodrive_add_car_occurred));
		d.setButton(getString(R.string.ecodrive_close), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		});
		return d;
	}

	/** Cambia la grafica del bottone Fiat o Fiat Professional in base al suo stato */
	private void changeButtonDesign() {
		// The active brand button gets the cyan text colour and the other one grey; the background
		// drawables are swapped by the click handlers.
		if (!mIsProfessional) {
			mButtonFiatNoProfessional.setTextColor(getApplicationContext().getResources().getColor(R.color.ecodrive_cyan));
			mButtonFiatProfessional.setTextColor(Color.GRAY);
		} else {
			mButtonFiatProfessional.setTextColor(getApplicationContext().getResources().getColor(R.color.ecodrive_cyan));
			mButtonFiatNoProfessional.setTextColor(Color.GRAY);
		}
	}

	/** Imposta le frecce direzionali destra e sinistra se visibili o nascoste in base a se c'è un altro elemento */
	private void setUpArrows() {

		// Chooses arrow visibility from the active brand's list size and stored index. With 0 or 1
		// models both arrows hide; at index 0 only forward shows; at the last index only back
		// shows; otherwise both show. Example: with 3 models, index 0 shows forward, index 1 both
		// and index 2 back. Hidden arrows are also made non-clickable.
		if (brandCode.equals("FIAT")) {
			if (mFiatCarNoProfessionalSize == 0 || mFiatCarNoProfessionalSize == 1) {
				mImageViewBack.setClickable(false);

				mImageViewBack.setVisibility(View.INVISIBLE);
				mImageViewForward.setClickable(false);

				mImageViewForward.setVisibility(View.INVISIBLE);

			} else if (mIndexCarNoProfessionalFiat == 0 && mFiatCarNoProfessionalSize > 0) {
				mImageViewBack.setClickable(false);

				mImageViewBack.setVisibility(View.INVISIBLE);
				mImageViewForward.setClickable(true);

				mImageViewForward.setVisibility(View.VISIBLE);
			} else if (mIndexCarNoProfessionalFiat == mFiatCarNoProfessionalSize - 1) {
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

		} else if (brandCode.equals("FIAT_PROFESSIONAL")) {
			if (mFiatCarProfessionalSize == 0 || mFiatCarProfessionalSize == 1) {
				mImageViewBack.setClickable(false);

				mImageViewBack.setVisibility(View.INVISIBLE);
				mImageViewForward.setClickable(false);

				mImageViewForward.setVisibility(View.INVISIBLE);

			} else if (mIndexCarFiatProfessional == 0 && mFiatCarProfessionalSize > 0) {
				mImageViewBack.setClickable(false);

				mImageViewBack.setVisibility(View.INVISIBLE);
				mImageViewForward.setClickable(true);

				mImageViewForward.setVisibility(View.VISIBLE);
			} else if (mIndexCarFiatProfessional == mFiatCarProfessionalSize - 1) {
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
		} else if (brandCode.equals("JEEP")) {
			// Jeep and Lancia use the sizes of their full model lists, which are the lists loaded
			// into the gallery for those brands.
			if (mJeepCarSize == 0 || mJeepCarSize == 1) {
				mImageViewBack.setClickable(false);

				mImageViewBack.setVisibility(View.INVISIBLE);
				mImageViewForward.setClickable(false);

				mImageViewForward.setVisibility(View.INVISIBLE);

			} else if (mIndexCarJeep == 0 && mJeepCarSize > 0) {
				mImageViewBack.setClickable(false);

				mImageViewBack.setVisibility(View.INVISIBLE);
				mImageViewForward.setClickable(true);

				mImageViewForward.setVisibility(View.VISIBLE);
			} else if (mIndexCarJeep == mJeepCarSize - 1) {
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
		} else if (brandCode.equals("LANCIA")) {
			if (mLanciaCarSize == 0 || mLanciaCarSize == 1) {
				mImageViewBack.setClickable(false);

				mImageViewBack.setVisibility(View.INVISIBLE);
				mImageViewForward.setClickable(false);

				mImageViewForward.setVisibility(View.INVISIBLE);

			} else if (mIndexCarLancia == 0 && mLanciaCarSize > 0) {
				mImageViewBack.setClickable(false);

				mImageViewBack.setVisibility(View.INVISIBLE);
				mImageViewForward.setClickable(true);

				mImageViewForward.setVisibility(View.VISIBLE);
			} else if (mIndexCarLancia == mLanciaCarSize - 1) {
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

	/** slide from right to left */
	private Animation inFromRightAnimation() {
		// All four animations slide horizontally by one parent width over 500 ms with an
		// accelerating curve. This one enters from the right edge (x 1.0 to 0.0) and is paired
		// with outToLeftAnimation when moving forward.
		mTranslateAnimationInFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		mTranslateAnimationInFromRight.setDuration(500);
		mTranslateAnimationInFromRight.setInterpolator(new AccelerateInterpolator());
		return mTranslateAnimationInFromRight;
	}

	/** slide from right to left */
	private Animation outToLeftAnimation() {
		// Leaves towards the left (x 0.0 to -1.0); each call builds a new instance and also keeps
		// it in the field.
		mTranslateAnimationOutToLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		mTranslateAnimationOutToLeft.setDuration(500);
		mTranslateAnimationOutToLeft.setInterpolator(new AccelerateInterpolator());
		return mTranslateAnimationOutToLeft;
	}

	/** slide from left to right */
	private Animation inFromLeftAnimation() {
		// Enters from the left (x -1.0 to 0.0); the back key pairs it with outToRightAnimation.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);

		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/** slide from left to right */
	private Animation outToRightAnimation() {
		// Leaves towards the right (x 0.0 to 1.0).
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Inizializza i componenti della view
	 */
	private void findUIComponent() {

		/** initialize Components */
		mEcoDriveViewFlipper = (EcoDriveViewFlipper) findViewById(R.id.flipper);

		// Looks up every view of the layout, so it must run after setContentView and before
		// loadCars. The fuel, motor and transmission spinners start disabled until the cascade
		// fills them; the chassis spinner starts enabled but empty.
		mGalleryFiat = (Gallery) findViewById(R.id.gallery_fiat);

		/** arrowLeft */
		mImageViewBack = (ImageView) findViewById(R.id.arrow_left);

		/** arrowRight */
		mImageViewForward = (ImageView) findViewById(R.id.arrow_right);

		/** Fiat */
		mButtonFiatNoProfessional = (Button) findViewById(R.id.fiat);

		/** FiatProfessional */
		mButtonFiatProfessional = (Button) findViewById(R.id.fiat_professional);

		mImageViewCar = (ImageView) findViewById(R.id.car_image);
		mTextViewCarLabel = (TextView) findViewById(R.id.car_label);

		mTextViewScocca = (TextView) findViewById(R.id.scocca);
		mSpinnerChassis = (Spinner) findViewById(R.id.scocca_items);
		mSpinnerMotor = (Spinner) findViewById(R.id.motor_items);
		mSpinnerMotor.setEnabled(false);
		mSpinnerFuel = (Spinner) findViewById(R.id.petrol_items);
		mSpinnerFuel.setEnabled(false);
		mSpinnerTransmission = (Spinner) findViewById(R.id.transmission_items);
		mSpinnerTransmission.setEnabled(false);

		// The start and stop box stays unchecked and locked until a full vehicle is chosen.
		// getVehicle then checks and locks it for vehicles with start and stop, and unlocks it
		// otherwise.
		mCheckBoxStartAndStop = (CheckBox) findViewById(R.id.check_start_stop);
		mCheckBoxStartAndStop.setChecked(false);
		mCheckBoxStartAndStop.setEnabled(false);
		mLayoutStartAndStop = (LinearLayout) findViewById(R.id.start_stop_layout);

		/** Targa */
		mEditTextPlate = (EditText) findViewById(R.id.edit_plate);

		/** Carico */
		mSpinnerLoad = (Spinner) findViewById(R.id.spinner_load);
		// The load controls start GONE; the brand buttons and the gallery taps reveal them for
		// professional models.
		mTextViewLoad = (TextView) findViewById(R.id.load);
		mTextViewLoad.setVisibility(View.GONE);
		mSpinnerLoad.setVisibility(View.GONE);

		/** Colore */
		mSpinnerColor = (Spinner) findViewById(R.id.color_items);

		// Adds a "-" placeholder only when there is more than one colour; this is the offset that
		// createVehicleFromCarConfiguration subtracts. Example: colours [A, B] give ["-", A, B],
		// while a single colour [A] gives [A]. With no colour response, the spinner gets no
		// adapter.
		if (mGetAllColoursResponse != null) {
			this.color_2 = new ArrayList<String>();
			if (mGetAllColoursResponse.getColours().length > 1) {
				this.color_2.add("-");
			}
			for(Colour c : mGetAllColoursResponse.getColours()) {
				this.color_2.add(c.getCommercialName());
			}

			ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, color_2);
			colorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerColor.setAdapter(colorAdapter);

			// With one colour, position 0 is selected and clicked at once, the same pattern the
			// setUp methods use for one-entry lists.
			if (mGetAllColoursResponse.getColours().length == 1) {
				mSpinnerColor.setSelection(0);
				mSpinnerColor.setSelection(0, true);
				View selectedView = mSpinnerColor.getChildAt(0);
				long id = mSpinnerColor.getAdapter().getItemId(0);
				mSpinnerColor.performItemClick(selectedView, 0, id);
			}
		}
	}

	/**
	 * Adapter over mChassisItemsList, rebuilt on each setUpChassis call.
	 */
	private ArrayAdapter<String> mArrayAdapterChassis;

	/** cambio scelto da spinnerTransmission */
	private String mTransmissionChoice;

	/** Lista dei carburanti relativa a una vettura */
	private List<String> mFuelItemsList;

	/** Mappa dove ogni elemento è una coppia Chiave, Valore tale che:
	 * Chiave è il nome commerciale del carburante
	 * Valore è l'id del carburante
	 */
	private HashMap<String, String> mFuelMap;

	/**
	 * Adapter over mFuelItemsList, rebuilt on each setUpFuel call.
	 */
	private ArrayAdapter<String> mArrayAdapterFuel;

	/** Lista dei motori relativa a una vettura */
	private ArrayList<String> mMotorsItemsList;

	/**
	 * Engine commercial name to engine id, filled by addMotor.
	 */
	private HashMap<String, String> mMotorMap;

	/**
	 * Adapter over mMotorsItemsList, rebuilt on each setUpMotor call.
	 */
	private ArrayAdapter<String> mArrayAdapterMotor;

	/** transmission = cambio */
	private ArrayList<String> mGearItemsList;

	/**
	 * Gearbox commercial name to gearbox id, filled by addGear.
	 */
	private HashMap<String, String> mGearMap;

	/**
	 * Adapter over mGearItemsList, rebuilt on each setUpTrasmission call.
	 */
	private ArrayAdapter<String> mArrayAdapterTransmission;

	/** carburante scelto da spinnerFuel */
	private String mFuelChoice;

	private CheckBox mCheckBoxStartAndStop;
	/**
	 * Vehicle matching all four chosen ids; only the final step of the cascade sets it, and
	 * addVehicleRequest requires it.
	 */
	private Vehicle mVehicleChoice;
	/**
	 * Engine id picked in the motor spinner, passed on to the gearbox request.
	 */
	private String mMotorChoice;

	/** Effettua il caricamento delle carrozzerie di una vettura */
	protected void setUpChassis() {

		// Rebuilds the chassis spinner from mChassisMap, which the chassis response has just
		// filled through addChassis. An empty map shows the "no item" text in a disabled spinner
		// and posts a server error dialog. Otherwise the keys are listed in HashMap iteration
		// order, which need not match the order of the response.
		mChassisItemsList = new ArrayList<String>();
		if (mChassisMap.size() == 0) {
			mChassisItemsList.add(getString(R.string.ecodrive_no_item));
			mArrayAdapterChassis = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mChassisItemsList);
			mSpinnerChassis.setAdapter(mArrayAdapterChassis);
			mSpinnerChassis.setEnabled(false);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Bundle args = new Bundle();
					args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_alert_server_error));
					showDialog(DIALOG_ERROR, args);
				}
			});

		} else {
			// The "-" placeholder at position 0 forces an explicit choice when there are several
			// options; the listener ignores position 0 unless the map has a single entry. Example:
			// two chassis give ["-", X, Y], and only positions 1 and 2 trigger a fuel request.
			if (mChassisMap.size() > 1) {
				mChassisItemsList.add("-");
			}
			for (int i = 0; i < mChassisMap.size(); i++) {
				mChassisItemsList.add((String) mChassisMap.keySet().toArray()[i]);
			}
			mArrayAdapterChassis = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					mChassisItemsList);
			mArrayAdapterChassis.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerChassis.setAdapter(mArrayAdapterChassis);
			mSpinnerChassis.setEnabled(true);
			mSpinnerChassis.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					if (mChassisMap.size() == 1 || position > 0) {
						String c = ((ArrayAdapter<String>) mSpinnerChassis.getAdapter()).getItem(position);
						mChassisChoice = searchIdInMap(c.trim(), mChassisMap);
						// Fuel entries from an earlier chassis are dropped before the new request,
						// so the next list holds only this chassis's fuels.
						if (mFuelMap != null) {
							mFuelMap.clear();
						}

						// The chosen chassis id with three empty strings makes the response fill
						// the fuel map.
						getVehicle(mCarChoice, mChassisChoice, "", "", "");
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// With one option there is no placeholder, so position 0 is selected and clicked right
			// away; this carries the cascade on to fuel without user input.
			if (mChassisMap.size() == 1) {
				mSpinnerChassis.setSelection(0);
				mSpinnerChassis.setSelection(0, true);
				View selectedView = mSpinnerChassis.getChildAt(0);
				long id = mSpinnerChassis.getAdapter().getItemId(0);
				mSpinnerChassis.performItemClick(selectedView, 0, id);
			}
		}
	}

	/** Effettua la ricerca di una Chiave all'interno di una mappa
	 * @param commercialName: la Chiave da cercare
	 * @param map: la mappa dove cercare
	 * @return se lo trova ritorna il Valore, altrimenti null
	 */
	private String searchIdInMap(String commercialName, HashMap<String, String> map) {
		// Walks the keys and returns the id of the first key that equals the name once trimmed; it
		// returns null when none match. The add methods store keys already trimmed, and the
		// callers trim the spinner text before the lookup.
		Iterator<String> inter = map.keySet().iterator();
		String p = null;
		while (inter.hasNext()) {
			p = inter.next();
			if (p.trim().equals(commercialName)) {
				return map.get(p);
			}
		}
		return null;
	}

	/** Effettua il caricamento del carburante relativa a una vettura e a una catrozzeria */
	private void setUpFuel() {

		// Same pattern as setUpChassis, applied to the fuel level, but an empty list shows no
		// error dialog.
		mFuelItemsList = new ArrayList<String>();
		if (mFuelMap.size() == 0) {
			mFuelItemsList.add(getString(R.string.ecodrive_no_item));
			mArrayAdapterFuel = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mFuelItemsList);
			mSpinnerFuel.setAdapter(mArrayAdapterFuel);
			mSpinnerFuel.setEnabled(false);
		} else {
			if (mFuelMap.size() > 1) {
				mFuelItemsList.add("-");
			}
			for (int i = 0; i < mFuelMap.size(); i++) {
				mFuelItemsList.add((String) mFuelMap.keySet().toArray()[i]);
			}
			mArrayAdapterFuel = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mFuelItemsList);
			mArrayAdapterFuel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerFuel.setAdapter(mArrayAdapterFuel);
			mSpinnerFuel.setEnabled(true);
			mSpinnerFuel.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					if(mFuelMap.size() == 1 || position > 0) {
						String c = ((ArrayAdapter<String>) mSpinnerFuel.getAdapter()).getItem(position);
						mFuelChoice = searchIdInMap(c.trim(), mFuelMap);

						// Passes the chassis and fuel ids with empty engine and gearbox ids, so
						// the response fills the motor map.
						getVehicle(mCarChoice, mChassisChoice, mFuelChoice, "", "");
					}
					/** flush dei motori relativi alla precedente scelta */
					if (mSpinnerMotor.getAdapter() != null) {
						((ArrayAdapter<String>) mSpinnerMotor.getAdapter()).clear();
					}

					// The motor list and map are cleared on every fuel selection, the placeholder
					// included, so engines from a previous fuel never carry over.
					if (mMotorsItemsList != null && !mMotorsItemsList.isEmpty()) {
						mMotorsItemsList.clear();
						mArrayAdapterMotor.notifyDataSetChanged();
					}

					if (mMotorMap != null) {
						mMotorMap.clear();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			if (mFuelMap.size() == 1) {
				mSpinnerFuel.setSelection(0);
				mSpinnerFuel.setSelection(0, true);
				View selectedView = mSpinnerFuel.getChildAt(0);
				long id = mSpinnerFuel.getAdapter().getItemId(0);
				mSpinnerFuel.performItemClick(selectedView, 0, id);
			}
		}
	}

	/** Effettua il caricamento dei motori relativa a una vettura, a una catrozzeria e al carburante */
	private void setUpMotor() {

		// Same pattern for engines: a chosen engine requests gearboxes, and any selection clears
		// the gearbox list and map left from the previous engine.
		mMotorsItemsList = new ArrayList<String>();
		if (mMotorMap.size() == 0) {
			mMotorsItemsList.add(getString(R.string.ecodrive_no_item));
			mArrayAdapterMotor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mMotorsItemsList);
			mSpinnerMotor.setAdapter(mArrayAdapterMotor);
			mSpinnerMotor.setEnabled(false);
		} else {
			if (mMotorMap.size() > 1) {
				mMotorsItemsList.add("-");
			}
			for (int i = 0; i < mMotorMap.size(); i++) {
				mMotorsItemsList.add((String) mMotorMap.keySet().toArray()[i]);
			}
			mArrayAdapterMotor = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					mMotorsItemsList);
			mArrayAdapterMotor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerMotor.setAdapter(mArrayAdapterMotor);
			mSpinnerMotor.setEnabled(true);
			mSpinnerMotor.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					if(mMotorMap.size() == 1 || position > 0) {
						String c = ((ArrayAdapter<String>) mSpinnerMotor.getAdapter()).getItem(position);
						mMotorChoice = searchIdInMap(c.trim(), mMotorMap);

						getVehicle(mCarChoice, mChassisChoice, mFuelChoice, mMotorChoice, "");
					}

					/** flush dei cambi relativi alla precedente scelta */
					if (mSpinnerTransmission.getAdapter() != null) {
						((ArrayAdapter<String>) mSpinnerTransmission.getAdapter()).clear();
					}

					if (mGearItemsList != null && !mGearItemsList.isEmpty()) {
						mGearItemsList.clear();
						mArrayAdapterTransmission.notifyDataSetChanged();
					}
					if (mGearMap != null) {
						mGearMap.clear();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			if (mMotorMap.size() == 1) {
				mSpinnerMotor.setSelection(0);
				mSpinnerMotor.setSelection(0, true);
				View selectedView = mSpinnerMotor.getChildAt(0);
				long id = mSpinnerMotor.getAdapter().getItemId(0);
				mSpinnerMotor.performItemClick(selectedView, 0, id);
			}
		}
	}

	/** Effettua il caricamento dei cambi relativa a una catrozzeria, ad un carburante e a un motore */
	private void setUpTrasmission() {

		// Last level: choosing a gearbox sends all four ids, and the vehicle in the response
		// becomes mVehicleChoice instead of filling another map.
		mGearItemsList = new ArrayList<String>();
		if(mGearMap.size() == 0) {
			mGearItemsList.add(getString(R.string.ecodrive_no_item));
			mArrayAdapterTransmission = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mGearItemsList);
			mSpinnerTransmission.setAdapter(mArrayAdapterTransmission);
			mSpinnerTransmission.setEnabled(false);
		} else {
			if (mGearMap.size() > 1) {
				mGearItemsList.add("-");
			}
			for (int i = 0; i < mGearMap.size(); i++) {
				mGearItemsList.add((String) mGearMap.keySet().toArray()[i]);
			}
			mArrayAdapterTransmission = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					mGearItemsList);
			mArrayAdapterTransmission.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinnerTransmission.setAdapter(mArrayAdapterTransmission);
			mSpinnerTransmission.setEnabled(true);
			mSpinnerTransmission.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					if (mGearMap.size() == 1 || position > 0) {
						String c = ((ArrayAdapter<String>) mSpinnerTransmission.getAdapter()).getItem(position);
						mTransmissionChoice = searchIdInMap(c.trim(), mGearMap);

						getVehicle(mCarChoice, mChassisChoice, mFuelChoice, mMotorChoice, mTransmissionChoice);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			if (mGearMap.size() == 1) {
				mSpinnerTransmission.setSelection(0);
				mSpinnerTransmission.setSelection(0, true);
				View selectedView = mSpinnerTransmission.getChildAt(0);
				long id = mSpinnerTransmission.getAdapter().getItemId(0);
				mSpinnerTransmission.performItemClick(selectedView, 0, id);
			}
		}
	}



	/**
	 * Ricava la vettura in relazione alla scelte dell'utente
	 * @param m:
	 *            modello della vettura
	 * @param noOfDoorId:
	 *            carrozzeria
	 * @param fuelTypeId:
	 *            carburante
	 * @param engineId:
	 *            motore
	 * @param gearboxId:
	 *            cambio
	 */
	@SuppressWarnings("unchecked")
	private void getVehicle(Model m, String noOfDoorId, String fuelTypeId, String engineId,
			String gearboxId) {

		// Sends one vehicle lookup for the model, narrowed by the ids chosen so far. Callers pass
		// "" for each open level, and the first open level decides both the progress text and what
		// the response fills: (d, "", "", "") lists fuels, (d, f, "", "") engines, (d, f, e, "")
		// gearboxes, ("", "", "", "") chassis, and (d, f, e, g) selects the vehicle.
		Utils.d("AddCarTask: model " + m.getCommercialName() + " " + m.getId() + " " + m.getName() + " "
				+ m.getOrd() + " ");

		displayedProgress(noOfDoorId, fuelTypeId, engineId, gearboxId);


		GetVehiclesRequest request = new GetVehiclesRequest();

		request.setApplicationId("com.selledor.ecoDrive.mobile");
		request.setAuthToken(mAuthToken);

		/** determino il market code */
		String marketCode = Locale.getDefault().getCountry().toUpperCase();
		// The device's country code is mapped through Constants.checkMarketCode, and a country
		// missing from that map falls back to "UK". Example: a locale whose country has no entry
		// sends market "UK".
		marketCode = Constants.checkMarketCode.get(marketCode) == null ? "UK" : Constants.checkMarketCode.get(marketCode);
		MarketCode mc = new MarketCode();
		mc.setMarket(marketCode);
		request.setMarketCode(mc);

		request.setModelId(m.getId());

		request.setNoOfDoorsId(noOfDoorId);

		request.setFuelTypeId(fuelTypeId);

		request.setEngineId(engineId);

		request.setGearboxId(gearboxId);

		request.setListener(new NetworkServiceListener<GetVehiclesResponse>() {

			@Override
			public void requestFault(Fault f) {

				Utils.d("AddCarTask: vehicle request result f");

				handler.post(new Runnable() {

					@Override
					public void run() {
						hideProgress();
						Bundle args = new Bundle();

						// The fault name picks the message: authentication and authorisation
						// faults get their own text, and anything else gets the generic server
						// error.
						if (f.getFault().equals("AuthenticationFault")) {
							args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_token_authentication_fault));
						} else if (f.getFault().equals("AuthorisationFault")) {
							args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_authorisation_fault));
						} else {
							args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_alert_server_error));
						}

						showDialog(200, args);
					}
				});


			}

			@Override
			public void requestFailed(Throwable t) {

				Utils.d("AddCarTask: vehicle request result t");

				handler.post(new Runnable() {

					@Override
					public void run() {
						hideProgress();
						Bundle args = new Bundle();
						args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_alert_server_error));
						showDialog(200, args);
					}
				});
			}

			@Override
			public void requestFailed(int status) {

				Utils.d("AddCarTask: vehicle request result status " + status);

				handler.post(new Runnable() {

					@Override
					public void run() {
						hideProgress();
						Bundle args = new Bundle();
						args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_alert_server_error));
						showDialog(200, args);
					}
				});

			}

			@Override
			public void requestPerformed(GetVehiclesResponse result) {

				final GetVehiclesResponse response = result;

				Utils.d("AddCarTask: vehicle request result " + response.getVehicles().length);

				// Progress is hidden and the downstream spinners are cleared through a post, while
				// the maps below are filled in the callback itself, before the setUp post.
				handler.post(new Runnable() {

					@Override
					public void run() {
						hideProgress();
						resetSpinner(noOfDoorId, fuelTypeId, engineId, gearboxId);
					}
				});

				getVehicleResponse = response;
				// An empty vehicle array leaves the maps untouched and posts no setUp call, so the
				// next spinner keeps whatever resetSpinner left.
				if (getVehicleResponse != null && getVehicleResponse.getVehicles().length > 0) {


					// Each vehicle adds its entry for the open level, and the add methods skip
					// names already present, so duplicates across vehicles collapse into one
					// spinner entry. At the final level every vehicle in the response overwrites
					// mVehicleChoice, so the last one in the array is kept.
					for (Vehicle v : getVehicleResponse.getVehicles()) {

						if (noOfDoorId != null && noOfDoorId.equals("")) {
							addChassis(v.getNoOfDoorsCommercialName(), v.getNoOfDoorsId());
						} else if (fuelTypeId != null && fuelTypeId.equals("") &&
								noOfDoorId != null && !noOfDoorId.equals("")) {
							addFuel(v.getFuelTypeCommercialName(), v.getFuelTypeId());
						} else if (engineId != null && engineId.equals("") &&
								fuelTypeId != null && !fuelTypeId.equals("") &&
								noOfDoorId != null && !noOfDoorId.equals("")) {
							addMotor(v.getEngineCommercialName(), v.getEngineId());
						} else if (gearboxId != null && gearboxId.equals("") &&
								engineId != null && !engineId.equals("") &&
								fuelTypeId != null && !fuelTypeId.equals("") &&
								noOfDoorId != null && !noOfDoorId.equals("")) {
							addGear(v.getGearboxCommercialName(), v.getGearBoxId());
						} else if (gearboxId != null && !gearboxId.equals("") && engineId != null && !engineId.equals("") && fuelTypeId != null && !fuelTypeId.equals("") && noOfDoorId != null && !noOfDoorId.equals(""))
						{
							mVehicleChoice = v;

							Utils.hardLong("mVehicleChoice: " + String.valueOf(mVehicleChoice));

							// A vehicle with start and stop forces the box checked and locked; any
							// other vehicle leaves it unchecked and lets the user tick it.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

									if (mVehicleChoice != null && mVehicleChoice.getIsStartStop()) {
										mCheckBoxStartAndStop.setChecked(true);
										mCheckBoxStartAndStop.setEnabled(false);
									} else {
										mCheckBoxStartAndStop.setChecked(false);
										mCheckBoxStartAndStop.setEnabled(true);
									}
								}
							});
						}
					}



					// At most one of these conditions holds for a call, matching the branch taken
					// in the loop, so only the spinner for the open level is rebuilt; a
					// final-level lookup rebuilds none.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (noOfDoorId != null && noOfDoorId.equals("")) {
								setUpChassis();
							}
							if (fuelTypeId != null && fuelTypeId.equals("")
									&& noOfDoorId != null && !noOfDoorId.equals("")) {
								setUpFuel();
							}
							if (engineId != null && engineId.equals("")
									&& fuelTypeId != null && !fuelTypeId.equals("")
									&& noOfDoorId != null && !noOfDoorId.equals("")) {
								setUpMotor();
							}
							if (gearboxId != null && gearboxId.equals("")
									&& engineId != null && !engineId.equals("")
									&& fuelTypeId != null && !fuelTypeId.equals("")
									&& noOfDoorId != null && !noOfDoorId.equals("")) {
								setUpTrasmission();
							}
						}
					});
				}
			}
		});
		NetworkService.getInstance().executeRequest(request);
	}

	/**
	 * Mostra l'icona di attesa in relazione a cosa ci si aspetta di ricevere dal server.
	 * @param noOfDoorsId
	 * @param fuelTypeId
	 * @param engineId
	 * @param gearboxId
	 */
	private void displayedProgress(String noOfDoorsId, String fuelTypeId, String engineId, String gearboxId) {

		// Picks the progress text from the first empty id, in chassis, fuel, engine, gearbox
		// order; with all four set, as in the final vehicle lookup, no progress is shown.
		if (noOfDoorsId != null && noOfDoorsId.equals("")) {
			showProgress(R.string.ecodrive_download_chassis);
		} else if (fuelTypeId != null && fuelTypeId.equals("")) {
			showProgress(R.string.ecodrive_download_fuel);
		} else if (engineId != null && engineId.equals("")) {
			showProgress(R.string.ecodrive_download_engine);
		} else if (gearboxId != null && gearboxId.equals("")) {
			showProgress(R.string.ecodrive_download_gearbox);
		}
	}

	/**
	 * Resetta lo spinner in relazione al parametro passato
	 * @param noOfDoors
	 * @param fuelType
	 * @param engine
	 * @param gear
	 */
	private void resetSpinner(String noOfDoors, String fuelType, String engine, String gear) {
		// Clears and disables the spinners at and below the level being requested: a chassis
		// request clears chassis, fuel and motor, a fuel request fuel and motor, and an engine
		// request the motor. Gearbox and final requests clear nothing here; the motor listener
		// clears the transmission spinner.
		if (noOfDoors != null && noOfDoors.equals("")) {
			if ((ArrayAdapter<CharSequence>) mSpinnerChassis.getAdapter() != null) {
				((ArrayAdapter<CharSequence>) mSpinnerChassis.getAdapter()).clear();
				mSpinnerChassis.setEnabled(false);
			}

			if ((ArrayAdapter<CharSequence>) mSpinnerFuel.getAdapter() != null) {
				((ArrayAdapter<CharSequence>) mSpinnerFuel.getAdapter()).clear();
				mSpinnerFuel.setEnabled(false);
			}

			if ((ArrayAdapter<CharSequence>) mSpinnerMotor.getAdapter() != null) {
				((ArrayAdapter<CharSequence>) mSpinnerMotor.getAdapter()).clear();
				mSpinnerMotor.setEnabled(false);
			}

		} else if (fuelType != null && fuelType.equals("")) {
			if ((ArrayAdapter<CharSequence>) mSpinnerFuel.getAdapter() != null) {
				((ArrayAdapter<CharSequence>) mSpinnerFuel.getAdapter()).clear();
				mSpinnerFuel.setEnabled(false);
			}

			if ((ArrayAdapter<CharSequence>) mSpinnerMotor.getAdapter() != null) {
				((ArrayAdapter<CharSequence>) mSpinnerMotor.getAdapter()).clear();
				mSpinnerMotor.setEnabled(false);
			}

		} else if (engine != null && engine.equals("")) {
			if ((ArrayAdapter<CharSequence>) mSpinnerMotor.getAdapter() != null) {
				((ArrayAdapter<CharSequence>) mSpinnerMotor.getAdapter()).clear();
				mSpinnerMotor.setEnabled(false);
			}
		}
	}

	/** Va ad aggiungere alla mappa relativa alla scatola, la chiave (nome commerciale) e il valore (id del tipo di scatola) */
	private void addGear(String gearboxCommercialName, String id) {
		// Creates the map on first use and keeps the first id seen for each trimmed name; later
		// vehicles with the same name do not replace it.
		if (mGearMap == null) {
			mGearMap = new HashMap<String, String>();
		}
		if (!mGearMap.containsKey(gearboxCommercialName.trim())) {
			mGearMap.put(gearboxCommercialName.trim(), id.trim());
		}
	}

	/** Va ad aggiungere alla mappa relativa al motore, la chiave (nome commerciale) e il valore (id del tipo di motore) */
	private void addMotor(String engineCommercialName, String id) {
		// Same rule as addGear: the map is created on first use, the key is trimmed, and the first
		// id wins.
		if (mMotorMap == null) {
			mMotorMap = new HashMap<String, String>();
		}
		if (!mMotorMap.containsKey(engineCommercialName.trim())) {
			mMotorMap.put(engineCommercialName.trim(), id.trim());
		}
	}

	/** Va ad aggiungere alla mappa relativa al carburante, la chiave (nome commerciale) e il valore (id del tipo di carburante) */
	private void addFuel(String fuelTypeCommercialName, String id) {
		// Same rule as addGear, applied to fuel types.
		if (mFuelMap == null) {
			mFuelMap = new HashMap<String, String>();
		}
		if (!mFuelMap.containsKey(fuelTypeCommercialName.trim())) {
			mFuelMap.put(fuelTypeCommercialName.trim(), id.trim());
		}
	}

	/** Va ad aggiungere alla mappa relativa alla carrozzeria, la chiave (nome commerciale) e il valore (id del tipo di carrozzeria) */
	private void addChassis(String noOfDoorsCommercialName, String noOfDoorsId) {
		// Same rule as addGear; setUpChassis reads this map right after a chassis response that
		// had vehicles, so the map exists by then.
		if (mChassisMap == null) {
			mChassisMap = new HashMap<String, String>();
		}
		if (!mChassisMap.containsKey(noOfDoorsCommercialName.trim())) {
			mChassisMap.put(noOfDoorsCommercialName.trim(), noOfDoorsId.trim());
		}
	}

	/**
	 * Aggiunge una vettura al profilo di un utente. Occorre un Bearer Token e la scelta della configurazione.
	 */
	private void addVehicleRequest() {

		// Builds and sends the create request only when the cascade has produced a vehicle;
		// otherwise it shows the not-chosen dialog. A load is attached only for professional
		// models with id "20" or "21", while the load spinner is visible and its value is set.
		if (mVehicleChoice != null) {

			final CreateVehicleRequest car = new CreateVehicleRequest();
			car.setAuthToken(mAuthToken);

			/** creo l'oggetto vettura da spedire al server */
			com.selledor.ecodrive.model.Vehicle v = createVehicleFromCarConfiguration(mVehicleChoice);
			car.setVehicle(v);

			if (mIsProfessional && (mVehicleChoice.getModelId().equals("20") || mVehicleChoice.getModelId().equals("21"))) {
				if (mSpinnerLoad.isShown() && !TextUtils.isEmpty(loadValue)) {
					try {
						// The percent sign is stripped and the number is mapped by percentToLoad.
						// Example: "75%" becomes 75 and then load 750, while text that is not a
						// number falls back to a load of 1.
						int loadPercentage = Integer.parseInt(loadValue.replace("%", ""));

						int load = percentToLoad(loadPercentage);
						car.setDefaultLoad(load);

					} catch (NumberFormatException e) {
						car.setDefaultLoad(1);
						Utils.printError(e);
					}
				}
			}

			// Progress stays up until one of the four callbacks hides it on mHandler's thread.
			showProgress(null);
			car.setListener(new NetworkServiceListener<CreateVehicleResponse>() {

				@Override
				public void requestFault(final Fault f) {

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							hideProgress();
							Bundle args = new Bundle();

							// A bad request fault gets its own message; every other fault, failure
							// status or exception shows the generic failure text in dialog 100.
							if (f.getFault().equals("BadRequestFault")) {
								args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_add_vehicle_bad_request_fault));
							} else {
								args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_add_car_failed));
							}

							showDialog(100, args);
						}
					});
				}

				@Override
				public void requestFailed(int status) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							Bundle args = new Bundle();
							args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_add_car_failed));
							showDialog(100, args);
						}
					});
				}

				@Override
				public void requestFailed(Throwable t) {

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							hideProgress();
							Bundle args = new Bundle();
							args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_add_car_failed));
							showDialog(100, args);
						}
					});
				}

				@Override
				public void requestPerformed(CreateVehicleResponse result) {

					final CreateVehicleResponse response = result;

					// Success opens the DIALOG_CAR_ADDED dialog, whose close button returns
					// RESULT_OK to the caller.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							hideProgress();
							Bundle args = new Bundle();
							args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_add_car_occurred));
							showDialog(DIALOG_CAR_ADDED, args);

							Log.d(getPackageName(), "CreateVehicleResponse" + response.getVehicleId());
						}
					});
				}

			});

			NetworkService.getInstance().executeRequest(car);
		} else {
			Bundle args = new Bundle();
			args.putString("ecodrive.dialog.message", getString(R.string.ecodrive_car_not_choice));
			showDialog(100, args);
		}
	}

	/**
	 * Crea l'oggetto vettura da spedire al server a partire dalla configurazione scelta dall'utente.
	 *
	 * @return l'oggetto vettura
	 */
	private com.selledor.ecodrive.model.Vehicle createVehicleFromCarConfiguration(Vehicle v) {
		// Copies the spec id from the chosen vehicle and adds the colour and the conversion
		// details. In super app mode it also sets the VIN from the session as the vehicle id;
		// outside that mode the vehicle id stays null.
		com.selledor.ecodrive.model.Vehicle vSend = new com.selledor.ecodrive.model.Vehicle();
		vSend.setEcoIndexSpecId(v.getEcoIndexSpecId());
		// When there are several colours, position 0 is the "-" placeholder, hence the minus one.
		// Example: with three colours, spinner position 2 sends the name of colour index 1. With a
		// single colour there is no placeholder, the position is 0, and that colour is sent.
		if (mSpinnerColor != null && mSpinnerColor.getCount() > 0 && mSpinnerColor.getSelectedItemPosition() > 0) {
			vSend.setColour(mGetAllColoursResponse.getColours()[mSpinnerColor.getSelectedItemPosition() - 1].getName());
		} else if (mSpinnerColor != null && mSpinnerColor.getCount() == 1) {
			vSend.setColour(mGetAllColoursResponse.getColours()[0].getName());
		} else {
			// Reached when the "-" placeholder is selected or the colour spinner is empty.
			vSend.setColour("white");
		}
		vSend.setVehicleId(null);

		ConversionDetails cd = new ConversionDetails();
		// These conversion numbers are the same fixed values for every vehicle sent.
		cd.setBaseLength(104);
		cd.setGrossWeight(100);
		cd.setLength(101);
		cd.setRoofHeight(102);
		cd.setUnladenWeight(103);
		cd.setWidth(105);
		vSend.setConversionDetails(cd);

		vSend.setApplication(null);
		if (Constants.LAUNCH_SUPER_APP) {
			EcoDriveObjBean ecoDriveObj = (EcoDriveObjBean) session.get("ECO_DRIVE_OBJ");
			vSend.setNip(null);
			vSend.setVehicleId(ecoDriveObj.getVin());
		}

		return vSend;
	}

	/**
	 * Converte la percentuale di carico nel valore di carico da inviare al server; per valori non previsti ritorna 1.
	 */
	public int percentToLoad(int percent) {
		// Maps the four load percentages to load values; any other input keeps the default 1.
		// Example: 25 gives 250, 50 gives 500, 75 gives 750 and 100 gives 1005.
		int load = 1;
		switch (percent) {
			case 25:
				load = 250;
				break;
			case 50:
				load = 500;
				break;
			case 75:
				load = 750;
				break;
			case 100:
				load = 1005;
				break;
		}
		return load;
	}
}
