/*
 * Uploads recorded driving data files for one vehicle, then tells the server to refresh its
 * records. An intent supplies the vehicle id, auth token, NIP, fleet code, professional flag and
 * load. A worker thread scans a data folder on external storage for one rendering-map file and a
 * list of edd bin files. It then runs an asynchronous chain for each bin file: upload the map,
 * upload the bin file with the returned map id, and poll the upload status until the server says
 * Successful or Failed. When the list is empty it sends the follow-up requests. Progress and
 * outcomes reach the UI only as broadcasts, some carrying display text and some carrying control
 * tokens.
 */
package com.selledor.ecodrive;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import com.selledor.ecodrive.model.Journey;
import com.selledor.ecodrive.model.JourneyUpdate;
import com.selledor.ecodrive.model.UploadStatus;
import com.selledor.ecodrive.model.service.fleet.SynchFleetDataRequest;
import com.selledor.ecodrive.model.service.journey.GetIncompleteJourneysRequest;
import com.selledor.ecodrive.model.service.journey.GetIncompleteJourneysResponse;
import com.selledor.ecodrive.model.service.journey.GetUploadStatusRequest;
import com.selledor.ecodrive.model.service.journey.GetUploadStatusResponse;
import com.selledor.ecodrive.model.service.journey.UpdateJourneysRequest;
import com.selledor.ecodrive.model.service.journey.UploadBinFileRequest;
import com.selledor.ecodrive.model.service.journey.UploadBinFileResponse;
import com.selledor.ecodrive.model.service.journey.UploadDataRenderingMapRequest;
import com.selledor.ecodrive.model.service.journey.UploadDataRenderingMapResponse;
import com.selledor.ecodrive.model.service.user.UpdateDriverExtRequest;
import com.selledor.ecodrive.net.Fault;
import com.selledor.ecodrive.net.NetworkService;
import com.selledor.ecodrive.net.NetworkServiceListener;
import com.selledor.ecodrive.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadBinService extends IntentService {

	/**
	 * Full-name regex used with String.matches: "edd", any characters, any one character, then
	 * "bin". For example, "edd42.bin" matches, and so does a map name like "eddrm.42.bin", which
	 * is why the map pattern is always tested first.
	 */
	private static final String EDD_FILE_EXPRESSION = "edd.*.bin";
	/**
	 * Matches any name starting with "eddrm". The branch without a NIP appends FILE_EXTENSION,
	 * giving "eddrm.*.bin", where the dot before bin matches any character.
	 */
	private static final String DRM_FILE_EXPRESSION = "eddrm.*";
	private static final String FILE_EXTENSION = ".bin";
	
	/**
	 * Milliseconds to sleep between status polls while the server still reports Processing.
	 */
	private static final int STATUS_POLLING_TIME = 15000;
	/**
	 * Set by the worker in run() before the scan; it points at the Data folder that is searched.
	 */
	private File mIFiatFolder;
	
	public UploadBinService() {
		// The name is passed to IntentService, which uses it for its handler thread.
		super("com.selledor.uploadbinservice");
	}

	/**
	 * Returns the text between the last two dots of the name. For example, "eddrm.12345.bin" loses
	 * ".bin" to give "eddrm.12345", and the part after its last dot is "12345".
	 */
	private String getNipFromDRMfile(String fileName) {
		String result = fileName.substring(0,
				fileName.lastIndexOf('.'));
		result = result.substring(result.lastIndexOf('.') + 1,
				result.length());
		return result;
	}

	/**
	 * Every message goes out under the same action in the MESSAGE extra and reaches only receivers
	 * holding the named permission. Receivers must tell display strings apart from tokens such as
	 * STOP_PROGRESSBAR_UPLOAD.
	 */
	private void sendMyBroadcast(String message) {
		Intent myBroadcastIntent = new Intent();
		myBroadcastIntent.setAction("com.selledor.ecodrive.upload.message");
		myBroadcastIntent.putExtra("MESSAGE", message);
		sendBroadcast(myBroadcastIntent,"com.selledor.ecodrive.permission_uc_mobile");

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	

	/**
	 * Copies the extras into a fresh Worker and starts it, so onHandleIntent returns at once and
	 * the whole upload runs on that separate thread. Absent extras become null strings, false, and
	 * a load of -1.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		Utils.shortLong("UPLOAD SERVICE STARTING");
		Worker mWorker = new Worker();
		mWorker.tVehicleId = intent
				.getStringExtra("ecodrive.extra.vehicle");
		mWorker.tAuthToken = intent
				.getStringExtra("ecodrive.extra.auth.token");
		mWorker.tVehicleNip = intent
				.getStringExtra("ecodrive.extra.nip_vehicle");
		mWorker.tFleetCode = intent
				.getStringExtra("ecodrive.extra.fleet");
		mWorker.tIsProfessionalVehicle = intent.getBooleanExtra("ecodrive.extra.vehicle.isprofessional", false);
		// A load of -1 when the extra is absent is copied unchanged into every JourneyUpdate.
		mWorker.tVehicleLoad = intent.getIntExtra("ecodrive.extra.load.vehicle",-1);

		mWorker.start();
	}

	/**
	 * Use a thread to do the complete
	 * upload process.
	 */
	private class Worker extends Thread {
		private String tVehicleId;
		private String tAuthToken;
		/**
		 * Upload queue. The file at index 0 is the one in flight, and it leaves the list only when
		 * a final status arrives.
		 */
		private ArrayList<File> tBinFiles;
		/**
		 * The single rendering-map file. It is re-uploaded before each bin file and deleted only
		 * after the list has been emptied.
		 */
		private File tDrmFile;
		private String tVehicleNip;
		private String tFleetCode;
		private boolean tIsProfessionalVehicle;
		private int tVehicleLoad;
	
		private Worker() {
			tBinFiles = new ArrayList<File>();
		}
		
		/**
		 * Compiles the NIP as a regex and uses find() on the file's first line, so the NIP may
		 * appear anywhere in that line and any metacharacters are interpreted. For an empty file,
		 * readLine gives null and the matcher throws; that exception and any I/O error are logged
		 * and the method returns false.
		 */
		private boolean isNipEquals(String nip, File file) {
			Pattern p = Pattern.compile(nip);
			FileReader fr = null;
			try {
				fr = new FileReader(file);
				BufferedReader br;
				br = new BufferedReader(fr);
				CharSequence seq = br.readLine();
				Matcher m = p.matcher(seq);
				fr.close();
				br.close();
				return m.find();

			} catch (FileNotFoundException e) {
				Utils.printError(e);
			} catch (IOException e) {
				Utils.printError(e);
			}catch(NullPointerException e){
				Utils.printError(e);
			} finally {
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						Utils.printError(e);
					}
				}
			}
			
			return false;
		}
		
		
		private GetUploadStatusResponse status;
		
		
		/**
		 * Written by the bin upload callback and read by statusRequest for the upload id.
		 */
		private UploadBinFileResponse uploadBinFileResponse;
		/**
		 * Written by the map upload callback; its server map id is attached to the following bin
		 * upload.
		 */
		private UploadDataRenderingMapResponse uploadDataRenderingMapResponse;
		
		
		/**
		 * Sends the fleet sync request with empty URLs. Every outcome is ignored, so the callers
		 * carry on without waiting for it.
		 */
		private void synchFleetDataRequest(String code) {
			SynchFleetDataRequest _request = new SynchFleetDataRequest();
			_request.setAuthToken(tAuthToken);
			_request.setFleetCode(code);
			_request.setFleetUrl("");
			_request.setFleetUrlData("");
			_request.setListener(new NetworkServiceListener<Void>() {

				@Override
				public void requestFault(Fault fault) {

				}

				@Override
				public void requestFailed(Throwable error) {

				}

				@Override
				public void requestPerformed(Void result) {

				}

				@Override
				public void requestFailed(int code) {

				}
			});
			NetworkService.getInstance().executeRequest(_request);
		}
		
		/**
		 * Fetches the incomplete journeys for the vehicle and hands them on to be updated. Every
		 * other outcome broadcasts START_UPDATE_GRAPHIC directly, so the UI refresh is signalled
		 * on each path.
		 */
		private void checkIncompleteCarProfessionalJourneys(){
			GetIncompleteJourneysRequest mRequest = new GetIncompleteJourneysRequest();
			mRequest.setAuthToken(tAuthToken);
			mRequest.setVehicleId(tVehicleId);
			mRequest.setListener(new NetworkServiceListener<GetIncompleteJourneysResponse>() {
				
				@Override
				public void requestPerformed(GetIncompleteJourneysResponse mResponse) {
					Utils.shortLong("REQUEST INCOMPLETE Journey performed");
					if(mResponse != null){
						// When the response holds no journeys, getJourneysUpdate returns null and
						// that null is sent as the update list.
						updateIncompleteCarProfessionalJourney(getJourneysUpdate(mResponse.getJourneys()));
					}else{
						Utils.shortLong("REQUEST INCOMPLETE Journey performed - NULL RESULT");
						sendMyBroadcast("START_UPDATE_GRAPHIC");
					}
				}
				
				@Override
				public void requestFailed(Throwable error) {
					Utils.shortLong("REQUEST INCOMPLETE REQUEST JOURNEY Throwable "+error.getLocalizedMessage());
					sendMyBroadcast("START_UPDATE_GRAPHIC");
					
				}
				
				@Override
				public void requestFault(Fault fault) {
					Utils.shortLong("REQUEST INCOMPLETE REQUEST JOURNEY Fault "+fault.getAdditionalInfo());
					sendMyBroadcast("START_UPDATE_GRAPHIC");
				}
				
				@Override
				public void requestFailed(int code) {
					Utils.shortLong("REQUEST INCOMPLETE REQUEST JOURNEY status "+code);
					sendMyBroadcast("START_UPDATE_GRAPHIC");
				}
			});
			
			NetworkService.getInstance().executeRequest(mRequest);
		}
		
		/**
		 * Builds one update per journey at the same index, each carrying the intent's load. For
		 * example, three journeys with load 2 give three updates with load 2. A null journey
		 * leaves an empty update in its slot, and a null or empty input gives null.
		 */
		private JourneyUpdate[] getJourneysUpdate(Journey[] journeys){
			JourneyUpdate mJourneyUpdates[] = null;
			if(journeys != null && journeys.length > 0){
				mJourneyUpdates = new JourneyUpdate[journeys.length];
				for (int j = 0; j < journeys.length; j++) {
					mJourneyUpdates[j] = new JourneyUpdate();
					if (journeys[j] != null) {
						mJourneyUpdates[j].setJourneyId(journeys[j]
								.getJourneyId());
						mJourneyUpdates[j].setLoad(tVehicleLoad);
						Utils.shortLong("REQUEST INCOMPLETE UPDATE JourneyUpdate[" + j + "] "
								+ mJourneyUpdates[j].getJourneyId() + " "
								+ mJourneyUpdates[j].getLoad());
					}
				}
			}
			
			return mJourneyUpdates;
		}
			
		
		/**
		 * On success it syncs fleet data when a fleet code was given, then broadcasts
		 * START_UPDATE_GRAPHIC. Each failure outcome only broadcasts.
		 */
		private void updateIncompleteCarProfessionalJourney(JourneyUpdate[] mJourneyUpdates){
			UpdateJourneysRequest mUpdateJourneyRequest = new UpdateJourneysRequest();
			mUpdateJourneyRequest.setAuthToken(tAuthToken);
			mUpdateJourneyRequest.setJourneyUpdates(mJourneyUpdates);
			mUpdateJourneyRequest.setListener(new NetworkServiceListener<Void>() {
				
				@Override
				public void requestPerformed(Void result) {
					if((tFleetCode != null)){
						synchFleetDataRequest(tFleetCode);
					}
					sendMyBroadcast("START_UPDATE_GRAPHIC");
				}
				
				@Override
				public void requestFailed(Throwable error) {
					sendMyBroadcast("START_UPDATE_GRAPHIC");
					
				}
				
				@Override
				public void requestFault(Fault fault) {
					sendMyBroadcast("START_UPDATE_GRAPHIC");
				}
				
				@Override
				public void requestFailed(int code) {
					sendMyBroadcast("START_UPDATE_GRAPHIC");
					
				}
			});
			NetworkService.getInstance().executeRequest(mUpdateJourneyRequest);
		}
		
		/** Check for allocated BIN files .*/
		private void pool() {
			
			// Decides the next step of the chain. An empty list means every bin file has reached a
			// final status, so the run is finished off. Otherwise the map and then the head file
			// are uploaded.
			if (tBinFiles.isEmpty()) {
				
				if (tDrmFile != null)  {
					// The map file is deleted only now because each bin upload needed a fresh map
					// upload first.
					tDrmFile.delete();
					tDrmFile = null;
				}
				
				// Reports the driver and vehicle to the server. The outcome is only printed and
				// does not hold up the broadcasts below.
				UpdateDriverExtRequest updateReq = new UpdateDriverExtRequest();
				updateReq.setAuthToken(tAuthToken);
				updateReq.setVehicleid(tVehicleId);
				updateReq.setListener(new NetworkServiceListener<Void>() {
				
					@Override
					public void requestFailed(int code) {
						System.out.println("UpdateDriverExtRequest - requestFailed "+code);
					
					}
				
					@Override
					public void requestFault(Fault fault) {
						System.out.println("UpdateDriverExtRequest - requestFault "+fault.getFault());
						
					}
				
					@Override
					public void requestFailed(Throwable error) {
						System.out.println("UpdateDriverExtRequest - requestFailed "+error);
						
					}
				
					@Override
					public void requestPerformed(Void result) {
						System.out.println("UpdateDriverExtRequest - PERFORMED ");
						 
					}
				});
				NetworkService.getInstance().executeRequest(updateReq);
			
				
				 sendMyBroadcast(Utils.getString(getApplicationContext(),R.string.ecodrive_upload_done));
				 sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
				 sendMyBroadcast("START_TIMER");
				 // Professional vehicles go through the incomplete-journey path, which sends
				 // START_UPDATE_GRAPHIC itself. Other vehicles sync fleet data first when a code
				 // is present.
				 if(tIsProfessionalVehicle){
					 	checkIncompleteCarProfessionalJourneys();
				 }else{
					if ((tFleetCode != null)) {
						synchFleetDataRequest(tFleetCode);
						sendMyBroadcast("START_UPDATE_GRAPHIC");
					}else{
						sendMyBroadcast("START_UPDATE_GRAPHIC");
					}
				 }
			}else {	
				// The map is uploaded again for each bin file because the bin request needs the
				// map id from a fresh map response.
				uploadDataRenderingMapRequest();
			}
		}

		/**
		 * Streams the head bin file, using the URL-encoded token and the map id from the latest
		 * map response. The returned value is whatever the field holds when the call returns; the
		 * new response arrives through requestPerformed.
		 */
		private UploadBinFileResponse uploadBinFileRequest() {
			
			try {
				UploadBinFileRequest request = new UploadBinFileRequest();
				request.setAuthToken(URLEncoder.encode(tAuthToken, "UTF-8"));
				request.setServerDataRenderingMapId(uploadDataRenderingMapResponse.getServerDataRenderingMapId());
				request.setVehicleId(tVehicleId);
				request.setStream(new FileInputStream(tBinFiles.get(0)));
				request.setListener(new NetworkServiceListener<UploadBinFileResponse>() {
					
					@Override
					public void requestPerformed(UploadBinFileResponse result) {
						
						uploadBinFileResponse = result;
						if (uploadBinFileResponse == null) {
							sendMyBroadcast(Utils.getString(
									getApplicationContext(),R.string.ecodrive_upload_failed));
							sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
							sendMyBroadcast("START_TIMER");
							return;
						}
						if (uploadBinFileResponse != null ) {
							try {
								// Waits 8 seconds after a successful upload before the first
								// status poll.
								Thread.sleep(8000);
								statusRequest();

							} catch (Exception e) {		
								Utils.printError(e);
								
							}
						}

					}

					

					@Override
					public void requestFault(Fault fault) {
						Utils.shortLong("REQueST BIN FAILED "+fault.getFault()+" "+fault.getAdditionalInfo());
						sendMyBroadcast(Utils.getString(
								getApplicationContext(),R.string.ecodrive_upload_failed));
						sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
						sendMyBroadcast("START_TIMER");
						
					}

					@Override
					public void requestFailed(Throwable error) {
						sendMyBroadcast(Utils.getString(
								getApplicationContext(),R.string.ecodrive_upload_failed));
						sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
						sendMyBroadcast("START_TIMER");
						
					}

					@Override
					public void requestFailed(int code) {
						Utils.shortLong("uploadBinFileRequest FAILED "+code);
						sendMyBroadcast(Utils.getString(
								getApplicationContext(),R.string.ecodrive_upload_failed));
						sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
						sendMyBroadcast("START_TIMER");
						
					}

				});
				NetworkService.getInstance().executeRequest(request);

			} catch (FileNotFoundException e) {
				Utils.printError(e);
			} catch (UnsupportedEncodingException e) {
				Utils.printError(e);
			}

			return uploadBinFileResponse;
		}

		/**
		 * Uploads the map file and, on a non-null response, stores it and continues with
		 * uploadBinFileRequest. Null or failed responses end the run with the failure broadcasts.
		 */
		private void uploadDataRenderingMapRequest() {
		
			// Used only for the log line; pool calls this only when the list is not empty.
			File file = tBinFiles.get(0);
			Utils.shortLong("uploadBinFileRequest "+file.getName()+" "+file.exists()+" "+file.canRead());
			try {
				UploadDataRenderingMapRequest mRequest = new UploadDataRenderingMapRequest();
				mRequest.setAuthToken(URLEncoder.encode(tAuthToken, "UTF-8"));
				mRequest.setStream(new FileInputStream(tDrmFile));
				
				mRequest.setListener(new NetworkServiceListener<UploadDataRenderingMapResponse>() {
					
					@Override
					public void requestPerformed(UploadDataRenderingMapResponse result) {
						if (result == null) {
							sendMyBroadcast(Utils.getString(
									getApplicationContext(),R.string.ecodrive_upload_failed));
							sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
							sendMyBroadcast("START_TIMER");
							return;
						}
						Utils.shortLong("DRM UPLOADED "+result.getServerDataRenderingMapId());
						uploadDataRenderingMapResponse = result;		
						if (uploadDataRenderingMapResponse != null ) {
							uploadBinFileRequest();
						}
					}

					

					@Override
					public void requestFault(Fault fault) {
						Utils.shortLong("UploadDataRenderingMapRequest Failed "+fault.getAdditionalInfo()+" "+fault.getFault());
						sendMyBroadcast(Utils.getString(
								getApplicationContext(),R.string.ecodrive_upload_failed));
						sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
						sendMyBroadcast("START_TIMER");
						
					}

					@Override
					public void requestFailed(Throwable error) {
						Utils.shortLong("UploadDataRenderingMapRequest Failed "+error.getMessage()+" "+error.getStackTrace().toString());
						sendMyBroadcast(Utils.getString(
								getApplicationContext(),R.string.ecodrive_upload_failed));
						sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
						sendMyBroadcast("START_TIMER");
						
					}

					@Override
					public void requestFailed(int code) {
						Utils.shortLong("UploadDataRenderingMapRequest Failed "+code);
						sendMyBroadcast(Utils.getString(
								getApplicationContext(),R.string.ecodrive_upload_failed));
						sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
						sendMyBroadcast("START_TIMER");
						
					}

					
				});
				
				NetworkService.getInstance().executeRequest(mRequest);

			} catch (FileNotFoundException e) {
				Utils.printError(e);
			} catch (UnsupportedEncodingException e) {
				Utils.printError(e);
			}
		}

		/**
		 * Asks for the status of the last bin upload by its id, sending the token without URL
		 * encoding. A non-null response passes its description to checkStatusUpload, which may
		 * call this again.
		 */
		private GetUploadStatusResponse statusRequest() {

			GetUploadStatusRequest request = new GetUploadStatusRequest();
			try {
				request.setAuthToken(tAuthToken);
				request.setUploadID(uploadBinFileResponse.getUploadId());
				request.setListener(new NetworkServiceListener<GetUploadStatusResponse>() {
					
					private GetUploadStatusResponse status;
					
					@Override
					public void requestPerformed(GetUploadStatusResponse result) {
						status = result;
						
						if(status == null){
							Utils.hardLong("Status NULL");
							sendMyBroadcast(Utils.getString(
									getApplicationContext(),R.string.ecodrive_upload_failed));
							sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
							sendMyBroadcast("START_TIMER");
						}else{
							UploadStatus mUploadStatus = status.getUploadStatus();
							checkStatusUpload(mUploadStatus.getStatusDescription());
					
						}
					}


					@Override
					public void requestFault(Fault fault) {
						sendMyBroadcast(Utils.getString(
								getApplicationContext(),R.string.ecodrive_upload_failed));
						sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
						sendMyBroadcast("START_TIMER");
						
					}

					
					@Override
					public void requestFailed(Throwable error) {
						sendMyBroadcast(Utils.getString(
								getApplicationContext(),R.string.ecodrive_upload_failed));
						sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
						sendMyBroadcast("START_TIMER");
						
					}

					@Override
					public void requestFailed(int code) {
						sendMyBroadcast(Utils.getString(
								getApplicationContext(),R.string.ecodrive_upload_failed));
						sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
						sendMyBroadcast("START_TIMER");
						
					}

				
				});

				NetworkService.getInstance().executeRequest(request);
			} catch (Exception e) {
				Utils.printError(e);
			}
			return status;
		}

		
		/**
		 * Only three descriptions are acted on, and any other text ends the chain silently. On
		 * Successful the head file is removed from the list and deleted, then the next one starts.
		 * On Processing the method waits STATUS_POLLING_TIME and polls again. On Failed the file
		 * is dropped from the list but kept on disk, then the next one starts.
		 */
		private void checkStatusUpload(String statusDescription){

			if(statusDescription.equals("Successful")){
				File file = tBinFiles.remove(0);	
				Utils.hardLong("Successful");
				boolean removed = file.delete();
				Utils.d("FILE Removed "+removed);
				if ((file != null) && (file.getName() != null) && (!file.getName().equals(""))) {
				
					sendMyBroadcast(Utils.getString(getApplicationContext(),R.string.ecodrive_file_load));
					
					
				}
				pool();
			}else if(statusDescription.equals("Processing")){
				try {
					// Each poll is reached through the previous response's callback, so polling
					// continues until a final status or a request failure.
					Thread.sleep(STATUS_POLLING_TIME);
					statusRequest();
				} catch (Exception e) {
					Utils.printError(e);
					
				}
			}else if (statusDescription.equals("Failed")) {
				Utils.hardLong("STATUS FAILED");
				File file2 = tBinFiles.remove(0);
				if ((file2 != null) && (file2.getName() != null)
						&& (!file2.getName().equals(""))) {
					sendMyBroadcast("File "+Utils.getString(getApplicationContext(),R.string.ecodrive_file_not_load));
				}
				pool();
			}
				
		}
		
		/** Start processing. */
		@Override
		public void run() {

			// Any exception during the scan or the first step ends in the same failure broadcasts.
			try {

				mIFiatFolder = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ File.separator + "iFiat"
						+ File.separator + "ecoDrive" +File.separator+"Data"+ File.separator);

				// If the folder is missing, nothing is broadcast and the thread simply ends.
				if (mIFiatFolder.exists() && mIFiatFolder.isDirectory()) {
					
					// listFiles gives no guaranteed order, so the upload order follows whatever
					// order the platform returns.
					for (File current : mIFiatFolder.listFiles()) {

						// With a known NIP, both kinds of file must contain it in their first
						// line. A later matching map file replaces an earlier one.
						if (tVehicleNip != null) {
							Utils.hardLong("Car with NIP "+tVehicleNip);
							if (((current.getName()).matches(DRM_FILE_EXPRESSION))
									&& (isNipEquals(tVehicleNip, current))) {
								// there can be only one...
								tDrmFile = current;
							} else if (((current.getName())
									.matches(EDD_FILE_EXPRESSION))
									&& (isNipEquals(tVehicleNip, current))) {
								tBinFiles.add(current);
							}
  
						} else {
							
							// Without a NIP, the first map file whose name matches gives the NIP.
							// Later iterations then take the NIP branch and check file contents,
							// while bin files listed before it were added unchecked.
							Utils.hardLong("Car without NIP");
							if (((current.getName())
									.matches(DRM_FILE_EXPRESSION + FILE_EXTENSION))) {
								tVehicleNip = getNipFromDRMfile(current.getName());
								tDrmFile = current;
							
							} else if (((current.getName()).matches(EDD_FILE_EXPRESSION))) {
								tBinFiles.add(current);
							}
						}
						
					}
					// Both a map file and at least one bin file are required; otherwise the
					// no-file message is sent instead.
					if (tDrmFile != null && !tBinFiles.isEmpty()) {
						
						// The %N placeholder is replaced by the count; for example, three bin
						// files give "3".
						sendMyBroadcast(Utils.getString(getApplicationContext(),R.string.ecodrive_files_found).replace("%N", Integer.toString(tBinFiles.size())));
						pool();
					} else {
						sendMyBroadcast(Utils.getString(getApplicationContext(),R.string.ecodrive_no_file));
						sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
						sendMyBroadcast("START_TIMER");
					}
				}

				
			} catch (Exception e) {
				Utils.printError(e);
				sendMyBroadcast(Utils.getString(
						getApplicationContext(),R.string.ecodrive_upload_failed));
				sendMyBroadcast("STOP_PROGRESSBAR_UPLOAD");
				sendMyBroadcast("START_TIMER");
			}
		}
	}

	
}
