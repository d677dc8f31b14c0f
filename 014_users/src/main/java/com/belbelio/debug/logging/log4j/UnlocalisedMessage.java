package com.belbelio.debug.logging.log4j;

/**
 * A message text that is shown as given, without a further translation step.
 */
public class UnlocalisedMessage {
    private final String message;

    public UnlocalisedMessage(String message) {
        this.message = message;
    }

    public String getFormattedMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
