// Stands in for Google Analytics' Logger.LogLevel.
package com.google.analytics.tracking.android;

public enum ay {
	VERBOSE
}
