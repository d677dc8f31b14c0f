package com.belbelio.eclipse.licensemanager.remote;

import com.belbelio.debug.logging.log4j.UnlocalisedMessage;
import com.belbelio.ds.DSPlugin;
import com.belbelio.ds.IDistribution;
import com.belbelio.eclipse.licensemanager.Activator;
import com.belbelio.eclipse.users.User;
import com.belbelio.eclipse.users.UserPlugin;
import com.belbelio.webapis.client.BasicHttpAuthentication;
import com.belbelio.webapis.client.Client;
import com.belbelio.webapis.client.HTTPMethod;
import com.belbelio.webapis.client.RemoteAPIException;
import com.belbelio.webapis.client.ResponseError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Interface for licence service API
 */
public class LicenseService {
    /** Evaluation product part ID */
    public static final String EVAL_PART_ID = "DS500-EV-30030"; //$NON-NLS-1$
    /** URL with help for connecting to serve */
    @SuppressWarnings("nls")
    protected static final String CONNECTION_TROUBLESHOOT_URL = "http://help.example/network-settings-troubleshoot";

    /** Low level client */
    private Client client = new Client();

    /**
     * Send request for generation of license using product code.
     *
     * @param user user credentials in token form used in all request
     * @param code product code entered by user
     * @param hostId host id taken from selected host ID
     * @return response with result
     * @throws RemoteAPIException problem with connection to API.
     */
    public LicenseResponse createLicenseByCode(User user, String code, String hostId) throws RemoteAPIException {
        // The three create methods post to the same endpoint and differ only in the key that
        // identifies the product: code, part or sap_serial. The host ID is always sent with type
        // ETHER.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", code); //$NON-NLS-1$
        params.put("host_id", hostId); //$NON-NLS-1$
        params.put("host_id_type", "ETHER"); //$NON-NLS-1$ //$NON-NLS-2$
        // Every request authenticates with HTTP Basic using the user's email and password.
        BasicHttpAuthentication auth = new BasicHttpAuthentication(user.getEmail(), user.getPassword());
        String url = "/api/v1/licence"; //$NON-NLS-1$
        try {
            LicenseResponse response = client.doAPICall(false, HTTPMethod.POST, url, auth, params, LicenseResponse.class);
            return response;
        } catch (ResponseError e) {
            // Only a 400 whose body is a JSON object with a non-empty errors array passes the
            // server's first error text to the caller verbatim, e.g. {"errors":["Invalid code"]}
            // yields "Invalid code"; later entries are dropped.
            if (e.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(e.getErrorMessage());
                if (element.getAsJsonObject().has("errors")) { //$NON-NLS-1$
                    JsonArray errors = element.getAsJsonObject().getAsJsonArray("errors"); //$NON-NLS-1$
                    if (errors.size() > 0) {
                        String error = errors.get(0).getAsString();
                        throw new RemoteAPIException(new UnlocalisedMessage(error), e);
                    }
                }
            }
            // Any other status, or a 400 without usable errors, is logged with its code and
            // replaced by the generic localised message, keeping the original as the cause.
            Activator.log("Unable to create license, response error: " + e.getCode(), e); //$NON-NLS-1$
            throw new RemoteAPIException(new UnlocalisedMessage(Messages.LicenseService_UnableToExcuteRemoteQuery), e);
        } catch (RemoteAPIException e) {
            // Connection-level failures are logged and rethrown unchanged.
            Activator.log("Unable to create license", e); //$NON-NLS-1$
            throw e;
        }
    }

