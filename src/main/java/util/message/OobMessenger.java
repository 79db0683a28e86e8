package util.message;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.fasttrack.DefaultSettings;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.MobileFingerprintSource;
import com.welrotec.idp.mobile.fasttrack.MobileTlsConfiguration;
import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessageManager;
import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessenger;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.MobileMessengerCallback;
import com.welrotec.idp.mobile.fasttrack.messenger.callback.RegistrationCallback;
import com.welrotec.idp.mobile.oob.OobConfiguration;
import com.welrotec.idp.mobile.oob.OobManager;
import com.welrotec.idp.mobile.oob.OobModule;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfile;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationRequest;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.enums.SecureStore;
import util.fasttrack.ArgumentChecker;
import util.fasttrack.FastTrackProvider;
import util.fasttrack.ProtectorTypeMapper;

public class OobMessenger implements MobileMessenger {

	private static OobMessenger instance;
	private MobileMessenger.RootPolicy rootPolicy = DefaultSettings.OOB_ROOT_POLICY;
	private SecureStore clientRegistry;
	private SecureContainerFactory secureContainerFactory;
	private IdpCore idpCore;
	private OobManager oobManager;
	
	public static class Builder extends MobileMessenger.Builder {

		private URL serverUrl;
		private String appId;
		private String appKey;
		private byte[] certificate;
		private byte[] signingKey;
		private RootPolicy rootPolicy = DefaultSettings.OOB_ROOT_POLICY;
		private MobileTlsConfiguration tlsConfiguration = DefaultSettings.TLS_CONFIGURATION;
		private MobileFingerprintSource fingerprintSource = DefaultSettings.DEVICE_FINGERPRINT_SOURCE;

		public Builder(URL serverUrl, String appId, String appKey, byte[] certificate, byte[] signingKey) {
			this.serverUrl = serverUrl;
			this.appId = appId;
			this.appKey = appKey;
			this.certificate = certificate;
			this.signingKey = signingKey;
		}

		@Override
		public MobileMessenger.Builder withMessengerRootPolicy(@NonNull MobileMessenger.RootPolicy rootPolicy) {
			ArgumentChecker.checkNotNull(rootPolicy);
			this.rootPolicy = rootPolicy;
			return this;
		}

		@Override
		public MobileMessenger.Builder withTlsConfiguration(int timeout) {
			tlsConfiguration = new MobileTlsConfiguration(timeout);
			return this;
		}

		@Override
		public MobileMessenger.Builder withTlsConfiguration(int timeout, @NonNull MobileTlsConfiguration.Permit... permits) {
			ArgumentChecker.checkPermits(permits);
			tlsConfiguration = new MobileTlsConfiguration(timeout, permits);
			return this;
		}

		@Override
		public MobileMessenger.Builder withTlsConfiguration(@NonNull MobileTlsConfiguration tlsConfiguration) {
			ArgumentChecker.checkNotNull(tlsConfiguration);
			this.tlsConfiguration = tlsConfiguration;
			return this;
		}
		
		@Override
		public MobileMessenger.Builder withDeviceFingerprintSource(@NonNull MobileFingerprintSource fingerprintSource) {
			ArgumentChecker.checkNotNull(fingerprintSource);
			this.fingerprintSource = fingerprintSource;
			return this;
		}

