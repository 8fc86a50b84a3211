package com.selledor.ecodrive.net;

import android.content.Context;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.selledor.ecodrive.R;
import com.selledor.ecodrive.model.CommunityInfo;
import com.selledor.ecodrive.model.DistanceFormat;
import com.selledor.ecodrive.model.DrivingCategory;
import com.selledor.ecodrive.model.FuelEfficiencyFormat;
import com.selledor.ecodrive.model.InCarApplicationVariant;
import com.selledor.ecodrive.model.JourneyType;
import com.selledor.ecodrive.model.Language;
import com.selledor.ecodrive.model.LengthFormat;
import com.selledor.ecodrive.model.MassFormat;
import com.selledor.ecodrive.model.UploadJourneyResult;
import com.selledor.ecodrive.model.UploadPriority;
import com.selledor.ecodrive.model.UploadState;
import com.selledor.ecodrive.model.VolumeFormat;
import com.selledor.ecodrive.model.service.FileUploadServiceRequest;
import com.selledor.ecodrive.model.service.ServiceRequest;
import com.selledor.ecodrive.model.service.journey.GetVehicleImageRequest;
import com.selledor.ecodrive.model.service.journey.GetVehicleImageResponse;
import com.selledor.ecodrive.utils.ApplicationContextProvider;
import com.selledor.ecodrive.utils.MessageUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client of the eco:Drive web services. Each request is POSTed to its endpoint on a worker
 * thread: its bean as JSON, or for a file upload the file's bytes. The reply is parsed into the
 * request's output class and handed to its listener. A reply that carries a "Fault" goes to
 * requestFault, any other status than 200 to requestFailed(status), and an error on the way to
 * requestFailed(error). Dates travel in the .NET form "/Date(ms+hhmm)/" and the model's enums as
 * numbers.
 *
 * All endpoints hang off one base URL, the string resource ecodrive_ws_base_url.
 */
public class NetworkService {

	private static final String TAG = "NetworkService";
	private static final int TIMEOUT = 30000;
	private static final String APPLICATION_ID = "com.selledor.ecoDrive.mobile";
	/** Size in pixels of the car pictures asked for; the galleries scale them. */
	private static final int VEHICLE_IMAGE_WIDTH = 640;
	private static final int VEHICLE_IMAGE_HEIGHT = 360;

	public static String ENDPOINT_AUTHENTICATION;
	public static String ENDPOINT_USER;
	public static String ENDPOINT_JOURNEY;
	public static String ENDPOINT_FLEET;
	public static String ENDPOINT_MIGRATION;
	public static String END_POINT_SOCIAL;
	public static String END_POINT_SOCIAL_SERVICE;
	public static String ENDPOINT_REGISTY_ALL_COLOURS;
	public static String ENDPOINT_REGISTY_ALL_ENGINES;
	public static String ENDPOINT_REGISTY_ALL_FUEL_TYPE;
	public static String ENDPOINT_REGISTY_ALL_GEAR;
	public static String ENDPOINT_REGISTY_ALL_MODELS;
	public static String ENDPOINT_REGISTY_ALL_VEHICLES;
	public static String ENDPOINT_REGISTY_GET_VEHICLE_BY_SPEC_ID;
	public static String ENDPOINT_REGISTY_GET_VEHICLE_IMAGE;
	public static String ENDPOINT_REGISTY_LAST_VERSION;
	public static String ENDPOINT_REGISTY_NO_DOORS;
	private static String ENDPOINT_ECOVILLE;

	static {
		Context context = ApplicationContextProvider.getContext();
		setBaseUrl(context != null ? context.getString(R.string.ecodrive_ws_base_url) : "");
	}

	private static NetworkService instance;

	private final ObjectMapper mapper;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Builds every endpoint from the base URL, which ends with "/". The string resource gives it at
	 * start; a local stand-in server (the start runner's, a test's) is set here.
	 */
	public static void setBaseUrl(String base) {
		ENDPOINT_AUTHENTICATION = base + "AuthenticationService.svc/json/";
		ENDPOINT_USER = base + "UserService.svc/json/";
		ENDPOINT_JOURNEY = base + "JourneyService.svc/json/";
		ENDPOINT_FLEET = base + "FleetService.svc/json/";
		ENDPOINT_MIGRATION = base + "MigrationService.svc/json/";
		END_POINT_SOCIAL = base + "SocialNetworkService.svc/json/";
		END_POINT_SOCIAL_SERVICE = base + "SocialService.svc/json/";
		String registry = base + "RegistryService.svc/json/";
		ENDPOINT_REGISTY_ALL_COLOURS = registry + "GetAllColours";
		ENDPOINT_REGISTY_ALL_ENGINES = registry + "GetAllEngines";
		ENDPOINT_REGISTY_ALL_FUEL_TYPE = registry + "GetAllFuelTypes";
		ENDPOINT_REGISTY_ALL_GEAR = registry + "GetAllGearBoxes";
		ENDPOINT_REGISTY_ALL_MODELS = registry + "GetAllModels";
		ENDPOINT_REGISTY_ALL_VEHICLES = registry + "GetVehicles";
		ENDPOINT_REGISTY_GET_VEHICLE_BY_SPEC_ID = registry + "GetVehicleBySpecId";
		ENDPOINT_REGISTY_GET_VEHICLE_IMAGE = registry + "GetVehicleImage";
		ENDPOINT_REGISTY_LAST_VERSION = registry + "GetLastVersionNumber";
		ENDPOINT_REGISTY_NO_DOORS = registry + "GetAllNoOfDoors";
		ENDPOINT_ECOVILLE = END_POINT_SOCIAL + "getCommunityInfo";
	}

