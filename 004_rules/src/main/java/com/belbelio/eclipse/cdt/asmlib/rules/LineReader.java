/*
 * Pulls one logical line out of an Eclipse text scanner, character by character, through a small
 * state machine. Ordinary characters are copied, a line break ends the line, and a backslash makes
 * the following break part of the line instead.
 */
package com.belbelio.eclipse.cdt.asmlib.rules;

import org.eclipse.jface.text.rules.ICharacterScanner;

public abstract class LineReader
{
    //--------------------------------------------------------------------------
    // States
    //--------------------------------------------------------------------------

    private static final int GOBBLING     = 0;
    /**
     * Ending state: the loop test stops as soon as a line break has been handled.
     */
    private static final int DONE         = -1;
    /**
     * Entered right after a backslash; only the following character decides whether a break is
     * swallowed.
     */
    private static final int DONTENDLINE  = 2;

    //--------------------------------------------------------------------------
    // Public api
    //--------------------------------------------------------------------------

    // Reads up to and including the end of the line. A backslash continues the
    // line over a following line break; line breaks and backslashes are
    // replaced by spaces so that the result keeps the consumed length.
    public static String getLine(ICharacterScanner scanner)
    {
        StringBuilder line = new StringBuilder();

        int state = GOBBLING;

        while (state != DONE)
        {
            int value = scanner.read();
            char currentChar = (char)value;

            if (value == ICharacterScanner.EOF)
            {
                // The EOF read is undone so the scanner's position stays on the last real
                // character, and the text gathered so far is returned.
                scanner.unread();
                break;
            }

            switch (state)
            {
            case GOBBLING:
                if (currentChar == '\\')
                {
                    line.append(' ');
                    state = DONTENDLINE;
                }
                else if (currentChar == '\n')
                {
                    line.append(' ');
                    state = DONE;
                }
                else if (currentChar == '\r')
                {
                    line.append(' ');
                    // A carriage return followed by a line feed is one break taking two
                    // characters, hence the second space.
                    char next = (char)scanner.read();
                    if (next != '\n')
                    {
                        scanner.unread();
                    }
                    else
                    {
                        line.append(' ');
                    }
                    state = DONE;
                }
                else
                {
                    line.append(currentChar);
                }
                break;

            case DONTENDLINE:
                if (currentChar == '\r')
                {
                    char next = (char)scanner.read();
                    if (next == '\n')
                    {
                        line.append(' ');
                        line.append(' ');
                    }
                    else
                    {
                        line.append(' ');
                        scanner.unread();
                    }
                }
                else if (currentChar == '\n')
                {
                    line.append(' ');
                }
                else
                {
                    // Anything other than a break is pushed back and handled again while gobbling,
                    // so a second backslash starts its own continuation.
                    scanner.unread();
                }
                state = GOBBLING;
                break;

            default:
                break;
            }
        }

        // For example a, backslash, CR, LF, b, LF consumes six characters and yields a, three
        // spaces, b, space.
        return line.toString();
    }
}
