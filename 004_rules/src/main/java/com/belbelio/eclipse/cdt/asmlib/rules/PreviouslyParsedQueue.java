package com.belbelio.eclipse.cdt.asmlib.rules;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.text.rules.ICharacterScanner;

/**
 * Tokens lexed ahead of a scanner, in order. Taking one moves the scanner over its characters.
 */
public class PreviouslyParsedQueue {

    private final Deque<AsmToken> queue = new ArrayDeque<AsmToken>();

    public void addTokenChars(AsmToken token) {
        queue.addLast(token);
    }

    /**
     * Removes the first queued token and reads its characters from the scanner; null when
     * nothing is queued.
     */
    public AsmToken getTokenReadChars(ICharacterScanner scanner) {
        AsmToken token = queue.pollFirst();
        if (token == null) {
            return null;
        }
        for (int i = 0; i < token.getText().length(); i++) {
            scanner.read();
        }
        return token;
    }
}
