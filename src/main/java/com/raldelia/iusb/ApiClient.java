/*
 * Thin client for a single form-POST endpoint. Each public method builds an action name plus
 * device id and app name parameters, sends them through post(), and returns the raw response body.
 * post() blocks until a reply arrives or the 5-second connect or read timeout expires. Any caught
 * failure, whatever its kind, leaves the result as the empty string, so callers learn the outcome
 * only by parsing or comparing the returned string.
 */
package com.raldelia.iusb;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public class ApiClient {
    /**
     * Read once per instance from the iusb.api.url system property, falling back to the built-in
     * endpoint when the property is unset.
     */
    private final String apiUrl = System.getProperty("iusb.api.url", "http://api2.vendor.example/app/interface.php");
    /**
     * Used for both the connect timeout and the socket read timeout, in milliseconds.
     */
    private final int timeoutMillis = 5000;

    /**
     * A new DefaultHttpClient is made for every call, so no connection or cookie state carries
     * over between requests.
     */
    private String post(List<BasicNameValuePair> params) {
        HttpClient httpClient = new DefaultHttpClient();
        String res = "";
        // Turns off the Expect: 100-continue handshake, so the form body goes out with the headers
        // instead of waiting for an interim reply.
        httpClient.getParams().setParameter
                ("http.protocol.expect-continue", false);
        httpClient.getParams().setParameter
                (CoreConnectionPNames.CONNECTION_TIMEOUT, timeoutMillis);
        httpClient.getParams().setParameter
                (CoreConnectionPNames.SO_TIMEOUT, timeoutMillis);

        try {
            HttpPost method = new HttpPost(apiUrl);
            // A null list sends a POST with no body; otherwise values are form-encoded as UTF-8.
            if(params!=null)
                method.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            // BasicResponseHandler returns the body for status codes below 300 and throws
            // HttpResponseException otherwise, which lands in the catch below.
            ResponseHandler<String> handler = new BasicResponseHandler();
            res = httpClient.execute(method, handler);
            httpClient.getConnectionManager().shutdown();
        }
        catch(UnknownHostException e) {
            ;
        }
        catch(HttpResponseException e) {
            int code = -1;
            switch (e.getStatusCode())
            {
            case 400:
                code = -2;
                break;
            case 403:
                code = -3;
                break;
            case 404:
                code = -4;
                break;
            case 500:
                code = -5;
                break;
            default:
                code = -6;
                break;
            }

            if(code > 0)
                res = String.valueOf(code);
        }
        catch(SocketTimeoutException e) {
            ;
        }
        catch(Exception e) {
            ;
        }

        // Still the initial empty string whenever any exception was caught above.
        return res;
    }

    /**
     * Asks the server for the stored item; UploadLimitLoader parses the reply as an integer.
     */
    public String getItem(String deviceId, String appName) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "get_item"));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("app_name", appName));

        String res = post(params);
        return res;
    }

    /**
     * item is sent as decimal text, and referId is sent under the order_id key. Empty strings
     * passed by UploadLimitCallback and UploadLimitLoader go out as empty fields.
     */
    public String setItem(String deviceId, String appName,
            int item, String referId, String purchaseData, String signature) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "set_item"));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("app_name", appName));
        params.add(new BasicNameValuePair("item", String.valueOf(item)));
        params.add(new BasicNameValuePair("order_id", referId));
        params.add(new BasicNameValuePair("order_purchase_data", purchaseData));
        params.add(new BasicNameValuePair("order_signature", signature));
        String res = post(params);
        return res;
    }

    public String setTransferCode(String deviceId, String appName, String transferCode) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "set_transfer_code"));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("app_name", appName));
        params.add(new BasicNameValuePair("transfer_code", transferCode));
        String res = post(params);
        return res;
    }

    /**
     * Unlike setItem, item arrives already as a string, and a fixed platform value of 0 is always
     * added.
     */
    public String register(String deviceId,
            String appName, String email, String language, String item) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "register"));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("app_name", appName));
        params.add(new BasicNameValuePair("email", email));
        params.add(new BasicNameValuePair("language", language));
        params.add(new BasicNameValuePair("item", item));
        params.add(new BasicNameValuePair("platform", "0"));
        String res = post(params);
        return res;
    }

    /**
     * Same parameters as setTransferCode, but sent under the transfer_app action.
     */
    public String transferApp(String deviceId, String appName, String transferCode) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("action", "transfer_app"));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("app_name", appName));
        params.add(new BasicNameValuePair("transfer_code", transferCode));
        String res = post(params);
        return res;
    }
}
