/*
 * Asks a server whether the running client version must be force-updated, and reports whether any
 * network is available. getUpdateVersion builds the request from TFHttpParams and sets its connect
 * timeout from getParams. On a mobile cmwap connection it sends the request through a fixed proxy,
 * unwraps gzip bodies, and feeds the body to the caller's SAX parser through parseXML. Network and
 * parse errors are printed and give false.
 */
package cn.jalvetix.taxifinder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Xml;

import cn.jalvetix.taxifinder.model.TFHttpParams;
import cn.jalvetix.taxifinder.model.TFVersion;
import cn.jalvetix.taxifinder.parser.TaxiVersionParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xml.sax.SAXException;

public class TaxiServiceUtil {

	/**
	 * Returns true only for an HTTP 200 body that parses and whose forceUpdate is exactly "Y"; the
	 * match is case-sensitive, so "y" or "yes" gives false.
	 */
	public static boolean getUpdateVersion(Context context, String curVersion, TaxiVersionParser parser) {
		boolean forceUpdate = false;
		boolean isIn3gNet = false;
		TFHttpParams params = new TFHttpParams();
		params.setParam("type", "client_version");
		params.setParam("client_version", curVersion);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpUriRequest httpUriRequest = params.getHttpUriRequest();
		// Only the connect timeout is set, UPDATE_TIMEOUT seconds; no read timeout is configured here.
		httpUriRequest.setParams(getParams());
		//检测是否设置了cmwap APN，如果我们在cmwap上打开，获取不到数据  
		NetworkInfo ni = getActiveNetworkInfo(context);
		// ni is null when no network is active; isConnectionWithCmwap then returns false, so the
		// request goes direct.
		if (isConnectionWithCmwap(ni)) {
			isIn3gNet = true;
		}
		try {
	           if(isIn3gNet) {
	        	   //如果是cmwap网络，就使用代理方式获取数据  
	        	   httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, getCmwapProxy());  
	           } 
	           
			HttpResponse httpResponse = httpClient.execute(httpUriRequest);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Other statuses are not read at all; a 404 or 500 returns false.
			if (statusCode == HttpStatus.SC_OK) {
				InputStream instream = null;
				Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
	            // Only the exact lowercase value "gzip" triggers decompression; any other encoding
	            // is passed to the parser raw.
	            if (contentEncoding != null && "gzip".equals(contentEncoding.getValue())) {
	                instream = new GZIPInputStream(httpResponse.getEntity().getContent());
	            } else {
	                instream = httpResponse.getEntity().getContent();
	            }
	            // A failed parse means no forced update, whatever the parser read before the failure.
	            boolean parsed = parseXML(instream, parser);
	            // The parser belongs to the caller, so its TFVersion is read from whatever state
	            // the parse left.
	            TFVersion version = parser.getTFVersion();
	            if (parsed && version != null && version.getForceUpdate() != null && version.getForceUpdate().equals("Y")) {
	            	forceUpdate = true;
	            } else {
	            	forceUpdate = false;
	            }
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on every caught failure, releasing the client's connections; the
			// body stream is not closed separately.
			httpClient.getConnectionManager().shutdown();
		}
		return forceUpdate;
	}

	private static HttpParams getParams() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.UPDATE_TIMEOUT * 1000);
		return httpParameters;
	}
	
	/**
	 * False when there is no active network, otherwise whatever isAvailable reports.
	 */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable(); 
		}
		return false;
	}
	
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	private static boolean isConnectionWithCmwap(NetworkInfo ni) {
		boolean isCmwap = false;
		if (ni != null)
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE
					&& "cmwap".equalsIgnoreCase(ni.getExtraInfo()))
				isCmwap = true;
		return isCmwap;
	}
	
	private static HttpHost getCmwapProxy() {
		String proxy = "10.0.0.172";
		int port = 80;
		return new HttpHost(proxy, port);
	}
	
	private static boolean parseXML(InputStream xml, TaxiVersionParser parser) {
		try {
			// The body is decoded as UTF-8 and parser events go straight to the caller's handler.
			Xml.parse(xml, Xml.Encoding.UTF_8, parser);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		// IO and SAX failures both end here, so callers can't tell them apart.
		return false;
	}
}
