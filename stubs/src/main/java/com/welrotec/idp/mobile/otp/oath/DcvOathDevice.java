// Stand-in for the core SDK's DcvOathDevice: the dCVV is the RFC 4226 truncation of the HMAC of
// the current time step (see OathService.setClock), reduced to the dCVV length.
package com.welrotec.idp.mobile.otp.oath;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.oath.soft.SoftDcvOathSettings;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathToken;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DcvOathDevice {
    private final SoftOathToken token;
    private final SoftDcvOathSettings settings;
    private int lastDcvLifespan = Integer.MAX_VALUE;

    DcvOathDevice(SoftOathToken token, SoftDcvOathSettings settings) {
        this.token = token;
        this.settings = settings;
    }

    public SecureString getDcv(AuthInput input) throws IdpException {
        long step = OathDevice.stepSeconds(settings.getTimestepType(), settings.getTimeStepSize());
        long elapsed = OathService.now() / 1000 - settings.getStartTime();
        byte[] key = token.unlock(input);
        try {
            byte[] hash = OathDevice.hmac(settings.getHashAlgorithm(), key, ByteBuffer.allocate(8).putLong(elapsed / step).array());
            lastDcvLifespan = (int) (step - elapsed % step);
            return OathDevice.secure(OathDevice.digits(OathDevice.truncate(hash), settings.getDcvLength()));
        } finally {
            Arrays.fill(key, (byte) 0);
        }
    }

    public int getLastDcvLifespan() {
        return lastDcvLifespan;
    }
}
