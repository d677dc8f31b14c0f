package com.belbelio.eclipse.targetregistereditor.actions;

import com.belbelio.eclipse.targetregistereditor.basetab.IJumpListener;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import org.eclipse.jface.action.Action;

/**
 * General and reference page in the target editor can be switched in according to this action.
 * 
 */
public class SwitchAction extends Action {

	private final TargetPageType toPageType;
	private IJumpListener jumper;

	/**
	 * Construct the action and initialize certain properties of the action
	 * 
	 * @param pageType
	 * @param info
	 */
	public SwitchAction(TargetPageType pageType, String info) {
		toPageType = pageType;

		setText(info);
		setToolTipText(info);

		// Links the action to the switch command id, so key bindings for that command trigger it.
		setActionDefinitionId(IActionConstants.ACTION_SWITCH_ID);
		setImageDescriptor(Images
				.getImageDescriptor(Images.ImageType.imgSwitchAction));
		setDisabledImageDescriptor(Images
				.getImageDescriptor(Images.ImageType.imgDisSwitchAction));
	}

	/**
	 * Set jump listener
	 * 
	 * @param listener
	 */
	public void setJumpListener(IJumpListener listener) {
		jumper = listener;
	}

	/**
	 * What task should be executed when this action is issued
	 */
	@Override
	public void run() {
		// Without a listener, including after dispose, running does nothing; no extra target is
		// passed with the page type.
		if (jumper != null) {
			jumper.jumpToPage(toPageType, null);
		}
	}

	/**
	 * Dispose the action
	 */
	public void dispose() {
		// Clearing the listener turns any later run into a no-op.
		jumper = null;
	}
}
