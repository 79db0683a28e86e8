// Stand-in for the core SDK's IdpCore: holds the configuration, the root detector and the
// secure container factory. Configured once per process, like the real core.
package com.welrotec.idp.mobile.core;

import com.thalesgroup.welrotec.securelog.SecureLog;
import com.thalesgroup.welrotec.securelog.SecureLogConfig;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;

import java.util.HashMap;
import java.util.Map;

public final class IdpCore {
    public static final String VERSION = "1.0.0-stand-in";

    private static IdpCore instance;
    private static final Map<Class<?>, IdpConfiguration> configurations = new HashMap<>();

    private final boolean production;
    private final byte[] configData;
    private final RootDetector rootDetector = new RootDetector();
    private final SecureContainerFactory secureContainerFactory = new SecureContainerFactory();

    private IdpCore(boolean production, byte[] configData) {
        this.production = production;
        this.configData = configData;
    }

    public static synchronized IdpCore configure(boolean production, byte[] configData, IdpConfiguration... configs) {
        if (instance != null) {
            throw new IllegalStateException("IdpCore is already configured");
        }
        instance = new IdpCore(production, configData);
        updateConfigurations(configs);
        return instance;
    }

    public static synchronized boolean isConfigured() {
        return instance != null;
    }

    public static synchronized IdpCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("IdpCore is not configured");
        }
        return instance;
    }

    /**
     * In this stub the version is a fixed string, while the real core reports the version of its
     * own build.
     */
    public static String getVersion() {
        return VERSION;
    }

    public static SecureLog configureSecureLog(SecureLogConfig config) {
        return new SecureLog(config);
    }

    /** Replaces the stored configuration of each given configuration's class. */
    public static synchronized void updateConfigurations(IdpConfiguration... configs) {
        if (configs == null) {
            return;
        }
        for (IdpConfiguration config : configs) {
            if (config != null) {
                configurations.put(config.getClass(), config);
            }
        }
    }

    /** Used by the other stand-in modules to read their configuration; null when none was given. */
    public static synchronized <T extends IdpConfiguration> T getConfiguration(Class<T> type) {
        return type.cast(configurations.get(type));
    }

    public boolean isProduction() {
        return production;
    }

    public byte[] getConfigData() {
        return configData == null ? null : configData.clone();
    }

    public RootDetector getRootDetector() {
        return rootDetector;
    }

    public SecureContainerFactory getSecureContainerFactory() {
        return secureContainerFactory;
    }
}
