/*
 * Reports a running progress count that ProgressTracker polls.
 */
package com.belbelio.eclipse.toolkit.utility.io;

public interface ProgressProvider {
    public long getCurrentProgress();
}