		@Override
		public MobileMessenger build() {

			OobConfiguration.OobRootPolicy policy;
			switch (rootPolicy) {
			case UNREGISTER:
				policy = OobConfiguration.OobRootPolicy.UNREGISTER;
				break;
			case IGNORE:
				policy = OobConfiguration.OobRootPolicy.IGNORE;
				break;
			default:
				policy = OobConfiguration.OobRootPolicy.FAIL;
			}
			
			/* 
			 * Set configuration for OobManager
			 */
			TlsConfiguration tls = ProtectorTypeMapper.toTlsConfiguration(tlsConfiguration);
			OobConfiguration configuration = new OobConfiguration.Builder().setRootPolicy(policy)
					.setDeviceFingerprintSource(ProtectorTypeMapper.toDeviceFingerprintSource(fingerprintSource))
					.setTlsConfiguration(tls).build();

			IdpCore.updateConfigurations(configuration);
			
			OobMessenger messenger = createInstance(serverUrl, appId, appKey, certificate, signingKey);
			messenger.rootPolicy = rootPolicy;

			return messenger;

		}

	}
	
		
	private static synchronized OobMessenger createInstance(URL serverUrl, String appId, String appKey,
			byte[] certificate, byte[] signingKey) {

		if (instance == null) {
			instance = new OobMessenger(serverUrl, appId, appKey, certificate, signingKey);
		}
		return instance;
	}

	/**
	 * Returns the messenger created by the Builder.
	 * 
	 * @throws IllegalStateException if no messenger has been built yet
	 */
	public static synchronized OobMessenger getInstance() {
		
		if (instance == null) {
			throw new IllegalStateException(decryptString("").intern());
		}
		return instance;
	}

	public MobileMessenger.RootPolicy getRootPolicy() {
		return instance.rootPolicy;
	}

	private OobMessenger(URL serverUrl, String appId, String appKey, byte[] certificate, byte[] signingKey) {
	
		FastTrackProvider provider = FastTrackProvider.getProvider();
		idpCore = provider.getIdpCore();
		secureContainerFactory =  getSecureContainerFactory();
		clientRegistry = SecureStore.getInstance(provider.getContext());
		
		oobManager = OobModule.create().createOobManager(serverUrl, appId, appKey, certificate, signingKey);
	}

	@Override
	public void register(@NonNull String username, @NonNull String deviceName, @NonNull String registrationCode,
			@Nullable Map<String, String> headers, @NonNull final RegistrationCallback callback) {

		// Verify that the incoming parameters are not null
		ArgumentChecker.checkNotNull(username);
		ArgumentChecker.checkNotNull(deviceName);
		ArgumentChecker.checkNotNull(registrationCode);
		ArgumentChecker.checkNotNull(callback);

		try {
			// Verify that the instance is still available
			ArgumentChecker.checkInitialized();
			
		} catch (final FastTrackException ex) {
			runOnMainThread(() -> callback.onError(ex));
			return;
		}
		
		OobRequestParameter requestParameter = null;
		// Check if headers are present and not empty
		if (headers != null && !headers.isEmpty()) {
			requestParameter = new OobRequestParameter.Builder()
					// Convert the Map of header values to SecureString representation
					.setCustomHeader(ProtectorTypeMapper.toSecureStringMap(secureContainerFactory, headers))
					// Build the request parameter
					.build();
		}
		// Wrap the incoming registration code in a SecureString
		SecureString secureCode = idpCore.getSecureContainerFactory().fromString(registrationCode);
		
		// Build the registration request
		OobRegistrationRequest request = new OobRegistrationRequest(username, deviceName,
				OobRegistrationRequest.RegistrationMethod.REGISTRATION_CODE, secureCode);

		// Register the device, include parameter and callback
		oobManager.getOobRegistrationManager().register(request, (OobRegistrationResponse rsp) -> {
			
			// Check for Exception in Reply
			if (rsp.getException() == null) {
				// Something may have gone wrong if registration status was not succeeded
				if (rsp.isSucceeded()) {
					// Retrieve the assigned client id
					String clientId = rsp.getClientId();
					
					try { // Store the client id for the user
						clientRegistry.put(clientId, username);
					} catch (FastTrackException ex) {
						runOnMainThread(() -> callback.onError(ex));
						secureCode.wipe();
						return;
					}
					// Return response to the caller via the callback
					RegistrationResponseAdapter response = new RegistrationResponseAdapter(rsp);
					
					runOnMainThread(() -> callback.onRegistrationResponse(response));
					return;
				}
			}
			runOnMainThread(() -> callback.onError(new FastTrackException(ProtectorTypeMapper.mapErrorCode(rsp.getCode()),
					ProtectorTypeMapper.formatErrorMessage(rsp.getCode(), rsp.getMessage()))));
		}, requestParameter);
	}
	
