package com.belbelio.eclipse.licensemanager;

import java.util.HashMap;
import java.util.Map;

/**
 * LicenseVerifier asynchronously verifies a license entry.  To begin verification of a license,
 * call verifyLicense.  Once completed, the callback is notified.
 * Verifications are performed in a daemon thread.  Results are kept and can be read with getResult.
 *
 */
public class LicenseVerifier {

	/**
	 * LicenseVerifierCallback is a callback called when license verification completes.
	 *
	 */
	public interface LicenseVerifierCallback {

		/**
		 * Callback called when license verification completes.
		 *
		 * @param license
		 *            License that was verified
		 */
		public void handle(ILicense license);
	}

	public enum Status {
		VERIFYING,
		COMPLETE,
	}

	private final LicenseVerifierCallback callback;

	public LicenseVerifier(LicenseVerifierCallback callback) {
		this.callback = callback;
	}

	private final Map<ILicense, Status> status = new HashMap<ILicense, Status>();
	private final Map<ILicense, InvalidLicenseException> results = new HashMap<ILicense, InvalidLicenseException>();

	public void verifyLicense(final ILicense license) {
		synchronized (status) {
			// Set before the thread starts so getStatus reports VERIFYING at once; null from
			// getStatus means the license was never submitted.
			status.put(license, Status.VERIFYING);
		}

		Thread t = new Thread("Verifying license " + license.getDescription()) { //$NON-NLS-1$
			@Override
			public void run() {
				InvalidLicenseException result = null;
				try {
					license.validateAll();
				} catch (InvalidLicenseException e) {
					result = e;
				}
				// Both maps are guarded by the status lock so status and result change together.
				synchronized (status) {
					status.put(license, Status.COMPLETE);
					results.put(license, result);
				}
				// Runs on the verifying thread after the result is stored, so getResult inside the
				// callback sees the outcome.
				if (callback != null) {
					callback.handle(license);
				}
			}
		};

		t.setDaemon(true);
		t.start();
	}

	public Status getStatus(ILicense license) {
		synchronized (status) {
			return status.get(license);
		}
	}

	/**
	 * @param license
	 * @return null if the license is valid, or the underlying InvalidLicenseException.
	 */
	public InvalidLicenseException getResult(ILicense license) {
		synchronized (status) {
			// Also null while still verifying or never submitted; use getStatus to tell these
			// apart from a valid license.
			return results.get(license);
		}
	}

}