	private NetworkService() {
		SimpleModule module = new SimpleModule();
		module.addDeserializer(Calendar.class, new DotNetDateDeserializer());
		module.addSerializer(Calendar.class, new JsonSerializer<Calendar>() {
			@Override
			public void serialize(Calendar value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
				gen.writeString("/Date(" + value.getTimeInMillis() + ")/");
			}
		});
		addEnum(module, DistanceFormat.class);
		addEnum(module, DrivingCategory.class);
		addEnum(module, FuelEfficiencyFormat.class);
		addEnum(module, InCarApplicationVariant.class);
		addEnum(module, JourneyType.class);
		addEnum(module, Language.class);
		addEnum(module, LengthFormat.class);
		addEnum(module, MassFormat.class);
		addEnum(module, UploadJourneyResult.class);
		addEnum(module, UploadPriority.class);
		addEnum(module, UploadState.class);
		addEnum(module, VolumeFormat.class);
		mapper = new ObjectMapper();
		mapper.registerModule(module);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
	}

	private static <E extends Enum<E>> void addEnum(SimpleModule module, Class<E> enumClass) {
		module.addDeserializer(enumClass, new DotNetEnumDeserializer<E>(enumClass));
		module.addSerializer(new DotNetEnumSerializer<E>(enumClass));
	}

	public static synchronized NetworkService getInstance() {
		if (instance == null) {
			instance = new NetworkService();
		}
		return instance;
	}

	/** Sends the request on a worker thread; its listener gets the outcome. */
	public <T> void executeRequest(final ServiceRequest<T> request) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				perform(request);
			}
		});
	}

	private <T> void perform(ServiceRequest<T> request) {
		NetworkServiceListener<T> listener = request.getListener();
		T result;
		try {
			byte[] body;
			String contentType;
			if (request.hasStreams()) {
				body = readAll(((FileUploadServiceRequest<T>) request).getStream());
				contentType = "application/octet-stream";
			} else {
				body = mapper.writeValueAsBytes(request);
				contentType = "application/json; charset=utf-8";
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(request.getEndpoint()).openConnection();
			int status;
			byte[] reply;
			try {
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				connection.setRequestProperty("Accept", "application/json");
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
				status = connection.getResponseCode();
				InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
				reply = in != null ? readAll(in) : new byte[0];
			} finally {
				connection.disconnect();
			}
			MessageUtility.inlineDebug(TAG, request.getEndpoint() + " -> " + status);

			Fault fault = readFault(reply);
			if (fault != null) {
				if (listener != null) {
					listener.requestFault(fault);
				}
				return;
			}
			if (status != HttpURLConnection.HTTP_OK) {
				if (listener != null) {
					listener.requestFailed(status);
				}
				return;
			}
			Class<T> outputClass = request.getOutputClass();
			result = outputClass == null || outputClass == Void.class || reply.length == 0 ? null
					: mapper.readValue(reply, outputClass);
		} catch (Exception e) {
			MessageUtility.inlineDebug(TAG, request.getEndpoint() + " failed: " + e);
			if (listener != null) {
				listener.requestFailed(e);
			}
			return;
		}
		if (listener != null) {
			listener.requestPerformed(result);
		}
	}

	/** The fault a reply carries, or null when it is no JSON object with a "Fault" key. */
	private Fault readFault(byte[] reply) {
		try {
			JsonNode node = mapper.readTree(reply);
			if (node != null && node.isObject() && node.has("Fault")) {
				return mapper.treeToValue(node, Fault.class);
			}
		} catch (IOException e) {
			// not JSON: no fault
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Asks for the picture of a model in a colour. */
	public void getVehicleImage(String authToken, String modelId, String colorId,
			NetworkServiceListener<GetVehicleImageResponse> listener) {
		GetVehicleImageRequest request = new GetVehicleImageRequest();
		request.setApplicationId(APPLICATION_ID);
		request.setAuthToken(authToken);
		request.setModelId(modelId);
		request.setColorId(colorId);
		request.setWidth(VEHICLE_IMAGE_WIDTH);
		request.setHeight(VEHICLE_IMAGE_HEIGHT);
		request.setListener(listener);
		executeRequest(request);
	}

	/** Asks for the community's totals (users and CO2 saved) that Ecoville shows. */
	public void getEcoVilleValues(NetworkServiceListener<CommunityInfo> listener) {
		ServiceRequest<CommunityInfo> request = new ServiceRequest<CommunityInfo>(CommunityInfo.class) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getEndpoint() {
				return ENDPOINT_ECOVILLE;
			}
		};
		request.setListener(listener);
		executeRequest(request);
	}

	/** Parses a reply held in a stream, such as the demo files among the raw resources. */
	public <T> T readFromInputStream(Class<T> outputClass, InputStream in) throws Exception {
		return mapper.readValue(in, outputClass);
	}

	/** Parses the community totals of Ecoville (the demo keeps them as JSON). */
	public CommunityInfo parseXML(InputStream in) throws Exception {
		return readFromInputStream(CommunityInfo.class, in);
	}

	public static InputStream convertStringToStream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}
}
