/*
 * Configures the Robolectric runner so that the sandbox does not acquire the org.apache.http
 * package; those classes come from the test classpath instead. The classes of that package that
 * android-all also holds are excluded one by one as well.
 */
package com.web.tv;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner whose sandbox takes org.apache.http from httpclient/httpcore, not from the
 * few old copies that android-all still holds.
 */
public class PortalRunner extends RobolectricTestRunner {

	/**
	 * The names are relative to org.apache.http. Each is excluded explicitly so the sandbox never
	 * takes the android-all copy of it.
	 */
	static final String[] OLD_APACHE_CLASSES = { "conn.ConnectTimeoutException", "conn.scheme.HostNameResolver",
			"conn.scheme.LayeredSocketFactory", "conn.scheme.SocketFactory", "conn.ssl.AbstractVerifier",
			"conn.ssl.AllowAllHostnameVerifier", "conn.ssl.BrowserCompatHostnameVerifier", "conn.ssl.SSLSocketFactory",
			"conn.ssl.StrictHostnameVerifier", "conn.ssl.X509HostnameVerifier", "params.CoreConnectionPNames",
			"params.HttpConnectionParams", "params.HttpParams" };

	public PortalRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder(
				super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.");
		for (String name : OLD_APACHE_CLASSES)
			builder.doNotAcquireClass("org.apache.http." + name);
		return builder.build();
	}
}
