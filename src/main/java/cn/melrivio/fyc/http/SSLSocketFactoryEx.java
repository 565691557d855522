/*
 * Builds an Apache HttpClient whose https sockets come from a TLS context backed by the platform's
 * default X509 trust manager. The constructor finds that trust manager, wraps it so server
 * certificate checks go to it, initialises sslContext and sets the browser-compatible hostname
 * verifier. createSocket then layers TLS over an existing socket and checks the host name before
 * returning it.
 */
package cn.melrivio.fyc.http;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 使用系统默认信任库校验证书并校验主机名的 https SocketFactory。
 */
@SuppressWarnings("deprecation")
public class SSLSocketFactoryEx extends SSLSocketFactory {

	/**
	 * getInstance can throw NoSuchAlgorithmException; the constructor's GeneralSecurityException
	 * clause covers exceptions from field initialisers.
	 */
	private final SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryEx() throws GeneralSecurityException {
		super((KeyStore) null);
		final X509TrustManager defaultTrustManager = defaultTrustManager();
		sslContext.init(null, new TrustManager[] { new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				defaultTrustManager.checkServerTrusted(chain, authType);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} }, null);
		setHostnameVerifier(BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}

	private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
		// A null KeyStore makes the factory use the platform's default trusted roots; the first
		// X509TrustManager it returns is used.
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new GeneralSecurityException("No X509TrustManager available");
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// The host name is checked on the live socket before it is returned; a mismatch makes
		// verify throw an IOException, so no socket is returned.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * http 用默认的 80 端口，https（443）用本类
	 */
	public static HttpClient getNewHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// If construction fails, the error is printed and the client is returned without the
			// https registration.
			client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new SSLSocketFactoryEx(), 443));
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		return client;
	}
}