    /**
     * Send request for generation of license using product part ID.
     *
     * @param user user credentials in token form used in all request
     * @param partId product part ID
     * @param hostId host id taken from selected host ID
     * @return response with result
     * @throws RemoteAPIException problem with connection to API.
     */
    public LicenseResponse createLicenseByPart(User user, String partId, String hostId) throws RemoteAPIException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("part", partId); //$NON-NLS-1$
        params.put("host_id", hostId); //$NON-NLS-1$
        params.put("host_id_type", "ETHER"); //$NON-NLS-1$ //$NON-NLS-2$
        BasicHttpAuthentication auth = new BasicHttpAuthentication(user.getEmail(), user.getPassword());
        String url = "/api/v1/licence"; //$NON-NLS-1$
        try {
            LicenseResponse response = client.doAPICall(false, HTTPMethod.POST, url, auth, params, LicenseResponse.class);
            return response;
        } catch (ResponseError e) {
            if (e.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(e.getErrorMessage());
                if (element.getAsJsonObject().has("errors")) { //$NON-NLS-1$
                    JsonArray errors = element.getAsJsonObject().getAsJsonArray("errors"); //$NON-NLS-1$
                    if (errors.size() > 0) {
                        String error = errors.get(0).getAsString();
                        throw new RemoteAPIException(new UnlocalisedMessage(error), e);
                    }
                }
            }
            Activator.log("Unable to create license, response error: " + e.getCode(), e); //$NON-NLS-1$
            throw new RemoteAPIException(new UnlocalisedMessage(Messages.LicenseService_UnableToExcuteRemoteQuery), e);
        } catch (RemoteAPIException e) {
            Activator.log("Unable to create license", e); //$NON-NLS-1$
            throw e;
        }
    }

    /**
     * Send request for generation of license using serial number.
     *
     * @param user user credentials in token form used in all request
     * @param serial product serial number
     * @param hostId host id taken from selected host ID
     * @return response with result
     * @throws RemoteAPIException problem with connection to API.
     */
    public LicenseResponse createLicenseBySerial(User user, String serial, String hostId) throws RemoteAPIException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sap_serial", serial); //$NON-NLS-1$
        params.put("host_id", hostId); //$NON-NLS-1$
        params.put("host_id_type", "ETHER"); //$NON-NLS-1$ //$NON-NLS-2$
        BasicHttpAuthentication auth = new BasicHttpAuthentication(user.getEmail(), user.getPassword());
        String url = "/api/v1/licence"; //$NON-NLS-1$
        try {
            LicenseResponse response = client.doAPICall(false, HTTPMethod.POST, url, auth, params, LicenseResponse.class);
            return response;
        } catch (ResponseError e) {
            if (e.getCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                JsonParser parser = new JsonParser();
                JsonElement element = parser.parse(e.getErrorMessage());
                if (element.getAsJsonObject().has("errors")) { //$NON-NLS-1$
                    JsonArray errors = element.getAsJsonObject().getAsJsonArray("errors"); //$NON-NLS-1$
                    if (errors.size() > 0) {
                        String error = errors.get(0).getAsString();
                        throw new RemoteAPIException(new UnlocalisedMessage(error), e);
                    }
                }
            }
            // This variant logs the bare exception, without the status code in the message.
            Activator.log(e);
            throw new RemoteAPIException(new UnlocalisedMessage(Messages.LicenseService_UnableToExcuteRemoteQuery), e);
        } catch (RemoteAPIException e) {
            Activator.log(e);
            throw e;
        }
    }

    /**
     * Tests connection using non-https HTTP protocol.
     *
     * @return if can connect service using non https
     */
    private boolean checkServiceNonHttps() {
        // Returns true only if the plain-HTTP connect-test succeeds and reports success; every
        // failure is logged and yields false.
        try {
            IDistribution info = DSPlugin.getInstance().getDistributionInformation();
            StringBuilder query = new StringBuilder();
            query.append("?product=ds5"); //$NON-NLS-1$
            // The release is URL-encoded, so a release of "5.29" gives
            // "?product=ds5&version=5.29"; UTF-8 is always supported, but the checked exception
            // must still be caught.
            query.append("&version=" + URLEncoder.encode(info.getVersion().getRelease(), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
            CheckServiceResponse result = client.doAPICallNotHttps(HTTPMethod.GET,
                            "/api/v1/connect-test" + query.toString(), null, null, CheckServiceResponse.class); //$NON-NLS-1$
            return result.isSucesses();
        } catch (ResponseError e) {
            UserPlugin.log(MessageFormat.format("Unable to check service", e.getUrl(), e.getQuery()), e); //$NON-NLS-1$
        } catch (RemoteAPIException e) {
            UserPlugin.log("Unable to check service", e); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            UserPlugin.log("Unable to check service", e); //$NON-NLS-1$
        }
        return false;
    }

    /**
     * @return the service tester if acessible.
     */
    public CheckServiceResponse checkService() {
        // Never returns null: on success the server's response is returned as is, and every
        // failure yields a response whose isSucesses is false and whose message carries a
        // troubleshooting link.
        try {
            IDistribution info = DSPlugin.getInstance().getDistributionInformation();
            StringBuilder query = new StringBuilder();
            query.append("?product=ds5"); //$NON-NLS-1$
            query.append("&version=" + URLEncoder.encode(info.getVersion().getRelease(), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
            CheckServiceResponse result = client.doAPICall(false, HTTPMethod.GET,
                            "/api/v1/connect-test" + query.toString(), null, null, CheckServiceResponse.class); //$NON-NLS-1$
            return result;
        } catch (ResponseError e) {
            // Only a ResponseError triggers the plain-HTTP retry; if that retry works, the message
            // says HTTPS specifically is failing instead of giving the general troubleshooting
            // text.
            if (checkServiceNonHttps()) {
                // The anonymous responses override the getters because their fields are never set;
                // the link is passed as the pattern's first argument, as an HTML anchor.
                return new CheckServiceResponse() {

                    @Override
                    public boolean isSucesses() {
                        return false;
                    }

                    @Override
                    public String getMessage() {
                        return MessageFormat.format(Messages.LicenseService_HTTPSNotWorking,
                                        "<a href=\"" + CONNECTION_TROUBLESHOOT_URL + "\">" + CONNECTION_TROUBLESHOOT_URL //$NON-NLS-1$ //$NON-NLS-2$
                                                        + "</a>"); //$NON-NLS-1$
                    }
                };
            }
            UserPlugin.log(MessageFormat.format("Unable to check service", e.getUrl(), e.getQuery()), e); //$NON-NLS-1$
        } catch (RemoteAPIException e) {
            // Connection failures and encoding errors skip the retry and fall through to the
            // general troubleshooting response.
            UserPlugin.log("Unable to check service", e); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            UserPlugin.log("Unable to check service", e); //$NON-NLS-1$
        }
        return new CheckServiceResponse() {

            @Override
            public boolean isSucesses() {
                return false;
            }

            @Override
            public String getMessage() {
                return MessageFormat.format(Messages.LicenseService_TroubleShoot,
                                "<a href=\"" + CONNECTION_TROUBLESHOOT_URL + "\">" + CONNECTION_TROUBLESHOOT_URL //$NON-NLS-1$ //$NON-NLS-2$
                                                + "</a>"); //$NON-NLS-1$
            }
        };
    }
}
