package com.solvavo.apm;

/**
 * An APM provider registered with KonyAPM; it receives every metrics event and the user id.
 */
public interface IKonyAPMProvider {

	/**
	 * Every registered provider gets its own call for each event.
	 */
	void sendEvent(KonyAPMEvent event);

	void setUserId(String userId);
}
