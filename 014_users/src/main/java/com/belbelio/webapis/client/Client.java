package com.belbelio.webapis.client;

import com.belbelio.debug.logging.log4j.UnlocalisedMessage;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Low level client of the web service API: JSON over HTTPS (or plain HTTP where asked).
 * The service's address is read from the system property {@value #URL_PROPERTY}.
 */
public class Client {
    /** System property naming the base address of the web service, e.g. http://127.0.0.1:18451 */
    public static final String URL_PROPERTY = "com.belbelio.webapis.client.url"; //$NON-NLS-1$
    private static final String DEFAULT_URL = "https://api.vendor.example"; //$NON-NLS-1$
    private static final int TIMEOUT = 30000;

    /** Bodies of cacheable GET calls, by address: the lists they fetch do not change while running. */
    private static final Map<String, String> CACHE = new ConcurrentHashMap<String, String>();

    private final Gson gson = new Gson();

    /**
     * Calls the API over the service's address.
     *
     * @param cache whether the answer of a GET may be kept and reused for the same address
     * @param method the HTTP method
     * @param path the path after the service address, with any query
     * @param auth credentials, or <code>null</code>
     * @param params parameters: appended to the query of a GET, sent as a JSON object with a POST;
     *            may be <code>null</code>
     * @param type the class the JSON answer is read into
     * @return the answer
     * @throws RemoteAPIException the service cannot be reached
     * @throws ResponseError the service answered with a status other than 2xx
     */
    public <T> T doAPICall(boolean cache, HTTPMethod method, String path, BasicHttpAuthentication auth,
                    Map<String, Object> params, Class<T> type) throws RemoteAPIException, ResponseError {
        return call(cache, baseUrl(), method, path, auth, params, type);
    }

    /**
     * Same as {@link #doAPICall} but over plain HTTP, to tell a failing HTTPS connection apart.
     */
    public <T> T doAPICallNotHttps(HTTPMethod method, String path, BasicHttpAuthentication auth,
                    Map<String, Object> params, Class<T> type) throws RemoteAPIException, ResponseError {
        String base = baseUrl();
        if (base.startsWith("https://")) { //$NON-NLS-1$
            base = "http://" + base.substring("https://".length()); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return call(false, base, method, path, auth, params, type);
    }

    private static String baseUrl() {
        String base = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base; //$NON-NLS-1$
    }

    private <T> T call(boolean cache, String base, HTTPMethod method, String path, BasicHttpAuthentication auth,
                    Map<String, Object> params, Class<T> type) throws RemoteAPIException, ResponseError {
        String url = base + path;
        String query = ""; //$NON-NLS-1$
        if (params != null && !params.isEmpty()) {
            query = method == HTTPMethod.GET ? toQuery(params) : gson.toJson(params);
            if (method == HTTPMethod.GET) {
                url += (url.indexOf('?') < 0 ? '?' : '&') + query;
            }
        }
        boolean cacheable = cache && method == HTTPMethod.GET && auth == null;
        String body = cacheable ? CACHE.get(url) : null;
        if (body == null) {
            body = send(url, method, auth, method == HTTPMethod.POST ? query : null, query);
            if (cacheable) {
                CACHE.put(url, body);
            }
        }
        return gson.fromJson(body, type);
    }

    private static String send(String url, HTTPMethod method, BasicHttpAuthentication auth, String json, String query)
                    throws RemoteAPIException, ResponseError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            connection.setRequestProperty("Accept", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
            if (auth != null) {
                connection.setRequestProperty("Authorization", auth.getHeaderValue()); //$NON-NLS-1$
            }
            if (json != null) {
                byte[] data = json.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(data);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new ResponseError(code, read(connection.getErrorStream()), url, query);
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            throw new RemoteAPIException(new UnlocalisedMessage("Unable to connect to " + url + ": " + e.getMessage()), e); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return ""; //$NON-NLS-1$
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    private static String toQuery(Map<String, Object> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                            .append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
        }
        return query.toString();
    }
}