	private void runOnMainThread(final Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			new Handler(Looper.getMainLooper()).post(runnable);
		}
	}

	@Override
	public void unregister(@Nullable Map<String, String> headers, @NonNull final MobileMessengerCallback callback) {
		ArgumentChecker.checkNotNull(callback);
		String clientId;

		try {
			clientId = clientRegistry.getOnlyKey();
		} catch (final FastTrackException ex) {
			runOnMainThread(() -> callback.onError(ex));
			return;
		}
		
		unregisterClient(clientId, headers, callback, false);
		
	}

	@Override
	public void unregister(@NonNull String clientId, @Nullable Map<String, String> headers,
			@NonNull MobileMessengerCallback callback) {
		ArgumentChecker.checkNotNull(clientId);
		ArgumentChecker.checkNotNull(callback);
		
		unregisterClient(clientId, headers, callback, true);
	}
	
	private void unregisterClient(@NonNull String clientId, @Nullable Map<String, String> headers,
			@NonNull final MobileMessengerCallback callback, boolean needsValidation) {
		
		
	    if (needsValidation) {
			if (!clientRegistry.containsKey(clientId)) {
				runOnMainThread(() -> callback.onError(
						new FastTrackException(-403, decryptString("").intern())));
		    	return;
	        }
	    }
		
		try {
			// Verify that the instance is still available
			ArgumentChecker.checkInitialized();
		} catch (final FastTrackException ex) {
			runOnMainThread(() -> callback.onError(ex));
			return;
		}

		// Unregistration may block the UI for some time, so run it in a separate
		// thread and report completion via the callback.
		new Thread(new UnregisterTask(clientId, headers, callback)).start();
	}

	@Override
	public void refreshToken(@NonNull String username, @Nullable String deviceName,
			@Nullable Map<String, String> headers, @NonNull final MobileMessengerCallback callback) {
		final String clientId;
		// Verify that the incoming parameters are not null
		ArgumentChecker.checkNotNull(username);
		ArgumentChecker.checkNotNull(callback);

		try {
			clientId = clientRegistry.getOnlyKey();
		} catch (final FastTrackException ex) {
			runOnMainThread(() -> callback.onError(ex));
			return;
		}
		/* 
		 * Note: This function internally calls another overloaded
		 * function with the same name but with different parameters
		 * 
		 */
		refreshToken(clientId, username, deviceName, headers, callback);
	}

	/**
	 * Refreshes the notification profile of a client.
	 * 
	 * @param clientId
	 *            Unique identifier the Device associated with this SDK.
	 * @param username
	 *            The unique identifier of the user.
	 * @param deviceName
	 *            Optional value of a name of the Device
	 * @param headers
	 *            Optional parameter which allows to specify additional HTTP header
	 *            values.
	 * @param callback
	 *            {@link MobileMessengerCallback}
	 * 
	 */
	@Override
	public void refreshToken(@NonNull String clientId, @NonNull String username, @Nullable String deviceName,
			@Nullable Map<String, String> headers, @NonNull final MobileMessengerCallback callback) {
		String[] storedUserAndDevice;
		// Verify that the incoming parameters are not null
		ArgumentChecker.checkNotNull(clientId);
		ArgumentChecker.checkNotNull(username);
		ArgumentChecker.checkNotNull(callback);

		try {
			// Verify that the instance is still available
			ArgumentChecker.checkInitialized();
		} catch (final FastTrackException ex) {
			runOnMainThread(() -> callback.onError(ex));
			return;
		}
		// Get the username and device through the clientId
		try {
			storedUserAndDevice = clientRegistry.getPair(clientId);
		} catch (final FastTrackException ex) {
			runOnMainThread(() -> callback.onError(ex));
			return;
		}
		// On a rooted device with the UNREGISTER policy, drop the stored client
		if (rootPolicy != RootPolicy.IGNORE) {
			boolean deviceIsRooted = (IdpCore.getInstance().getRootDetector()
					.getRootStatus() == RootDetector.RootStatus.ROOTED);
			if (deviceIsRooted) {
				if (rootPolicy == RootPolicy.UNREGISTER) {
					clientRegistry.remove(clientId);
				}
			}
		}
		// Depending if parameters for the Http-Header are given
		OobRequestParameter requestParameter = null;
		
		if (headers != null && !headers.isEmpty()) {
			requestParameter = new OobRequestParameter.Builder()
					.setCustomHeader(ProtectorTypeMapper.toSecureStringMap(secureContainerFactory, headers))
					.build();
		}
		if (storedUserAndDevice != null) {
			String storedUser = storedUserAndDevice[0];
			String storedDevice = storedUserAndDevice[1];
			if (deviceName != null) {
				// Compare the stored values with the given ones
				if (storedUser.equals(username) && storedDevice.equals(deviceName)) {			
					callback.onSuccess();
					return;
				}
				// Otherwise a new notification profile has to be set 
				registerNotificationProfile(clientId, username, deviceName, requestParameter, callback);	
				return;
			}
			// Clear the existing notification profiles
			oobManager.getOobNotificationManager(clientId).clearNotificationProfiles(response -> {
				if (response.getException() != null) {
					// Inform the original caller about the error
					runOnMainThread(() -> callback.onError(new FastTrackException(
							ProtectorTypeMapper.mapErrorCode(response.getCode()), response.getException())));
					return;
				}
				clientRegistry.unwrap(clientId);
				runOnMainThread(() -> callback.onSuccess());
			}, requestParameter);
			return;
		}
		if (deviceName != null) {
			registerNotificationProfile(clientId, username, deviceName, requestParameter, callback);
		} else {
			callback.onSuccess();
		}
	}
	

	@Override
	public Set<String> listClients(@NonNull String username) {

		// Retrieve from the registry all client identifiers known for this user

		return clientRegistry.findKeys(username);
	}

	@Override
	public Set<String> listClients() {
			// Retrieve from the registry all client identifiers
		return clientRegistry.getAllKeys();
	}

	@Override
	public MobileMessageManager defaultMessageManager(@NonNull String username) throws FastTrackException {
		String clientId;
		// First retrieve client identifier from the internal assignment table of this protector
		Set<String> identifiers = clientRegistry.getAllKeys();
		if (identifiers.isEmpty()) {
	
			throw new FastTrackException(-403, decryptString("").intern());
		}	
		if (identifiers.size() > 1 ) {
			
			throw new FastTrackException(-403, decryptString("").intern());
		}
		// Obtain the client id
		clientId = identifiers.iterator().next();
		return new OobMessageManager(oobManager, clientId, username);
	}

	@Override
	public MobileMessageManager getMessageManager(@NonNull String clientId, @NonNull String username) {

		return new OobMessageManager(oobManager, clientId, username);
	}
	
	@Override
	public boolean persistClientId(@NonNull String username, @NonNull String clientId) {
		
		// Insert the new values into the internal assignment table for this instance
		try {
			clientRegistry.put(clientId, username);
		} catch (final FastTrackException ex) {
			// Operation could not be completed for some reason
			return false;
		}
		return true;
	}
	
	public SecureContainerFactory getSecureContainerFactory(){
		return idpCore.getSecureContainerFactory();
	}
	
	private void registerNotificationProfile(final String clientId, String username, String deviceName, final OobRequestParameter requestParameter, final MobileMessengerCallback callback) {
		
		final List<OobNotificationProfile> notificationProfiles = new ArrayList<>();
		notificationProfiles.add(new OobNotificationProfile(username, deviceName));
		
		oobManager.getOobNotificationManager(clientId).setNotificationProfiles(notificationProfiles, (OobResponse response) -> {
			if (response.getException() == null) {
				try {
					clientRegistry.appendEntry(clientId, username, deviceName);
				} catch (FastTrackException ex) {
					runOnMainThread(() -> callback.onError(ex));
					return;
				}
				runOnMainThread(() -> callback.onSuccess());
				return;
			}
			runOnMainThread(() -> callback.onError(new FastTrackException(
					ProtectorTypeMapper.mapErrorCode(response.getCode()), response.getException())));
		}, requestParameter);
	}
	
	private static long decryptKey = 1905162523810890477L; 

	// Decodes an obfuscated string: each char after the first is XORed with
	// its index times the first char and with the key
    private static String decryptString(String encryptString) { 
        if ("".equals(encryptString)) return "";
        char[] charString = encryptString != null ? encryptString.toCharArray() : null;  
        char seckey = charString[0];  
        char[] decrypted = new char[charString.length - 1];  
        for (int index = 1; index < charString.length; index++) {  
            decrypted[index - 1] = (char) (charString[index] ^ index * seckey ^ decryptKey);  
        }  
        return new String(decrypted);  
    }

    
