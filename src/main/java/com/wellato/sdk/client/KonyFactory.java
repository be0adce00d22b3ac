package com.wellato.sdk.client;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.identity.IdentityService;
import com.wellato.sdk.services.integration.IntegrationService;
import com.wellato.sdk.services.messaging.MessagingService;
import com.wellato.sdk.services.metrics.MetricsService;
import com.wellato.sdk.services.reporting.ReportingService;
import com.wellato.sdk.services.sync.Sync;

/**
 * KonyFactory
 * 
 * An instance of the factory can be used to request for any service in Kony
 * SDK
 *
 * @deprecated Use the {@link KonyClient} class instead.
 */
@Deprecated
public class KonyFactory {

	private static ReportingService mReportingServiceImpl = null;
	private String TAG = "KonyFactory";
	static boolean isSyncInitiazedAsService = false;

	/**
	 * @deprecated Use {@link KonyClient#getIdentityService(String)} method instead.
	 */
	@Deprecated 
	public IdentityService getIdentityService(String identityName)
			throws KonyException {
		return KonyClient.getKonyClientInstance().getIdentityService(
				identityName);
	}

	/**
	 * @deprecated Use {@link KonyClient#getIntegrationService(String)} method instead.
	 */
	@Deprecated
	public IntegrationService getIntegrationService(String operationName)
			throws KonyException {
		return KonyClient.getKonyClientInstance().getIntegrationService(
				operationName);
	}

	/**
	 * @deprecated Use {@link KonyClient#getMessagingService()} method instead.
	 */
	@Deprecated
	public MessagingService getMessagingService() throws KonyException {
		return KonyClient.getKonyClientInstance().getMessagingService();
	}

	/**
	 * Returns a shared reporting service instance, creating it on first use.
	 *
	 * @deprecated
	 */
	@Deprecated
	public ReportingService getReportingService() throws KonyException {
		// Locks on this factory instance, while the cached field is static, so two factories can
		// still race to create the service.
		synchronized (this) {
			if (mReportingServiceImpl == null) {
				KonyLogger.d(TAG, "creating a new Reporting service Instance ");
				// Created here rather than through KonyClient, unlike the other services, and kept
				// for every later call.
				mReportingServiceImpl = new ReportingServiceImpl();
			}
			return mReportingServiceImpl;
		}
	}

	/**
	 * @deprecated Use {@link KonyClient#getMetricsService()} method instead.
	 */
	@Deprecated
	public MetricsService getMetricsService() throws KonyException {
		return KonyClient.getKonyClientInstance().getMetricsService();
	}

	/**
	 * @deprecated Use {@link KonyClient#getSyncService(KonyFactoryOptions)} method instead.
	 */
	@Deprecated
	public Sync getSyncService() throws KonyException {
		// Passing null asks KonyClient for the sync service with no options.
		return KonyClient.getKonyClientInstance().getSyncService(null);
	}

	/**
	 * @deprecated Use {@link KonyClient#getSyncService(KonyFactoryOptions)} method instead.
	 */
	@Deprecated
	public Sync getSyncService(KonyFactoryOptions konyFactoryOptions) throws KonyException {
		// Both branches make the same call, since a null options object is passed on unchanged.
		if (konyFactoryOptions != null) {
			return KonyClient.getKonyClientInstance().getSyncService(
					konyFactoryOptions);
		} else {
			return KonyClient.getKonyClientInstance().getSyncService(null);
		}
	}
}
