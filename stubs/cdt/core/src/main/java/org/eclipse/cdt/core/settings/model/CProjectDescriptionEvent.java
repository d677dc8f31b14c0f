/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

public class CProjectDescriptionEvent {
	public static final int LOADED = 1;
	public static final int ABOUT_TO_APPLY = 1 << 1;
	public static final int APPLIED = 1 << 2;

	private final int eventType;
	private final IProject project;

	/**
	 * The project is given directly; CDT's event derives it from project descriptions.
	 */
	public CProjectDescriptionEvent(int eventType, IProject project) {
		this.eventType = eventType;
		this.project = project;
	}

	public int getEventType() { return eventType; }

	public IProject getProject() { return project; }
}
