/*
 * Checked exception for conversion failures; the three constructors pass a message, a cause or
 * both straight to Exception.
 */
package com.belbelio.eclipse.targetregistereditor.core.convert;

public class TargetConfigurationEditorException extends Exception
{
	/*
	 * Constructor
	 */
	public TargetConfigurationEditorException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TargetConfigurationEditorException(String message)
	{
		super(message);
	}

	public TargetConfigurationEditorException(Throwable cause)
	{
		super(cause);
	}
}
