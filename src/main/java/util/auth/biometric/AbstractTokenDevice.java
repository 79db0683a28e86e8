/*
 * Adapts a one-time-password token to the protector device interface: PIN change, and activation,
 * deactivation and authentication for the fingerprint and biometric modes. Each String-PIN
 * overload wraps the PIN in an AuthInputWrapper through the shared PIN service, delegates to its
 * ProtectorAuthInput overload and wipes the wrapper in a finally block. Activation checks device
 * capability, then upgrades the token to multi-auth mode and activates the requested mode with the
 * PIN. Authentication either reports a failure status to the callbacks on the main thread or hands
 * the token to the service's container with an adapter that dispatches back through this class.
 */
package util.auth.biometric;

import android.annotation.TargetApi;
import android.hardware.biometrics.BiometricManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthService;
import com.welrotec.idp.mobile.authentication.mode.biometric.BiometricAuthService;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthService;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleException;
import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.fasttrack.FastTrackException;
import com.welrotec.idp.mobile.fasttrack.protector.BioFingerprintAuthenticationCallbacks;
import com.welrotec.idp.mobile.fasttrack.protector.BiometricAuthenticationCallbacks;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.TokenDevice;
import com.welrotec.idp.mobile.otp.Token;

import util.fasttrack.ArgumentChecker;
import util.sdk.fasttrack.cipher.CharPairCipher;
import util.enums.ProtectorStore;

/**
 * Subclasses share the token, services and stores set up once in the constructor; every mode
 * operation below goes through the token held here.
 */
public abstract class AbstractTokenDevice implements TokenDevice {
   protected Token token;
   protected ProtectorStore protectorStore;
   protected AuthServiceHolder authServices;
   protected String deviceId;
   protected SecureContainerFactory containerFactory;
   protected final PinAuthService pinService;

   /**
    * Pulls the secure container factory and protector store from process-wide singletons, so the
    * core and the application context must be ready before a device is built; serviceHolder must
    * be non-null because its PIN service is read here.
    */
   public AbstractTokenDevice(final Token token, final AuthServiceHolder serviceHolder) {
      this.token = token;
      this.authServices = serviceHolder;
      this.containerFactory = IdpCore.getInstance().getSecureContainerFactory();
      this.protectorStore = ProtectorStore.getInstance(ApplicationContextHolder.getContext());
      this.pinService = serviceHolder.getPinService();
   }

   @Override
   public void changePin(@NonNull final String oldPin, @NonNull final String newPin) throws FastTrackException {
      // Both PINs are checked before any auth input is created.
      ArgumentChecker.checkString(oldPin);
      ArgumentChecker.checkString(newPin);
      ProtectorAuthInput oldPinInput = new AuthInputWrapper(this.pinService.createAuthInput(oldPin));
      ProtectorAuthInput newPinInput = new AuthInputWrapper(this.pinService.createAuthInput(newPin));

      // The finally block wipes both wrapped PINs whether the change succeeds or throws.
      try {
         this.changePin(oldPinInput, newPinInput);
      } finally {
         oldPinInput.wipe();
         newPinInput.wipe();
      }
   }

