package com.belbelio.webapis.client;

import com.belbelio.debug.logging.log4j.UnlocalisedMessage;

/**
 * A call to the web service API failed; the message is meant for the user.
 */
public class RemoteAPIException extends Exception {
    private static final long serialVersionUID = 1L;

    public RemoteAPIException(UnlocalisedMessage message, Throwable cause) {
        super(message.getFormattedMessage(), cause);
    }
}
