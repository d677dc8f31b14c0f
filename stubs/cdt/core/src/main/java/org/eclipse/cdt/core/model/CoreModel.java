/* Stand-in for Eclipse CDT (org.eclipse.cdt.core): only the members this project calls. */
package org.eclipse.cdt.core.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.CProjectDescriptionEvent;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;

public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();

	private final List<ICProjectDescriptionListener> listeners = new ArrayList<ICProjectDescriptionListener>();
	private final List<Integer> masks = new ArrayList<Integer>();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
		listeners.add(listener);
		masks.add(eventTypes);
	}

	/** What CDT does when it loads or applies a project description: tells the listeners whose mask holds the event type. */
	public void fireCProjectDescriptionEvent(CProjectDescriptionEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			if ((masks.get(i) & event.getEventType()) != 0) {
				listeners.get(i).handleEvent(event);
			}
		}
	}
}
