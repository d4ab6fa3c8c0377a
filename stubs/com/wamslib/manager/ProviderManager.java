/*
 * Stand-in for the WAMS ad-mediation SDK's provider manager (an ad service, not served here). The
 * screens only hand it on, so it holds nothing.
 */
package com.wamslib.manager;

public class ProviderManager {
}
