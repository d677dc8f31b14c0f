/*
 * Wraps the remote HTTP API used to fetch country, state and language lists, create an account and
 * check credentials, all through one Client built in the constructor. Each public method calls
 * doAPICall, and a ResponseError that gets no special handling is logged and rethrown as a
 * RemoteAPIException with a generic localized message. createUser turns the language code into a
 * remote ID by calling listLanguages again, so one createUser makes two remote calls. verifyUser
 * returns false for 401 or 403 instead of throwing.
 */
package com.belbelio.eclipse.users.remote;

import com.belbelio.debug.logging.log4j.UnlocalisedMessage;
import com.belbelio.eclipse.users.LoginException;
import com.belbelio.eclipse.users.UserPlugin;
import com.belbelio.webapis.client.BasicHttpAuthentication;
import com.belbelio.webapis.client.Client;
import com.belbelio.webapis.client.HTTPMethod;
import com.belbelio.webapis.client.RemoteAPIException;
import com.belbelio.webapis.client.ResponseError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserService {
	/**
	 * Shared by every call and created once per service.
	 */
	private Client client;
	
	public UserService()
	{
		this.client = new Client();
	}

	public RemoteCountry[] listCountries() throws RemoteAPIException {
		try {
			// Sends no authentication and an empty parameter map, and the reply body is parsed as
			// an array of countries.
			return client.doAPICall(true, HTTPMethod.GET, "/api/v1/connect-data?type=countries", null, new HashMap<String, Object>(), RemoteCountry[].class);
		} catch (ResponseError e) {
			UserPlugin.log(MessageFormat.format("Unable to execute API call, url = {0}, query = {1}", e.getUrl(), e.getQuery()), e); //$NON-NLS-1$
			throw new RemoteAPIException(new UnlocalisedMessage(Messages.UserService_UnableExecuteRemoteQuery), e);
		}
	}

	public RemoteState[] listStates() throws RemoteAPIException {
		try {
			RemoteState[] states = client.doAPICall(true, HTTPMethod.GET, "/api/v1/connect-data?type=states", null, new HashMap<String, Object>(), RemoteState[].class);
			// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
			// the insert below.
			List<RemoteState> list = new ArrayList<RemoteState>(Arrays.asList(states));
			RemoteState naState = new RemoteState();
			naState.setCode(""); //$NON-NLS-1$
			naState.setName("N/A"); //$NON-NLS-1$
			// The N/A entry with an empty code goes at index 0, so three remote states come back
			// as four, with N/A first.
			list.add(0, naState);
			return list.toArray(new RemoteState[list.size()]);
		} catch (ResponseError e) {
			UserPlugin.log(MessageFormat.format("Unable to execute API call, url = {0}, query = {1}", e.getUrl(), e.getQuery()), e); //$NON-NLS-1$
			throw new RemoteAPIException(new UnlocalisedMessage(Messages.UserService_UnableExecuteRemoteQuery), e);
		}
	}

	public RemoteLanguage[] listLanguages() throws RemoteAPIException {
		try {
			RemoteLanguage[] languages = client.doAPICall(true, HTTPMethod.GET, "/api/v1/connect-data?type=languages", null, new HashMap<String, Object>(), RemoteLanguage[].class);
			return languages;
		} catch (ResponseError e) {
			UserPlugin.log(MessageFormat.format("Unable to execute API call, url = {0}, query = {1}", e.getUrl(), e.getQuery()), e); //$NON-NLS-1$
			throw new RemoteAPIException(new UnlocalisedMessage(Messages.UserService_UnableExecuteRemoteQuery), e);
		}
	}
	
	/**
	 * Fetches the full language list on each call and returns the ID of the first entry whose code
	 * matches ignoring case, so en matches EN. It returns an empty string when nothing matches.
	 */
	private String findLanugageId(String currentLanguage)
	{
		//Get the current Eclipse language and try to match it with our list of languages.
		//If there is a match, then use the ID.
		try {
			for (RemoteLanguage lang : listLanguages())
			{
				if (lang.getCode().equalsIgnoreCase(currentLanguage))
				{
					return String.valueOf(lang.getId());
				}
			}
			
			return ""; //$NON-NLS-1$
		} catch (RemoteAPIException e) {
			return ""; //$NON-NLS-1$
		}
	}
	
	public CreateUserResponse createUser(String emailAddress, String firstName, String lastName, String companyName, RemoteCountry country, RemoteState state, String password, String language, String phoneNumber, boolean newsLetterSignup, String industry, List<String> cores, List<String> os) throws RemoteAPIException, LoginException {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("email_address", emailAddress); //$NON-NLS-1$
			params.put("first_name", firstName); //$NON-NLS-1$
			params.put("last_name", lastName); //$NON-NLS-1$
			params.put("company_name", companyName); //$NON-NLS-1$
			// country and state must not be null, or this throws a NullPointerException before any
			// request is sent.
			params.put("country", String.valueOf(country.getId())); //$NON-NLS-1$
			params.put("state", state.getCode()); //$NON-NLS-1$
			params.put("user_password", password); //$NON-NLS-1$
			params.put("phone", phoneNumber); //$NON-NLS-1$
			params.put("user_language", findLanugageId(language));    //$NON-NLS-1$
			params.put("industry", industry); //$NON-NLS-1$
			params.put("cores", cores);          //$NON-NLS-1$
			params.put("os", os);            //$NON-NLS-1$
			params.put("newsLetterSignup", String.valueOf(newsLetterSignup)); //$NON-NLS-1$
			return client.doAPICall(false, HTTPMethod.POST, "/api/v1/connect", null, params, CreateUserResponse.class); //$NON-NLS-1$
		} catch (ResponseError e) {
			// On 400 the body is read as a JSON object with an errors array. If the first entry is
			// a primitive, it becomes the exception message, so {"errors":["Email taken"]} throws
			// with Email taken. Any other shape falls through to the generic message.
			if (e.getCode() == 400)
			{
				//Assume bad request we need to parse the error.
				JsonParser parser = new JsonParser();
				JsonElement element = null;
				if (e.getErrorMessage() != null) {
					try {
						element = parser.parse(e.getErrorMessage());
					} catch (JsonParseException parseError) {
						element = null;
					}
				}
				if (element != null && element.isJsonObject() && element.getAsJsonObject().get("errors") instanceof JsonArray) { //$NON-NLS-1$
				
					JsonArray errors = element.getAsJsonObject().getAsJsonArray("errors"); //$NON-NLS-1$
					
					if (errors.size() > 0 && errors.get(0).isJsonPrimitive())
					{
						String error = errors.get(0).getAsString();
						// This path throws without logging and keeps the server's own text.
						throw new RemoteAPIException(new UnlocalisedMessage(error), e);
					}
				}
			}
			
			UserPlugin.log(MessageFormat.format("Unable to execute API call, url = {0}, query = {1}", e.getUrl(), e.getQuery()), e); //$NON-NLS-1$
			throw new RemoteAPIException(new UnlocalisedMessage(Messages.UserService_UnableExecuteRemoteQuery), e);
		}
	}
	
	/**
	 * Sends the credentials as HTTP Basic authentication and ignores the body. Any reply that does
	 * not raise ResponseError counts as valid, and status codes other than 401 or 403 throw.
	 */
	public boolean verifyUser(String emailAddress, String password) throws RemoteAPIException  {
		try {
			client.doAPICall(false, HTTPMethod.GET, "/api/v1/connect", new BasicHttpAuthentication(emailAddress, password), null, Object.class); //$NON-NLS-1$
			return true;
		} catch (ResponseError e) {
			if (e.getCode() == 401 || e.getCode() == 403)
			{
				return false;
			}
			UserPlugin.log(MessageFormat.format("Unable to execute API call, url = {0}, query = {1}", e.getUrl(), e.getQuery()), e); //$NON-NLS-1$
			throw new RemoteAPIException(new UnlocalisedMessage(Messages.UserService_UnableExecuteRemoteQuery), e);
		}
	}
}
