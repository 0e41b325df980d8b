package unnamed;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Clients for an https base URL. DefaultHttpClient's scheme registry serves https with the
 * platform's trusted certificates and host name checks.
 */
public class SslHttpClients {
	public static HttpClient getClient() {
		return new DefaultHttpClient();
	}
}
