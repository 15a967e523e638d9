package com.ibm.config.featuretoggle;

/**
 * Thrown when a feature toggle can't be looked up or read.
 *
 */
public class FeatureToggleException extends Exception {

	private static final long serialVersionUID = 1L;

	public FeatureToggleException(String message) {
		super(message);
	}

	public FeatureToggleException(Throwable cause) {
		super(cause);
	}
}
