package com.belbelio.eclipse.licensemanager.diagnostics;

/**
  * API for capture of diagnostic data associated with the selection and retrieval
  * of the various licences associated with an installation.
  */
public interface ILicenseDiagnostics {

    /**
      * @return the captured diagnostics.
      */
    public String getDiagnostics();
}
