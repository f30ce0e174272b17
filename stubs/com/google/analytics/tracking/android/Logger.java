// Stands in for Google Analytics' Logger and its LogLevel; it logs nothing.
package com.google.analytics.tracking.android;

public class Logger {
	public enum LogLevel {
		VERBOSE
	}

	public void setLogLevel(final LogLevel level) {
	}
}
