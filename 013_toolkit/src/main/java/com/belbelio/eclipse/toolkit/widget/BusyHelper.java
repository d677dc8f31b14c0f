package com.belbelio.eclipse.toolkit.widget;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Control;

/**  BusyHelper - Implement a sweet little busy state for one or more controls
 */
public class BusyHelper {
	/**  BusyState - States the controls managed by a busy helper can
	 * be in.<br>  "Normal" means that no override is in effect and
	 * the containers can enable/disable controls as normal.<br>"Busy"
	 * induces a busy state where all controls are drawn as normal, but
	 * interactive controls are hidden.  For example, for compound containers,
	 * the compound is shown, but the action toolbar is hidden.<br>
	 * "Disabled" shows all controls, grayed, with interactive controls
	 * inhibited
	 */
	public enum BusyState {NORMAL, BUSY, DISABLED}

	/**  mPainters - Controls have the ability to be busy.  This
	 * is implemented as a paint listener with a transparent gray
	 * not that takes effect whenever we are busy.  In some cases,
	 * such as combos and compounds, the controls are the same.  For
	 * things like the transaction area, the interactive toolbar
	 * is a different component altogether.
	 * 
	 * Note:  All access to this field must be guarded by a lock
	 * on itself
	 */
	private ArrayList<BusyPainter> mPainters;
	
	/**  mState - The desired state for the controls
	 */
	private BusyState mState;
	
	/**  Constructor - Create an instance of BusyHelper.  See
	 * <code>setState()</code> for further information about
	 * the default state of the busy painter
	 * @param control the control to handle.
	 */
	public BusyHelper(Control control) {
		mPainters = new ArrayList<BusyPainter>();
		mState = BusyState.NORMAL;
		// This painter keeps its own initial state, which is not NORMAL, until the first setState
		// call.
		synchronized (mPainters) {
			mPainters.add(new BusyPainter(control));
		}
	}
	
	/**  setState - Change the state for the controls maintained by this
	 * BusyHelper.  The default is NORMAL.
	 * @param state the desired state
	 */
	public void setState(BusyState state) {
		mState = state;
		updatePainterState();
	}
	
	
	/**  updatePainterState - Utility to update the painter state.
	 * <b>Note:</b>Always call this from the UI thread.
	 */
	private void updatePainterState() {
		synchronized (mPainters) {
			for (BusyPainter painter : mPainters)
				updatePainterState(painter);
		}
	}
	
	
	/**  dispose - Called to free up the
	 * painter's listeners
	 */
	public void dispose() {
		synchronized (mPainters) {
			for (BusyPainter painter : mPainters)
				painter.dispose();
		}
	}
			
	/**  updatePainterState - Update the specified busy painter to reflect the
	 * current state for the controls maintained by this BusyHelper.
	 * @param painter the specific painter to update.
	 */
	private void updatePainterState(BusyPainter painter) {
		// A painter leaving BUSY drops to DISABLED, so NORMAL needs a second step to reach
		// interactive.
		switch(mState) {
		case BUSY:
			// Painters already busy or moving to busy are left alone.
			if (painter.isDisabled() || painter.isInteractive())
				painter.setBusy(true);
			break;
		case NORMAL:
			if (painter.isBusy()) {
				painter.setBusy(false);
				painter.setDisabled(false);
			} else if (painter.isDisabled())
				painter.setDisabled(false);
			break;
		case DISABLED:
			// A busy painter is only taken out of busy here, which leaves it disabled.
			if (painter.isInteractive())
				painter.setDisabled(true);
			else if (painter.isBusy())
				painter.setBusy(false);
			break;
		default:
			break;
		
		}
	}

	/**  getState - Fetch the state for this BusyHelper.
	 * @return the state.
	 */
	public BusyState getState() { return mState; }

	
	
	/**  addControl - Add an additional control to theHelper
	 * @param control the control to add
	 */
	public void addControl(Control control) {
		BusyPainter painter = new BusyPainter(control);
		synchronized (mPainters) {
			mPainters.add(painter);
		}
		// Brings the new painter, which starts out disabled, into line with the current state.
		updatePainterState(painter);
	}

	/**  setControl - Replace all controls with the given control
	 * @param control the control or null
	 */
	public void setControl(Control control) {
		synchronized (mPainters) {
			for (BusyPainter painter : mPainters)
				painter.dispose();
			mPainters.clear();
			// With null the list stays empty and later state changes have no effect.
			if (control != null)
				mPainters.add(new BusyPainter(control));
			updatePainterState();
		}
	}
	
}
