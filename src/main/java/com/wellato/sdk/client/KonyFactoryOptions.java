package com.wellato.sdk.client;

/**
 * Options for creating a service; the pass phrase opens the encrypted sync database.
 */
public class KonyFactoryOptions {

	private String passPhrase = null;

	public String getPassPhrase() {
		return passPhrase;
	}

	public void setPassPhrase(String passPhrase) {
		this.passPhrase = passPhrase;
	}
}
