/*
 * Forwards fingerprint-authentication events from one callback interface to a delegate of another,
 * posting each forwarded call through AbstractTokenDevice.dispatch with the owning device. A
 * successful authentication passes the input to the delegate wrapped in an AuthInputWrapper.
 * Errors and outcomes become numeric status codes sent to delegate.onAuthenticationStatus along
 * with a message string. Help events are not forwarded.
 */
package util.auth.biometric;

import android.hardware.fingerprint.FingerprintManager;

import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthInput;
import com.welrotec.idp.mobile.authentication.mode.biofingerprint.BioFingerprintAuthenticationCallbacks;
import com.welrotec.idp.mobile.core.IdpException;

import util.sdk.fasttrack.crypto.CipherUtil2;

class FingerprintCallbackAdapter implements BioFingerprintAuthenticationCallbacks {
    /**
     * Receives the forwarded events; owner is handed to dispatch alongside each call so it is
     * routed through that device.
     */
    final com.welrotec.idp.mobile.fasttrack.protector.BioFingerprintAuthenticationCallbacks delegate;
    final AbstractTokenDevice owner;
    /**
     * Seed passed to CipherUtil2.decode and reused in the per-character mask in decode.
     */
    private static final long STRING_KEY = -5159807260735061198L;

    FingerprintCallbackAdapter(AbstractTokenDevice owner,final com.welrotec.idp.mobile.fasttrack.protector.BioFingerprintAuthenticationCallbacks delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }


    @Override
    public void onSuccess(BioFingerprintAuthInput authInput) {
        // The wrapper is built on the calling thread before dispatch, so the queued lambda
        // captures the wrapped input.
        final AuthInputWrapper wrapper=new AuthInputWrapper(authInput);
        AbstractTokenDevice.dispatch(owner,()->{
           delegate.onSuccess(wrapper);

        });
    }

    @Override
    public void onStartFPSensor() {
        AbstractTokenDevice.dispatch(owner,delegate::onStartFPSensor);
    }

    @Override
    public void onError(IdpException e) {
        // IdpException code 6216 is reported as status 303 with a decoded message; any other code
        // becomes status 300 carrying the exception's own message.
        if(e.getCode()== 6216)
            AbstractTokenDevice.dispatch(owner,()->{
                delegate.onAuthenticationStatus(303,decode("").intern());
            });

        else
            AbstractTokenDevice.dispatch(owner,()->{
                delegate.onAuthenticationStatus(300,e.getMessage());
            });
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Both cancel codes map to status 307 and both lockout codes to 306; any other framework
        // code passes through unchanged with its text.
        switch (errorCode) {
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
            case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                AbstractTokenDevice.dispatch(owner,()->{
                    delegate.onAuthenticationStatus(307, decode("").intern());
                });
                break;
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                AbstractTokenDevice.dispatch(owner,()->{
                    delegate.onAuthenticationStatus(306, decode("").intern());
                });
                break;
            default:
                AbstractTokenDevice.dispatch(owner,()->{
                    delegate.onAuthenticationStatus(errorCode, errString.toString());
                });
                break;
        }

    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help messages are not forwarded.
    }

    @Override
    public void onAuthenticationSucceeded() {
        AbstractTokenDevice.dispatch(owner,()->{
            // A finished authentication is reported as status 0.
            delegate.onAuthenticationStatus(0, decode("").intern());
        });

    }

    @Override
    public void onAuthenticationFailed() {
        AbstractTokenDevice.dispatch(owner,()->{
            // A rejected attempt is reported as status 305.
            delegate.onAuthenticationStatus(305, decode("").intern());
        });

    }

    // The first four chars seed the unmasking of the remaining ones.
    private static String decode(String s) {
        char[] chars = s != null ? s.toCharArray() : null;
        char[] result = CipherUtil2.decode(STRING_KEY, chars);
        // Each character from index 4 is XORed with one of the first four and with a term that
        // grows with its position; the four seed characters are left out of the returned string.
        for (int i = 4; i < result.length; i++) {
            result[i] = (char) (result[i] ^ result[i % 4] ^ (i - 4) * STRING_KEY);
        }
        return new String(result, 4, result.length - 4);
    }
}
