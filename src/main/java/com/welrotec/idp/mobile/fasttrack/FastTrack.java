/*
 * An abstract entry point whose concrete object comes from FastTrackProvider. A caller fills a
 * Builder, and build() stores the application context, initialises the provider and returns it;
 * getInstance later hands back that same provider. The provider then supplies OATH and CAP
 * protector and messenger instances or builders. The static helpers forward to IdpCore or
 * FastTrackProvider and return exactly what that call gave. Around each forwarded call, the shared
 * static counters lastState and nextState are advanced with bitwise arithmetic.
 */
package com.welrotec.idp.mobile.fasttrack;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.fasttrack.messenger.MobileMessenger;
import com.welrotec.idp.mobile.fasttrack.messenger.TransactionSignatureKey;
import com.welrotec.idp.mobile.fasttrack.protector.MobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.cap.CapMobileProtector;
import com.welrotec.idp.mobile.fasttrack.protector.oath.OathMobileProtector;
import com.thalesgroup.welrotec.securelog.SecureLog;
import com.thalesgroup.welrotec.securelog.SecureLogConfig;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;

import util.fasttrack.FastTrackProvider;
import util.fasttrack.ArgumentChecker;

public abstract class FastTrack {
	// state counters updated by the control-flow obfuscation
	private static int lastState = 0;
	/**
	 * This counter is read and written by the static and instance methods below without
	 * synchronisation. Each update stores a sum % 128.
	 */
	private static int nextState = 1;

	public abstract OathMobileProtector.Builder getOathMobileProtectorBuilder(@NonNull final URL url, @Nullable final String applicationId, @NonNull final MobileProtector.ProvisioningProtocol provisioningProtocol, @NonNull final String organisationId, @NonNull final byte[] presharedKey, @NonNull final byte[] publicKeyModulusAndExponent);

	public abstract CapMobileProtector getCapMobileProtectorInstance();

	public abstract CapMobileProtector.Builder getCapMobileProtectorBuilder(@NonNull final URL url, @Nullable final String applicationId, @NonNull final MobileProtector.ProvisioningProtocol provisioningProtocol, @NonNull final String organisationId, @NonNull final byte[] presharedKey, @NonNull final byte[] publicKeyModulusAndExponent);

	public abstract MobileMessenger getMobileMessengerInstance();

	public abstract MobileMessenger.Builder getMobileMessengerBuilder(@NonNull final URL endpointUrl, @NonNull final String serviceName, @NonNull final String registrationCode, @NonNull final byte[] presharedKey, @NonNull final byte[] publicKeyModulusAndExponent);

	public abstract OathMobileProtector getOathMobileProtectorInstance();

	/**
	 * The provider initialised by Builder.build() reports whether the device is rooted. The
	 * bitwise block builds i8 = nextState + 83 through the identity a + b = 2(a | b) - (a ^ b).
	 * For example, with nextState 1, i8 is 84, lastState becomes 84 % 128 = 84, and the even value
	 * selects the second branch.
	 */
	public boolean isRooted() {
		int i = 2;
		int i2 = i % i;
		i2 = nextState;
		int i3 = -83;
		int i4 = -i3;
		int i5 = i2 & ~i4 | i4 & ~i2;
		int i6 = i2 ^ ~(-i3);
		int i7 = -((i2 & -i3) << 1);
		int i8 = ((i5 | -i7) << 1) - (i5 ^ -i7);
		lastState = i8 % 128;
		boolean rooted;
		if (i8 % i != 0) {
			rooted = FastTrackProvider.getProvider().isRooted();
			// obfuscation trap: fails with a NullPointerException
			((FastTrack) null).superHashCode();
		} else {
			rooted = FastTrackProvider.getProvider().isRooted();
		}
		int i9 = nextState;
		int i10 = -35;
		int i11 = -i10;
		// i12 is 2(i9 | 35) and i14 is -(i9 ^ 35), so i15 is nextState + 35. With nextState 1,
		// that gives 36.
		int i12 = (i9 ^ i11 | i9 & i11) << 1;
		int i14 = -(~(i9 & i11) & (i9 | i11));
		int i15 = (i12 & i14) + (i12 | i14);
		lastState = i15 % 128;
		if (i15 % i != 0) {
			// obfuscation trap: fails with a NullPointerException
			int length = ((Object[]) null).length;
		}
		return rooted;
	}

	/**
	 * The result is IdpCore's version string. i4 works out to nextState + 73, since (x & 73) - ~(x
	 * | 73) - 1 equals (x & 73) + (x | 73). After the call, nextState becomes (lastState + 47) %
	 * 128. For example, nextState 1 gives lastState 74, and then nextState becomes 121.
	 */
	@NonNull
	public static String getVersion() {
		int i = 2;
		int i2 = i % i;
		i2 = nextState;
		int i3 = -73;
		int i4 = (i2 & -i3) - ~(i2 | -i3) - 1;
		lastState = i4 % 128;
		String version;
		if (i4 % i != 0) {
			version = IdpCore.getVersion();
			// obfuscation trap: fails with an ArithmeticException
			int i5 = 27 / 0;
		} else {
			version = IdpCore.getVersion();
		}
		int i6 = lastState;
		int i7 = -47;
		int i8 = ~(i6 & -i7) & (i6 | -i7);
		int i9 = i6 ^ ~(-i7);
		int i10 = (i6 & -i7) << 1;
		int i11 = (i8 & i10) + (i8 | i10);
		nextState = i11 % 128;
		if (i11 % i == 0) {
		}
		return version;
	}