class UnregisterTask implements Runnable {
		
	private String clientId;
	private Map<String, String> headers;
	private MobileMessengerCallback callback;
	
	
	public UnregisterTask(String clientId, Map<String, String> headers, MobileMessengerCallback callback) {
		this.clientId = clientId;
		this.headers = headers;
		this.callback = callback;
	}
	
	// Process the unregister function in a background thread
	@Override
	public void run() {
		boolean deviceIsRooted = false;
		// Check if root policy is clear to proceed
		if (OobMessenger.getInstance().getRootPolicy() != RootPolicy.IGNORE) {
			deviceIsRooted = (IdpCore.getInstance().getRootDetector()
					.getRootStatus() == RootDetector.RootStatus.ROOTED);
		}


		// Depending if parameters for the Http-Header are given
		OobRequestParameter requestParameter = null;
		
		if (headers != null && !headers.isEmpty()) {
					requestParameter = new OobRequestParameter.Builder()
							.setCustomHeader(ProtectorTypeMapper.toSecureStringMap(secureContainerFactory, headers))
							.build();
		}
		
		if (deviceIsRooted) {
			// On a rooted device the client is unregistered directly
			clientRegistry.unwrap(clientId);
			final OobResponse response = oobManager.getOobUnregistrationManager(clientId).unregister(requestParameter);
			if (response.getException() == null) {
				clientRegistry.remove(clientId);
				runOnMainThread(() -> callback.onSuccess());
			} else {
				runOnMainThread(() -> callback.onError(new FastTrackException(-403, response.getException())));
			}
			return;
		}
		
		// First remove notification profile
		final OobResponse notificationResponse = oobManager.getOobNotificationManager(clientId).clearNotificationProfiles(requestParameter);
		if (notificationResponse.getException()!= null) {
			runOnMainThread(() -> callback.onError(new FastTrackException(ProtectorTypeMapper.mapErrorCode(notificationResponse.getCode()), notificationResponse.getException())));
			return;
		}
		// Unregister the device
		clientRegistry.unwrap(clientId);
		final OobResponse unregisterResponse = oobManager.getOobUnregistrationManager(clientId).unregister(requestParameter);
		if (unregisterResponse.getException()!= null) {
			runOnMainThread(() -> callback.onError(new FastTrackException(ProtectorTypeMapper.mapErrorCode(unregisterResponse.getCode()), unregisterResponse.getException())));
		} else {
			// Remove the assignment from the clientId
			clientRegistry.remove(clientId);
			// Inform the original caller about the success
			runOnMainThread(() -> callback.onSuccess());
		}
	}
	
	}
}
