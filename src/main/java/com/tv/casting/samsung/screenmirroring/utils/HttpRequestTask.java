/*
 * Runs one HTTP request through OkHttp and reports the outcome to a RequestCallback. onPreExecute
 * shows anchorView and asks the callback to show progress. doInBackground builds the request from
 * the callback's body and headers, executes it, and leaves its outcome in resultStatus, message
 * and httpStatus rather than in its return value. onPostExecute hides anchorView and calls
 * onSuccess or showError from those fields. Each failure picks a generic error text or the
 * no-internet text, depending on AppUtils.isNetworkAvailable at that moment.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.content.Context;
import android.view.View;

import com.tv.casting.samsung.screenmirroring.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class HttpRequestTask extends AsyncTaskCoroutine<Object, Object> {

    /**
     * User-facing error text chosen in doInBackground and passed to showError.
     */
    String message = "";
    /**
     * Status code of the network response. It stays -1 when no response was received, for example
     * after an exception or a skipped URL.
     */
    int httpStatus = -1;
    RequestBody requestBody;
    HashMap<String, String> extraHeaders;
    private final Context context;
    private final int requestCode;
    private final String url;
    private final View anchorView;
    private final RequestCallback callback;
    /**
     * Weak reference checked in onPostExecute before any view or callback work runs.
     */
    private WeakReference<Context> contextRef;
    /**
     * 1 after parseResponse returns normally, 0 otherwise. It keeps its default of 0 when the URL
     * is skipped.
     */
    private int resultStatus;

    public HttpRequestTask(Context context, int requestCode, String url, View anchorView, RequestCallback callback) {
        this.context = context;
        this.requestCode = requestCode;
        this.url = url;
        this.anchorView = anchorView;
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Object doInBackground(Object... objects) {

        // A URL without "http" is not sent. One OkHttp cannot parse, a POST without a body or a
        // bad header throws while the request is built, and is reported like a failed request.
        if (url != null && url.contains("http")) {
            try {

                // Body and headers are fetched from the callback on each run. With no callback,
                // there is no body and no extra headers.
                if (callback != null) {
                    requestBody = callback.getRequestBody();
                }
                if (callback != null) {
                    extraHeaders = callback.getHeaders();
                }
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                // Only request code 11111 passes callback.getRequestBody() into the builder. Every
                // other code goes through get() and ignores it.
                if (requestCode == 11111) {
                    requestBuilder.post(requestBody);
                } else {
                    requestBuilder.get();
                }
                if (extraHeaders != null) {
                    for (String key : extraHeaders.keySet()) {
                        String value = extraHeaders.get(key);
                        // Headers with a null value are skipped rather than sent.
                        if (value != null) {
                            requestBuilder.header(key, value);
                        }
                    }
                }

                Request request = requestBuilder.build();
                List<ConnectionSpec> specs = new ArrayList<>();
                // The first spec lists TLS 1.2, 1.1 and 1.0 explicitly. It is followed by MODERN_TLS and
                // CLEARTEXT.
                specs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .supportsTlsExtensions(true)
                        .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                        .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                                CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384)
                        .build());
                specs.addAll(Arrays.asList(ConnectionSpec.MODERN_TLS,
                        ConnectionSpec.CLEARTEXT));

                // A new client is built for each request. Its hostname check delegates to the
                // platform's default HttpsURLConnection verifier. Connecting may take 5 seconds,
                // and reading or writing 3 minutes each, before the call throws into the catch
                // block.
                OkHttpClient okHttpClient = new OkHttpClient
                        .Builder()
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession sslSession) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                            }
                        })
                        .connectionSpecs(specs)
                        .connectTimeout(5L, TimeUnit.SECONDS)
                        .readTimeout(3L, TimeUnit.MINUTES)
                        .writeTimeout(3L, TimeUnit.MINUTES)
                        .build();

                Response response = okHttpClient.newCall(request).execute();

                // A response lacking a network response or a body is reported as an unknown error.
                if (response.networkResponse() != null && response.body() != null) {
                    httpStatus = response.networkResponse().code();
                    // A 401 is read like a 200: its body also goes to parseResponse and counts as
                    // success if parsing does not throw.
                    if (httpStatus == 200 || httpStatus == 401) {
                        String responseBody = response.body().string();
                        if (!responseBody.equalsIgnoreCase("")) {
                            if (callback != null) {
                                callback.parseResponse(responseBody);
                                // resultStatus is set only after parseResponse returns. A
                                // JSONException or other throw from it lands in the catch block
                                // with resultStatus still 0.
                                resultStatus = 1;
                                return -1;
                            } else {
                                // A body with no callback to receive it is reported as an internal
                                // server error.
                                resultStatus = 0;
                                if (AppUtils.isNetworkAvailable(context)) {
                                    message = context.getString(R.string.str_error_internal_server_error);
                                } else {
                                    message = context.getString(R.string.str_error_no_internet_connection);
                                }
                            }
                        } else {
                            // An empty body is reported as an unknown error, even with status 200.
                            resultStatus = 0;
                            if (AppUtils.isNetworkAvailable(context)) {
                                message = context.getString(R.string.str_error_unknown);
                            } else {
                                message = context.getString(R.string.str_error_no_internet_connection);
                            }
                        }
                    } else {
                        // The body is not read, so it is closed here to free the connection.
                        response.close();
                        resultStatus = 0;
                        if (AppUtils.isNetworkAvailable(context)) {
                            message = context.getString(R.string.str_error_internal_server_error);
                        } else {
                            message = context.getString(R.string.str_error_no_internet_connection);
                        }
                    }
                } else {
                    if (response.body() != null) {
                        response.close();
                    }
                    resultStatus = 0;
                    if (AppUtils.isNetworkAvailable(context)) {
                        message = context.getString(R.string.str_error_unknown);
                    } else {
                        message = context.getString(R.string.str_error_no_internet_connection);
                    }
                }
            } catch (Exception ex) {
                resultStatus = 0;
                ex.printStackTrace();
                AppUtils.log("response_eeeee", String.valueOf(ex));

                if (AppUtils.isNetworkAvailable(context)) {
                    message = context.getString(R.string.str_error_internal_server_error);
                } else {
                    message = context.getString(R.string.str_error_no_internet_connection);
                }
            }
        } else if (AppUtils.isNetworkAvailable(context)) {
            message = context.getString(R.string.str_error_internal_server_error);
        } else {
            message = context.getString(R.string.str_error_no_internet_connection);
        }
        // The return value is -1 on every path; callers learn the outcome only through
        // resultStatus and message.
        return -1;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (contextRef.get() != null) {
            if (anchorView != null) {
                anchorView.setVisibility(View.GONE);
            }
            if (callback != null) {
                if (resultStatus == 1) {
                    callback.onSuccess();
                } else if (resultStatus == 0) {
                    // httpStatus is passed as is, so it is -1 when no response arrived.
                    callback.showError(message, httpStatus);
                } else {
                    message = context.getString(R.string.str_error_unknown);
                    callback.showError(message, httpStatus);
                }
            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // Make anchorView visible if it's not null
        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }

        if (callback != null) {
            callback.showProgress();
        }

    }

    /**
     * Implemented by the caller. getHeaders and getRequestBody are read in the background, and
     * parseResponse runs there too.
     */
    public interface RequestCallback {
        HashMap<String, String> getHeaders();

        RequestBody getRequestBody();

        void showProgress();

        void parseResponse(String responseBody) throws JSONException;

        void showError(String message, int httpStatus);

        void onSuccess();
    }

}
