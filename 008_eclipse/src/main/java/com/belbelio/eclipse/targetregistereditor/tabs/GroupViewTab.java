/*
 * Lays out a horizontal sash with the group tree on the left, a button column in the middle and
 * the current board's peripherals in a table on the right. refresh reloads both viewers from
 * currentBoard, keeping expanded nodes, and then runs selectionChanged. That step redraws the
 * table so its ticks follow the selected group, shows that group's error and resets the buttons.
 * Each button edits the board's GroupView model directly and then calls refresh; reported content
 * changes and a new active board take the same route.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.basetab.TargetTab;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The group view page: the board's group views (groups, their sub-groups and the peripherals they
 * refer to) beside the board's peripherals. Peripherals in the selected group carry a tick.
 */
public class GroupViewTab extends TargetTab {

	// Set by createContents, which TargetTab's constructor runs before this class's field
	// initialisers would; so no field here has an initialiser.
	private TreeViewer groupViewer;
	private TableViewer periViewer;
	private Button btnAddGroup;
	private Button btnAddSubGroup;
	private Button btnRename;
	private Button btnDelete;
	private Button btnAddPeri;
	private Button btnRemovePeri;

	public GroupViewTab(File file, Composite parent) {
		super(file, parent, false, true);
	}

	/**
	 * Builds the three panes, wires every button to its action and sets the starting button state;
	 * the returned sash is the tab's contents.
	 */
	@Override
	protected Composite createContents(Composite parent) {
		parent.setLayout(new GridLayout());
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		toolkit.adapt(sash);

		// groups
		Composite left = toolkit.createComposite(sash);
		left.setLayout(new GridLayout(1, false));
		toolkit.createLabel(left, Messages.getString("GroupViewTab.Groups"));
		// MULTI lets Delete and Remove act on several entries at once. The one-group actions then
		// see no group, because getSelectedGroup needs exactly one.
		groupViewer = new TreeViewer(left, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		groupViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		groupViewer.setContentProvider(new GroupContentProvider());
		groupViewer.setLabelProvider(new GroupLabelProvider());
		// One listener serves both expand and collapse, since both change the folder image.
		Listener expandListener = new Listener() {
			public void handleEvent(Event event) {
				final Object data = event.item.getData();
				// The expanded state changes after the event; the folder image follows it then.
				event.display.asyncExec(new Runnable() {
					public void run() {
						if (!groupViewer.getControl().isDisposed()) {
							// A null property list makes the viewer ask the label provider again,
							// so getImage reads the new expanded state.
							groupViewer.update(data, null);
						}
					}
				});
			}
		};
		groupViewer.getTree().addListener(SWT.Expand, expandListener);
		groupViewer.getTree().addListener(SWT.Collapse, expandListener);
		// Any tree selection change redraws the ticks, the error message and the buttons.
		groupViewer.addSelectionChangedListener(e -> selectionChanged());

		// buttons
		Composite middle = toolkit.createComposite(sash);
		middle.setLayout(new GridLayout(1, false));
		btnAddGroup = createButton(middle, "GroupViewTab.AddGroup");
		btnAddSubGroup = createButton(middle, "GroupViewTab.AddSubGroup");
		btnRename = createButton(middle, "GroupViewTab.Rename");
		btnDelete = createButton(middle, "GroupViewTab.Delete");
		btnAddPeri = createButton(middle, "GroupViewTab.AddPeripheral");
		btnRemovePeri = createButton(middle, "GroupViewTab.RemovePeripheral");

		// peripherals of the board
		Composite right = toolkit.createComposite(sash);
		right.setLayout(new GridLayout(1, false));
		toolkit.createLabel(right, Messages.getString("GroupViewTab.Peripherals"));
		periViewer = new TableViewer(right, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		periViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH));
		periViewer.setContentProvider(ArrayContentProvider.getInstance());
		periViewer.setLabelProvider(new PeripheralLabelProvider());
		// A table selection changes only which buttons are on; the ticks depend on the tree.
		periViewer.addSelectionChangedListener(e -> updateButtons());
		// Double-click does what Add Peripheral does, and nothing when no single group is
		// selected.
		periViewer.addDoubleClickListener(e -> addPeripherals());
		// The weights follow the order the panes were created, so the button column gets 20 of 100
		// parts, a fifth of the width.
		sash.setWeights(new int[] {40, 20, 40});

		btnAddGroup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addGroup(null);
			}
		});
		btnAddSubGroup.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// With a peripheral entry selected, the new sub-group goes under that entry's
				// group.
				addGroup(getSelectedGroup());
			}
		});
		btnRename.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				renameGroup(getSelectedGroup());
			}
		});
		btnDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected group, top-level or nested; selected peripheral entries
				// are left alone.
				removeSelected(GroupView.ViewType.GROUP);
			}
		});
		btnAddPeri.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addPeripherals();
			}
		});
		btnRemovePeri.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSelected(GroupView.ViewType.GROUPITEM);
			}
		});
		// While currentBoard is null, every button is off, because each condition needs hasBoard.
		updateButtons();
		return sash;
	}

	private Button createButton(Composite parent, String key) {
		Button btn = toolkit.createButton(parent, Messages.getString(key), SWT.PUSH);
		btn.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return btn;
	}

	@Override
	protected String getTitle() {
		return Messages.getString("GroupViewTab.Title");
	}

	@Override
	protected String getDescription() {
		return Messages.getString("GroupViewTab.Description");
	}

	@Override
	protected String getHelpContextID() {
		return IGUIConstants.helpContextGroupView;
	}

	@Override
	public TargetPageType getPageType() {
		return TargetPageType.GroupView;
	}

	@Override
	protected void activeBoardChanged(BoardData newBoard) {
		refresh();
	}

	@Override
	public void contentsChanged(TargetData data, Object field) {
		super.contentsChanged(data, field);
		// Group view edits and any change to a peripheral or to the board can change names,
		// members or the peripheral list. Other changes reach only TargetTab.
		if (field == DataField.GroupView || data instanceof PeripheralData || data instanceof BoardData) {
			refresh();
		}
	}

	private void refresh() {
		// Returns quietly when called before createContents has set the viewers, after disposal,
		// or with no board.
		if (groupViewer == null || groupViewer.getControl().isDisposed() || currentBoard == null) {
			return;
		}
		// setInput rebuilds the tree collapsed, so the expanded nodes are saved first and
		// reapplied afterwards.
		Object[] expanded = groupViewer.getExpandedElements();
		groupViewer.setInput(currentBoard);
		groupViewer.setExpandedElements(expanded);
		periViewer.setInput(currentBoard.getAllPeripherals());
		// This runs last so the table's ticks, the error and the buttons match the reloaded
		// viewers.
		selectionChanged();
	}

	private void selectionChanged() {
		// Redraws every row so PeripheralLabelProvider decides each tick against the newly
		// selected group.
		periViewer.refresh();
		GroupView group = getSelectedGroup();
		String err = null;
		if (group != null) {
			// Each pass overwrites err, so a group with several errors shows only the message of
			// the one values() yields last. No group or no errors leaves null, which clears the
			// message.
			for (ErrorType type : group.getErrors().values()) {
				err = ErrorMessages.getErrorMsg(type);
			}
		}
		setErrorMessage(err);
		updateButtons();
	}

	/**
	 * A tab disabled for a peripheral library (TargetTab.disableWidget) keeps its buttons off.
	 */
	private void updateButtons() {
		// Example: with two groups selected, Add Group and Delete stay on while Add Sub-Group,
		// Rename and Add Peripheral turn off. One group plus a table selection turns Add
		// Peripheral on.
		boolean hasBoard = currentBoard != null && groupViewer.getControl().isEnabled();
		boolean oneGroup = hasBoard && getSelectedGroup() != null;
		btnAddGroup.setEnabled(hasBoard);
		btnAddSubGroup.setEnabled(oneGroup);
		btnRename.setEnabled(oneGroup);
		btnDelete.setEnabled(hasBoard && getSelected(GroupView.ViewType.GROUP).size() > 0);
		btnAddPeri.setEnabled(oneGroup && !periViewer.getSelection().isEmpty());
		btnRemovePeri.setEnabled(hasBoard && getSelected(GroupView.ViewType.GROUPITEM).size() > 0);
	}

	/**
	 * The group selected alone in the tree, or the group holding the one selected peripheral.
	 */
	private GroupView getSelectedGroup() {
		IStructuredSelection sel = groupViewer.getStructuredSelection();
		if (sel.size() != 1) {
			return null;
		}
		GroupView view = (GroupView) sel.getFirstElement();
		if (view.getType() == GroupView.ViewType.GROUPITEM) {
			view = view.getParent();
		}
		return view;
	}

	/**
	 * Filters the tree selection to one view type into a new list, empty when nothing matches.
	 */
	private ArrayList<GroupView> getSelected(GroupView.ViewType type) {
		ArrayList<GroupView> list = new ArrayList<GroupView>();
		for (Object o : groupViewer.getStructuredSelection().toList()) {
			if (((GroupView) o).getType() == type) {
				list.add((GroupView) o);
			}
		}
		return list;
	}

	private String askGroupName(String title, String initial) {
		// The validator checks the trimmed text with Tools.isEmpty; while it returns a message,
		// the dialog keeps OK disabled.
		InputDialog dlg = new InputDialog(groupViewer.getControl().getShell(), title,
				Messages.getString("GroupViewTab.GroupName"), initial, new IInputValidator() {
					public String isValid(String newText) {
						return Tools.isEmpty(newText.trim()) ? Messages.getString("GroupViewTab.NameEmpty") : null;
					}
				});
		if (dlg.open() != Window.OK) {
			return null;
		}
		// Cancel gives null; OK gives the name without outer spaces, so "  Timers " becomes
		// "Timers".
		return dlg.getValue().trim();
	}

	private void addGroup(GroupView parent) {
		String key = parent == null ? "GroupViewTab.AddGroup" : "GroupViewTab.AddSubGroup";
		String name = askGroupName(Messages.getString(key), "");
		if (name == null) {
			return;
		}
		GroupView group = DataFactory.createGroupView(GroupView.ViewType.GROUP, name, name, null);
		if (parent == null) {
			currentBoard.addGroupView(group);
		} else {
			parent.addGroupItem(group);
			// Expands the parent so the new sub-group is visible; the refresh below keeps that
			// state.
			groupViewer.setExpandedState(parent, true);
		}
		// Checks the new name against the names in use on the board.
		group.setGroupName(name);
		refresh();
		// Passing true reveals the new group, and the selection change updates the table, the
		// error and the buttons.
		groupViewer.setSelection(new StructuredSelection(group), true);
	}

	private void renameGroup(GroupView group) {
		String name = askGroupName(Messages.getString("GroupViewTab.Rename"), group.getGroupName());
		// Cancel or an unchanged name leaves the model and the viewers untouched.
		if (name != null && !name.equals(group.getGroupName())) {
			group.setGroupName(name);
			refresh();
		}
	}

	/**
	 * Adds the peripherals selected on the right to the selected group; one already in the group
	 * is not added twice.
	 */
	private void addPeripherals() {
		GroupView group = getSelectedGroup();
		if (group == null) {
			return;
		}
		for (Object o : periViewer.getStructuredSelection().toList()) {
			PeripheralData peri = (PeripheralData) o;
			// Membership is tested by identity against this group's own entries, so a peripheral
			// is skipped only if this very group already refers to it.
			if (!isInGroup(group, peri)) {
				group.addGroupItem(DataFactory.createGroupView(GroupView.ViewType.GROUPITEM, null, null, peri));
			}
		}
		// Expanding before refresh means refresh saves and restores the group as expanded, so the
		// new entries show.
		groupViewer.setExpandedState(group, true);
		refresh();
	}

	private void removeSelected(GroupView.ViewType type) {
		// getSelected returns a new list, so removing entries from the model does not disturb this
		// loop. The tree is refreshed once, at the end.
		for (GroupView view : getSelected(type)) {
			GroupView parent = view.getParent();
			if (parent == null) {
				currentBoard.removeGroupView(view);
			} else {
				parent.removeGroupItem(view);
			}
		}
		refresh();
	}

	private static boolean isInGroup(GroupView group, PeripheralData peri) {
		// Looks only at direct entries; a peripheral inside a sub-group does not count.
		for (GroupView item : group.getAllGroupTtems()) {
			if (item.getType() == GroupView.ViewType.GROUPITEM && item.getPeripheralData() == peri) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Roots are the board's group views and children are each view's entries, so sub-groups and
	 * peripheral entries nest. It keeps no state, so dispose and inputChanged do nothing.
	 */
	private class GroupContentProvider implements ITreeContentProvider {
		public Object[] getElements(Object input) {
			return ((BoardData) input).getAllGroupView();
		}

		public Object[] getChildren(Object parent) {
			return ((GroupView) parent).getAllGroupTtems();
		}

		public Object getParent(Object element) {
			return ((GroupView) element).getParent();
		}

		public boolean hasChildren(Object element) {
			return ((GroupView) element).getAllGroupTtems().length > 0;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class GroupLabelProvider extends LabelProvider {
		public String getText(Object element) {
			GroupView view = (GroupView) element;
			if (view.getType() == GroupView.ViewType.GROUP) {
				// Groups fall back to <Undefined> when Tools.isEmpty holds for their name, and
				// entries fall back to it when no peripheral is attached.
				return Tools.isEmpty(view.getGroupName()) ? "<Undefined>" : view.getGroupName();
			}
			PeripheralData peri = view.getPeripheralData();
			return peri == null ? "<Undefined>" : peri.getName();
		}

		public Image getImage(Object element) {
			GroupView view = (GroupView) element;
			if (view.getType() == GroupView.ViewType.GROUP) {
				// A group with errors shows the error image whatever its expanded state.
				if (view.getErrors().size() > 0) {
					return Images.getDataErrorImage(TargetDataType.Peripheral);
				}
				// This reads the expanded state, which is why the expand and collapse listener
				// asks for an update.
				return groupViewer.getExpandedState(element) ? Images.getImage(Images.ImageType.imgFolderOpen)
						: Images.getImage(Images.ImageType.imgFolder);
			}
			return Images.getDataImage(TargetDataType.Peripheral);
		}
	}

	private class PeripheralLabelProvider extends LabelProvider {
		public String getText(Object element) {
			return ((PeripheralData) element).getName();
		}

		public Image getImage(Object element) {
			GroupView group = getSelectedGroup();
			if (group != null && isInGroup(group, (PeripheralData) element)) {
				return Images.getImage(Images.ImageType.imgTickPer);
			}
			return Images.getDataImage(TargetDataType.Peripheral);
		}
	}
}
