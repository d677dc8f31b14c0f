/*
 * Turns a raw progress count read from a ProgressProvider into work units on an Eclipse
 * IProgressMonitor. The constructor starts the task, and update converts the provider's growth
 * into units and checks for cancellation. finish reports whatever units remain.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ProgressTracker {
    private IProgressMonitor mMonitor;
    private int mRemainingWorkUnits;
    private long mBytesPerWorkUnit;
    private ProgressProvider mProgressProvider;
    private long mLastReported;

    public ProgressTracker() {
        this("", new NullProgressMonitor(), 1); //$NON-NLS-1$
    }

    public ProgressTracker(String title, IProgressMonitor monitor, long totalWorkUnits) {
        mMonitor = monitor;
        // Caps the monitor at 10000 units, e.g. 1,000,000 bytes gives 100 bytes per unit, while
        // 25,000 gives 2 by integer division.
        if (totalWorkUnits > 10000) {
            mRemainingWorkUnits = 10000;
            mBytesPerWorkUnit = Math.max(totalWorkUnits / mRemainingWorkUnits, 1);
        } else {
            mRemainingWorkUnits = (int)totalWorkUnits;
            mBytesPerWorkUnit = 1;
        }
        mMonitor.beginTask(title, mRemainingWorkUnits);
    }

    public void setTaskTitle(String title) {
        mMonitor.setTaskName(title);
    }

    public void setSubTaskTitle(String title) {
        mMonitor.subTask(title);
    }

    public void setProgressProvider(ProgressProvider provider) {
        if (mProgressProvider != null) {
            // apply the current progress
            mLastReported = -(mProgressProvider.getCurrentProgress() - mLastReported);
        }

        // apply the new provider
        mProgressProvider = provider;
    }

    public void update() throws InterruptedException {
        if (mProgressProvider != null) {
            long delta = mProgressProvider.getCurrentProgress() - mLastReported;
            if (delta >= mBytesPerWorkUnit) {
                int work = (int)(delta / mBytesPerWorkUnit);
                // Clamps work so the monitor never receives more units than remain.
                if (work > mRemainingWorkUnits) {
                    work = mRemainingWorkUnits;
                }
                if (work > 0) {
                    mMonitor.worked(work);
                    mRemainingWorkUnits -= work;
                }

                // Only whole units are recorded as reported, e.g. 250 at 100 per unit reports 2
                // units and keeps 50 for the next call.
                delta /= mBytesPerWorkUnit;
                delta *= mBytesPerWorkUnit;
                mLastReported += delta;
            }
        }

        // Cancellation is checked on every call, even without a provider.
        if (mMonitor.isCanceled()) {
            throw new InterruptedException("Operation Canceled - this is probably ok."); //$NON-NLS-1$
        }
    }

    public void finish() {
        mMonitor.worked(mRemainingWorkUnits);
        mMonitor.done();
    }
}
