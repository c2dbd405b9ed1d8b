/*
 * Runs HTTP GET and POST requests on an AsyncTask and reports the outcome through a
 * ResponseCallback on the main thread. open() configures a fresh AsyncRequest and executes it.
 * doInBackground() builds the URL or body with buildQueryString(), reads the body with
 * readStream(), and fills a ResponseData. onPostExecute() then calls onSuccess only for status 200
 * and onError for everything else. getJSON() wraps the caller's callback so it can parse the text
 * into a JSONObject before passing it on.
 */
package com.pelmerio.globallib.util;

import android.os.AsyncTask;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
    public final static String ERROR_NONE = "ERROR_NONE";
    public final static String ERROR_MALFORMED_URL = "ERROR_MALFORMED_URL";
    public final static String ERROR_PARSE_JSON = "ERROR_PARSE_JSON";
    public final static String ERROR_HTTP_CONNECTION = "ERROR_HTTP_CONNECTION";
    public final static String ERROR_IO = "ERROR_IO";

    public final static String METHOD_GET = "GET";
    public final static String METHOD_POST = "POST";

    public final static String USER_AGENT = "Mozilla/4.0";

    /**
     * Exactly one method is called per request, on the main thread, after the background work
     * ends.
     */
    public interface ResponseCallback {
        void onSuccess(ResponseData result);

        void onError(ResponseData result);
    }

    /**
     * Before any request, text is "", statusCode is 0, error is ERROR_NONE and jsonObject is null;
     * only getJSON sets the JSON object.
     */
    public static class ResponseData {
        private String text = "";
        private JSONObject jsonObject;
        private int statusCode = 0;
        private String error = ERROR_NONE;
        private String errorMsg = "";

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public JSONObject getJSONObject() {
            return jsonObject;
        }

        public void setJSONObject(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }
    }

    /**
     * A task instance runs a single request, and its setters must be called before execute(),
     * because doInBackground reads the fields directly.
     */
    private static class AsyncRequest extends AsyncTask<Void, Void, ResponseData> {
        private ResponseCallback responseCallback;
        private String method = "";
        private String url = "";
        private Bundle parameters;

        public void setResponseCallback(ResponseCallback responseCallback) {
            this.responseCallback = responseCallback;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setURL(String url) {
            this.url = url;
        }

        public void setParameters(Bundle parameters) {
            this.parameters = parameters;
        }

        @Override
        protected ResponseData doInBackground(Void... voids) {
            ResponseData result = new ResponseData();

            // For GET the url field itself is extended, so the parameters become part of the URL.
            // A non-null but empty Bundle still leaves a bare trailing "?".
            if (method.equals(METHOD_GET)) {
                url += (parameters != null) ? "?" + buildQueryString(parameters) : "";
            }

            HttpURLConnection conn = null;

            try {
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                conn.setRequestMethod(method);
                conn.setRequestProperty("User-Agent", USER_AGENT);

                // For POST the encoded parameters become the request body. A null Bundle gives an
                // empty body.
                if (method.equals(METHOD_POST)) {
                    conn.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.writeBytes(buildQueryString(parameters));
                    wr.flush();
                    wr.close();
                }

                conn.connect();

                int statusCode = conn.getResponseCode();

                // Only 200 is treated as success; a 201 or 404, for example, leaves text as "" and
                // marks ERROR_HTTP_CONNECTION. The code is still recorded below.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    result.setText(readStream(conn.getInputStream()));
                } else {
                    result.setError(ERROR_HTTP_CONNECTION);
                }

                result.setStatusCode(statusCode);
            } catch (MalformedURLException e) {
                result.setError(ERROR_MALFORMED_URL);
                result.setErrorMsg(e.getMessage());
            } catch (IOException e) {
                result.setError(ERROR_IO);
                result.setErrorMsg(e.getMessage());
            } finally {
                if (conn != null) conn.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(ResponseData resp) {
            if (resp != null && resp.getStatusCode() == HttpURLConnection.HTTP_OK) {
                responseCallback.onSuccess(resp);
            } else {
                responseCallback.onError(resp);
            }
        }
    }

    /**
     * Keys and values are appended as given, joined by '=' and '&'. Entries whose value is not a
     * String are skipped, because Bundle.getString returns null for them; an int stored with
     * putInt, for example, is left out.
     */
    public static String buildQueryString(Bundle parameters) {
        if (parameters == null) return "";

        StringBuilder sb = new StringBuilder();

        for (String key : parameters.keySet()) {
            String value = parameters.getString(key);

            if (value == null) continue;

            if (sb.length() > 0)
                sb.append('&');

            sb.append(key).append('=').append(value);
        }

        return sb.toString();
    }

    /**
     * Returns "" for a null stream. Lines are rejoined with '\n' and the final newline is dropped.
     * Empty leading lines add nothing, because a separator is only written once the result is
     * non-empty.
     */
    protected static String readStream(InputStream stream) throws IOException {
        if (stream == null) return "";

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        StringBuilder result = new StringBuilder();
        String line;

        while ((line = reader.readLine()) != null) {
            result.append((result.length() > 0 ? '\n' : "") + line);
        }

        stream.close();

        return result.toString();
    }

    /**
     * Each call creates and executes a new one-shot task, so requests never share URL or parameter
     * state.
     */
    public static void open(String url, String method, Bundle parameters, ResponseCallback responseCallback) {
        AsyncRequest requestTask = new AsyncRequest();

        requestTask.setURL(url);
        requestTask.setParameters(parameters);
        requestTask.setMethod(method);
        requestTask.setResponseCallback(responseCallback);
        requestTask.execute();
    }

    public static void get(String url, Bundle parameters, ResponseCallback responseCallback) {
        open(url, METHOD_GET, parameters, responseCallback);
    }

    public static void post(String url, Bundle parameters, ResponseCallback responseCallback) {
        open(url, METHOD_POST, parameters, responseCallback);
    }

    /**
     * Always issues a GET. A 200 whose body is not a JSON object reaches the caller's onError with
     * ERROR_PARSE_JSON, while the status code still reads 200.
     */
    public static void getJSON(String url, Bundle parameters, final ResponseCallback responseCallback) {
        HttpRequest.ResponseCallback responseCallbackGet = new HttpRequest.ResponseCallback() {

            @Override
            public void onSuccess(ResponseData res) {
                try {
                    JSONObject jsonObject = new JSONObject(res.getText());
                    res.setJSONObject(jsonObject);
                    responseCallback.onSuccess(res);
                } catch (JSONException e) {
                    res.setError(ERROR_PARSE_JSON);
                    res.setErrorMsg(e.getMessage());
                    responseCallback.onError(res);
                }
            }

            @Override
            public void onError(ResponseData res) {
                responseCallback.onError(res);
            }
        };

        open(url, METHOD_GET, parameters, responseCallbackGet);
    }
}