   @Override
   public void changePin(@NonNull final ProtectorAuthInput oldPin, @NonNull final ProtectorAuthInput newPin) throws FastTrackException {
      ArgumentChecker.checkNotNull(oldPin, newPin);

      // The casts expect AuthInputWrapper instances, as built by the String overloads of this
      // class.
      AuthInput oldAuthInput = ((AuthInputWrapper)oldPin).getAuthInput();
      AuthInput newAuthInput = ((AuthInputWrapper)newPin).getAuthInput();
      ArgumentChecker.checkNotNull(oldAuthInput, newAuthInput);
      // Only a pair of PIN inputs is accepted; any other combination ends in
      // IllegalArgumentException.
      if (oldAuthInput instanceof PinAuthInput && newAuthInput instanceof PinAuthInput) {
         ArgumentChecker.checkInitialized();

         try {
            this.token.changePin((PinAuthInput)oldAuthInput, (PinAuthInput)newAuthInput);
         } catch (PinRuleException pinRuleException) {
            throw new FastTrackException(FastTrackException.OTP_PIN_RULE_VIOLATION, pinRuleException);
         } catch (IdpException idpException) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, idpException);
         }

      } else {
         throw new IllegalArgumentException(decodeString("").intern());
      }
   }

   @Override
   @Deprecated
   public boolean isBioFingerprintModeActivated() {
      // A token error while checking reads as not activated, since isAuthModeActive swallows it.
      return this.isAuthModeActive(this.authServices.getBioFingerprintService().getAuthMode());
   }

   @Override
   @Deprecated
   public void activateBioFingerprintMode(@NonNull final String pin) throws FastTrackException {
      ArgumentChecker.checkString(pin);
      ProtectorAuthInput pinInput = new AuthInputWrapper(this.pinService.createAuthInput(pin));

      try {
         this.activateBioFingerprintMode(pinInput);
      } finally {
         pinInput.wipe();
      }
   }

   @Override
   @Deprecated
   public void activateBioFingerprintMode(@NonNull final ProtectorAuthInput input) throws FastTrackException {
      ArgumentChecker.checkNotNull(input);
      BioFingerprintAuthService bioFingerprintService = this.authServices.getBioFingerprintService();
      // Support is checked before configuration, so an unsupported device reports NOT_SUPPORTED
      // even if nothing is configured.
      if (bioFingerprintService.isSupported()) {
         if (bioFingerprintService.isConfigured()) {
            this.activateMode(bioFingerprintService.getAuthMode(), input);

            return;
         }

         throw new FastTrackException(FastTrackException.BIO_FINGERPRINT_NOT_CONFIGURED, decodeString("").intern());
      }

      throw new FastTrackException(FastTrackException.BIO_FINGERPRINT_NOT_SUPPORTED, decodeString("").intern());
   }

   @Override
   @Deprecated
   public void deActivateBioFingerprintMode() throws FastTrackException {
      this.deactivateMode(this.authServices.getBioFingerprintService().getAuthMode());
   }

   @Override
   @Deprecated
   public void authenticateWithBioFingerprint(@NonNull final CancellationSignal signal, @NonNull final BioFingerprintAuthenticationCallbacks callbacks) {
      final BioFingerprintAuthService bioFingerprintService = this.authServices.getBioFingerprintService();
      // Checks run in order (unsupported 301, not configured 302, mode not activated 304); each
      // failure posts one status on the main thread and starts no authentication.
      if (!bioFingerprintService.isSupported()) {
         this.runOnMainThread(new Runnable() {
            public void run() {
               callbacks.onAuthenticationStatus(301, decodeString("").intern());
            }
         });
      } else if (!bioFingerprintService.isConfigured()) {
         this.runOnMainThread(new Runnable() {
            public void run() {
               callbacks.onAuthenticationStatus(302, decodeString("").intern());
            }
         });
      } else {
         if (!this.isBioFingerprintModeActivated()) {
            this.runOnMainThread(new Runnable() {
               public void run() {
                  callbacks.onAuthenticationStatus(304, decodeString("").intern());
               }
            });
         } else {
            // The adapter holds this device so that it can reach the main-thread dispatch through
            // dispatch().
            FingerprintCallbackAdapter fingerprintAdapter = new FingerprintCallbackAdapter(this, callbacks);
            bioFingerprintService.getBioFingerprintContainer().authenticateUser(this.token, signal, fingerprintAdapter);
         }
      }
   }

   @Override
   public boolean isBiometricModeActivated() {
      return this.isAuthModeActive(this.authServices.getBiometricService().getAuthMode());
   }

   @Override
   public void activateBiometricMode(@NonNull final String pin) throws FastTrackException {
      ArgumentChecker.checkString(pin);
      ProtectorAuthInput pinInput = new AuthInputWrapper(this.pinService.createAuthInput(pin));

      try {
         this.activateBiometricMode(pinInput);
      } finally {
         pinInput.wipe();
      }
   }

   @Override
   public void activateBiometricMode(@NonNull final ProtectorAuthInput input) throws FastTrackException {
      ArgumentChecker.checkNotNull(input);
      BiometricAuthService biometricService = this.authServices.getBiometricService();
      // Only the three listed error codes throw; any other value, success included, goes on to
      // activation.
      switch (biometricService.canAuthenticate()) {
         case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            throw new FastTrackException(FastTrackException.BIOMETRIC_HW_UNAVAILABLE, decodeString("").intern());
         case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            throw new FastTrackException(FastTrackException.BIOMETRIC_NOT_ENROLLED, decodeString("").intern());
         case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            throw new FastTrackException(FastTrackException.BIOMETRIC_NO_HARDWARE, decodeString("").intern());
         default:
            // The biometric mode is activated with the same PIN-driven path as the fingerprint
            // mode.
            this.activateMode(biometricService.getAuthMode(), input);
      }
   }

   @Override
   public void deActivateBiometricMode() throws FastTrackException {
      this.deactivateMode(this.authServices.getBiometricService().getAuthMode());
   }

   @TargetApi(Build.VERSION_CODES.P)
   @Override
   public void authenticateWithBiometric(@NonNull final String title, @Nullable final String subtitle, @Nullable final String description, @NonNull final String negativeButtonTitle, @NonNull final CancellationSignal signal, @NonNull final BiometricAuthenticationCallbacks callbacks) {
      BiometricAuthService biometricService = this.authServices.getBiometricService();
      // The BiometricManager error code itself is passed as the status, unlike the fingerprint
      // path's own numbers.
      switch (biometricService.canAuthenticate()) {
         case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            this.runOnMainThread(new Runnable() {
               public void run() {
                  callbacks.onAuthenticationStatus(BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE, decodeString("").intern());
               }
            });

            return;
         case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            this.runOnMainThread(new Runnable() {
               public void run() {
                  callbacks.onAuthenticationStatus(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED, decodeString("").intern());
               }
            });

            return;
         case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            this.runOnMainThread(new Runnable() {
               public void run() {
                  callbacks.onAuthenticationStatus(BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, decodeString("").intern());
               }
            });

            return;
         default:
            // A usable device whose token lacks the biometric mode reports 601 and stops.
            if (!this.isBiometricModeActivated()) {
               this.runOnMainThread(new Runnable() {
                  public void run() {
                     callbacks.onAuthenticationStatus(601, decodeString("").intern());
                  }
               });

               return;
            }

            // The bridge receives the token's result and forwards it to the caller's callbacks.
            BiometricCallbackBridge bridge = new BiometricCallbackBridge(this, callbacks);
            biometricService.getBiometricContainer().authenticateUser(this.token, title, subtitle, description, negativeButtonTitle, signal, bridge);
      }
   }

   /**
    * Off the main thread the callback is posted and runs later; on the main thread it runs at
    * once, so the caller's callback may fire before this method returns. A thread without a looper
    * gets null, which differs from the main looper, so it posts.
    */
   private void runOnMainThread(final Runnable runnable) {
      if (Looper.myLooper() != Looper.getMainLooper()) {
         (new Handler(Looper.getMainLooper())).post(runnable);
      } else {
         runnable.run();
      }
   }

   /**
    * Any IdpException yields false, so deactivateMode skips a mode it cannot read and activateMode
    * tries to activate it.
    */
   private boolean isAuthModeActive(final AuthMode authMode) {
      boolean result = false;

      try {
         result = this.token.isAuthModeActive(authMode);
      } catch (IdpException idpException) {
         // treated as "not active"
      }

      return result;
   }

   /**
    * A mode that is already inactive is left alone, so deactivating twice is a no-op; a failure
    * inside deactivateAuthMode becomes INTERNAL_ERROR.
    */
   private void deactivateMode(final AuthMode authMode) throws FastTrackException {
      try {
         if (this.isAuthModeActive(authMode)) {
            this.token.deactivateAuthMode(authMode);
         }
      } catch (IdpException idpException) {
         throw new FastTrackException(FastTrackException.INTERNAL_ERROR, idpException);
      }
   }

   /**
    * Activation needs the PIN to unlock the token, so a non-PIN input is rejected with
    * IllegalArgumentException.
    */
   private void activateMode(final AuthMode authMode, final ProtectorAuthInput authInput) throws FastTrackException {
      AuthInput unwrappedInput = ((AuthInputWrapper)authInput).getAuthInput();
      ArgumentChecker.checkNotNull(unwrappedInput);
      if (!(unwrappedInput instanceof PinAuthInput)) {
         throw new IllegalArgumentException(decodeString("").intern());
      } else {
         PinAuthInput pinAuthInput = (PinAuthInput)unwrappedInput;

         // The upgrade runs before activation and only while multi-auth is off, so later
         // activations skip it.
         try {
            if (!this.token.isMultiAuthModeEnabled()) {
               this.token.upgradeToMultiAuthMode(pinAuthInput);
            }
         } catch (IdpException upgradeException) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, upgradeException);
         }

         // An already active mode is not activated again, which makes repeated activation a no-op.
         try {
            if (!this.isAuthModeActive(authMode)) {
               this.token.activateAuthMode(authMode, pinAuthInput);
            }
         } catch (IdpException activationException) {
            throw new FastTrackException(FastTrackException.INTERNAL_ERROR, activationException);
         }
      }
   }

   // Lets the callback adapters in this package reach the private main-thread dispatch.
   static void dispatch(final AbstractTokenDevice device, final Runnable runnable) {
      device.runOnMainThread(runnable);
   }

   // Decodes an obfuscated string: chars are deciphered pairwise, the first char holds the length.
   private static String decodeString(String encoded) {
      if ("".equals(encoded)) return "";
      char[] decoded = null;
      if (encoded != null) {
         decoded = encoded.toCharArray();
      }

      // Each pass reads pos and pos + 1 and then advances pos a second time, so the input must
      // have an even length.
      for(int pos = 0; pos < decoded.length; ++pos) {
         char[] chars = new char[]{decoded[pos], decoded[pos + 1]};
         // The pair is deciphered in place with four fixed char keys and written back over the
         // same two positions.
         CharPairCipher.decryptPair(chars, '\uc403', '\uba96', '\ude43', '\u0c5c');
         decoded[pos] = chars[0];
         decoded[pos + 1] = chars[1];
         ++pos;
      }

      // After deciphering, the first char is the count of chars that follow; for example, a
      // leading value of 3 returns the chars at positions 1 to 3.
      int index = 0;
      int size = decoded[index];
      return new String(decoded, index + 1, size);
   }
}