	/**
	 * Every field keeps its default (null, or DEVICE_BINDING) until its with-method runs, and each
	 * with-method returns this for chaining. The context is held only through a WeakReference, so
	 * the builder does not keep it reachable.
	 */
	public static class Builder
	{

		private final WeakReference<Context> contextRef;
		@Nullable
		private String password;
		@Nullable
		private List<byte[]> obfuscationKeys;
		@Nullable
		private List<TransactionSignatureKey> verificationKeys;
		private boolean deviceBinding = DefaultSettings.DEVICE_BINDING;
		@Nullable
		private String activationCode = null;

		public Builder(@NonNull final Context context)
		{
			ArgumentChecker.checkNotNull(context);
			contextRef = new WeakReference<Context>(context);
		}

		/**
		 * The order matters: the context is stored before FastTrackProvider.initialize runs, and
		 * the provider is read back only afterwards. If the context has been collected,
		 * contextRef.get() yields null, and null is what gets stored. Settings never set are
		 * passed as null.
		 */
		public FastTrack build()
		{
			ApplicationContextHolder.setContext(contextRef.get());
			FastTrackProvider.initialize(password, obfuscationKeys, verificationKeys, deviceBinding, activationCode);
			return FastTrackProvider.getProvider();
		}

		public Builder withActivationCode(@NonNull final String activationCode)
		{
			ArgumentChecker.checkNonEmpty(activationCode);
			this.activationCode = activationCode;

			return this;
		}

		public Builder withDeviceBinding(final boolean deviceBinding)
		{
			this.deviceBinding = deviceBinding;

			return this;
		}

		public Builder withPassword(@NonNull String password)
		{
			ArgumentChecker.checkNonEmpty(password);
			this.password = password;

			return this;
		}

		/**
		 * The list reference is kept, not copied, so changes made to the caller's list before
		 * build() still reach the provider.
		 */
		public Builder withMspObfuscationKeys(List<byte[]> obfuscationKeys)
		{
			ArgumentChecker.checkNotNull(obfuscationKeys);
			this.obfuscationKeys = obfuscationKeys;
			return this;

		}

		public Builder withMspVerificationKeys(List<TransactionSignatureKey> verificationKeys)
		{
			ArgumentChecker.checkNotNull(verificationKeys);
			this.verificationKeys = verificationKeys;
			return this;
		}
	}


	/**
	 * The SecureLog comes from IdpCore unchanged. i5 equals nextState + 107. i11 equals nextState
	 * + 11 through (a ^ b) + 2(a & b), and that value goes into lastState.
	 */
	public static SecureLog configureSecureLog(SecureLogConfig secureLogConfig) {
        int i = 2;
        int i2 = i % i;
        i2 = nextState;
        int i3 = -107;
        int i4 = -i3;
        int i5 = ((i2 | i4) << 1) - (i4 ^ i2);
        lastState = i5 % 128;
        if (i5 % i != 0) {
        }
        SecureLog secureLog = IdpCore.configureSecureLog(secureLogConfig);
        int i7 = nextState;
        int i8 = -11;
        int i9 = (~(-i8)) ^ i7;
        int i10 = -i8;
        int i11 = (i7 & ~i10 | i10 & ~i7) - ~((i7 & i10) << 1) - 1;
        lastState = i11 % 128;
        if (i11 % i != 0) {
        }
        return secureLog;
    }

	/**
	 * This returns the same provider object that Builder.build() initialised and returned.
	 * Afterwards nextState becomes (lastState + 45) % 128.
	 */
	public static FastTrack getInstance() {
        int i = 2;
        int i2 = i % i;
        i2 = nextState;
        int i3 = -123;
        int i4 = i2 ^ ~(-i3);
        int i5 = (i2 & -i3) + (i2 | -i3);
        lastState = i5 % 128;
        if (i5 % i != 0) {
        }
        FastTrack instance = FastTrackProvider.getProvider();
        int i6 = lastState;
        int i7 = -45;
        int i8 = i6 ^ ~(-i7);
        int i9 = (~(i6 & -i7) & (i6 | -i7)) + ((i6 & -i7) << 1);
        nextState = i9 % 128;
        if (i9 % i == 0) {
        }
        return instance;
    }


	/**
	 * The result is FastTrackProvider.isInitialized(). nextState is set twice from lastState,
	 * first to lastState + 11 and then to lastState + 13, and the second write wins. For example,
	 * lastState 0 leaves nextState at 13.
	 */
	public static boolean isConfigured() {
        int i = 2;
        int i2 = i % i;
        i2 = lastState;
        int i3 = i2 - (~(0xb & ~0) & (0xb | 0xffffffff)) - 1;
        nextState = i3 % 128;
        if (i3 % i == 0) {
        }
        boolean isInitialized = FastTrackProvider.isInitialized();
        int i4 = lastState;
        int i5 = ((i4 ^ 0xd | i4 & 0xd) << 1) - (~(i4 & 0xd) & (i4 | 0xd));
        nextState = i5 % 128;
        if (i5 % i == 0) {
        }
        return isInitialized;
    }

	/**
	 * Calling super.hashCode() reaches Object's identity hash, because FastTrack extends Object
	 * directly.
	 */
	private int superHashCode() {
		return super.hashCode();
	}
}
