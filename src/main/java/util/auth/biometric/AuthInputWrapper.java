package util.auth.biometric;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.fasttrack.protector.ProtectorAuthInput;

/**
 * Hands a core auth input (PIN, biometric, bio-fingerprint) to the app as a ProtectorAuthInput.
 */
public class AuthInputWrapper implements ProtectorAuthInput {
    private final AuthInput authInput;

    public AuthInputWrapper(AuthInput authInput) {
        this.authInput = authInput;
    }

    public AuthInput getAuthInput() {
        return authInput;
    }

    @Override
    public void wipe() {
        authInput.wipe();
    }
}
