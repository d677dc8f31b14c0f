package com.belbelio.eclipse.targetregistereditor.actions;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.utils.Images;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.FormDialog;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * It controls the board operation in the menu of TRE.
 * 
 */
public class BoardAction extends TREAction {

	/**
	 * Minimum height, in pixels, of the board dialog's form.
	 */
	private static final int height = 220;

	/**
	 * the list controlling the list of board
	 */
	private final ArrayList<BoardData> boardList = new ArrayList<BoardData>();

	/**
	 * the board model file
	 */
	private final File file;

	/**
	 * the board model
	 */
	private TargetBoard targetBoard;

	/**
	 * the current board node
	 */
	private BoardData currentBoard;

	/**
	 * the type of target file
	 */
	private TargetType targetType;

	// map storing all instances of BoardAction
	private static HashMap<File, BoardAction> instanceMap = new HashMap<File, BoardAction>();

	/**
	 * get the action in terms of the board file
	 * 
	 * @param file
	 *            the board model file
	 * @return the board action
	 */
	public static BoardAction getInstance(File file) {
		// One action per board file, keyed by File equality; dispose removes the entry, so the
		// next call rebuilds the action from the file.
		BoardAction instance = instanceMap.get(file);
		if (instance == null) {
			instance = new BoardAction(file);
			instanceMap.put(file, instance);
		}
		return instance;
	}

	@Override
	public void dispose() {
		instanceMap.remove(file);
		if (targetBoard != null) {
			targetBoard.dispose();
			targetBoard = null;
		}
		super.dispose();
	}

	private BoardAction(File file) {
		this.file = file;
		targetBoard = DataFactory.createTargetBoard(file);

		// Type captured at construction; updateInfo compares against it to detect a later change
		// of target type.
		targetType = targetBoard.getType();
		// Peripheral library cannot set board
		setEnabled(targetType != TargetType.PeripheralLib);

		// A disabled (peripheral library) action gets no board list and no drop-down menu.
		if (isEnabled()) {
			BoardData[] boards = targetBoard.getBoards();
			BoardData activeBoard = targetBoard.getActiveBoard();
			String text = null;

			// The active board is read only when boards exist; with none, text stays null and
			// updateInfo shows the "Open" label.
			if (boards.length > 0) {
				setBoardList(boards);
				text = activeBoard.getName();
			}

			updateInfo(text);

			setMenuCreator(menuCreator());
		}

		setImageDescriptor(Images.getImageDescriptor(Images.ImageType.imgBoardAction));
		setDisabledImageDescriptor(Images.getImageDescriptor(Images.ImageType.imgDisBoardAction));
		setToolTipText(Messages.getString("BoardAction.BoardOption")); //$NON-NLS-1$
	}

	/**
	 * the operation of creating the drop down menu for board operation
	 * 
	 * @return the IMenuCreator instance
	 */
	public IMenuCreator menuCreator() {
		final IMenuCreator menuCreate = new IMenuCreator() {

			private Menu menu;

			@Override
			public void dispose() {
				if (menu != null && !menu.isDisposed()) {
					menu.dispose();
				}
				menu = null;
			}

			@Override
			public Menu getMenu(Control parent) {
				dispose();
				menu = createMenu(parent);
				return menu;
			}

			@Override
			public Menu getMenu(Menu parent) {
				// Only the control variant builds a menu; as a submenu this action offers nothing.
				return null;
			}
		};

		return menuCreate;
	}

	/**
	 * create a menu for the board action
	 * 
	 * @param parent
	 *            parent widget
	 * @return the board menu
	 */
	public Menu createMenu(final Control parent) {
		// Rebuilt from the model on every request, so the items reflect board changes made since
		// the last time it opened.
		Menu menuBoard = new Menu(parent.getShell(), SWT.POP_UP);
		menuBoard.addMenuListener(new MenuListener() {

			@Override
			public void menuHidden(MenuEvent e) {
			}

			@Override
			public void menuShown(MenuEvent e) {
				parent.setFocus();
			}
		});
		BoardData[] boards = targetBoard.getBoards();
		BoardData activeBoard = targetBoard.getActiveBoard();
		for (int i = 0; i < boards.length; i++) {
			final BoardData board = boards[i];
			final String name = board.getName();
			// Boards with blank names stay in the model but get no menu item.
			if (name == null || name.trim().length() == 0) {
				continue;
			}
			MenuItem menuItem = new MenuItem(menuBoard, SWT.CHECK);
			menuItem.setText(name);
			// Identity, not name, decides which item is checked.
			if (board == activeBoard) {
				menuItem.setSelection(true);
			}
			menuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// make the selected board the active one
					targetBoard.setActiveBoard(board);
				}
			});
		}
		// A separator is added only after at least one board item, so "Open" never follows a
		// dangling separator.
		if (menuBoard.getItemCount() > 0) {
			new MenuItem(menuBoard, SWT.SEPARATOR);
		}

		MenuItem openItem = new MenuItem(menuBoard, SWT.PUSH);
		openItem.setText(Messages.getString("BoardAction.Open")); //$NON-NLS-1$
		openItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				BoardAction.this.run();
			}
		});

		return menuBoard;
	}

	/**
	 * operation of opening the dialog to set the boards
	 */
	@Override
	public void run() {
		// Display.getCurrent requires the UI thread.
		BoardFormDialog fd = new BoardFormDialog(Display.getCurrent().getActiveShell());
		fd.setHelpAvailable(false);
		fd.open();
	}

	/**
	 * copy those board to the list
	 * 
	 * @param boards
	 *            a board array to copy from
	 */
	private void setBoardList(BoardData[] boards) {
		// boardList is the dialog's working copy; it is replaced wholesale and only reaches the
		// model in okPressed.
		boardList.clear();
		if (boards != null) {
			for (int i = 0; i < boards.length; i++) {
				boardList.add(boards[i]);
			}
		}
	}

	/**
	 * update the text for the board action
	 * 
	 * @param info
	 *            new text for the board action
	 */
	public void updateInfo(String info) {
		// targetType is never reassigned, so once the type differs the enabled state is recomputed
		// on every call.
		if (targetType != targetBoard.getType()) {
			// if there is change on target tyle, the active state should be changed too.
			setEnabled(targetBoard.getType() != TargetType.PeripheralLib);
		}

		if (isEnabled()) {
			// if there is no board, set as "open"
			if (info == null || info.trim().length() == 0) {
				info = Messages.getString("BoardAction.Open"); //$NON-NLS-1$
			}

			setText(info);
			setToolTipText(info);
		}
	}

	/**
	 * form dialog to set the board info
	 * 
	 * 
	 */
	private class BoardFormDialog extends FormDialog {

		/**
		 * the list for board model files
		 */
		List list;

		/**
		 * constructor of the form dialog
		 * 
		 * @param shell
		 *            a parent shell
		 */
		BoardFormDialog(Shell shell) {
			super(shell);
		}

		@Override
		protected Control createButtonBar(Composite parent) {
			setHelpAvailable(false);
			return super.createButtonBar(parent);
		}

		@Override
		protected void createFormContent(IManagedForm mform) {
			super.getShell().setText(Messages.getString("BoardAction.Set")); //$NON-NLS-1$

			ScrolledForm form = mform.getForm();
			form.setMinHeight(height);
			form.setMinWidth(-1);

			final Composite comp = new Composite(form.getBody(), SWT.NONE);
			form.getBody().setLayout(new FillLayout());

			comp.setLayout(new FormLayout());
			Label labelInfo = new Label(comp, SWT.NONE);
			labelInfo.setText(Messages.getString("BoardAction.Available")); //$NON-NLS-1$
			list = new List(comp, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			Button btnAdd = new Button(comp, SWT.NONE);
			btnAdd.setText(Messages.getString("BoardAction.Add")); //$NON-NLS-1$
			final Button btnRemove = new Button(comp, SWT.NONE);
			btnRemove.setText(Messages.getString("BoardAction.Remove")); //$NON-NLS-1$

			FormData fd = new FormData();
			fd.top = new FormAttachment(0, 10);
			fd.left = new FormAttachment(0, 5);
			fd.right = new FormAttachment(100, -5);
			labelInfo.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(labelInfo, 10);
			fd.left = new FormAttachment(0, 5);
			fd.right = new FormAttachment(100, -5);
			// The list ends at 80% of the body height; the buttons start 10 px below that line.
			fd.bottom = new FormAttachment(80);
			list.setLayoutData(fd);

			// Both buttons use the Remove label's pixel width plus 20 px, so they are equal in
			// width; Add sits 5 px left of Remove.
			int width = getStringWidth(btnRemove.getText(), btnRemove.getFont()) + 20;
			fd = new FormData();
			fd.top = new FormAttachment(80, 10);
			fd.right = new FormAttachment(100, -5);
			fd.width = width;
			btnRemove.setLayoutData(fd);

			fd = new FormData();
			fd.top = new FormAttachment(80, 10);
			fd.right = new FormAttachment(btnRemove, -5);
			fd.width = width;
			btnAdd.setLayoutData(fd);

			// init list
			int sel = -1;
			BoardData[] boards = targetBoard.getBoards();
			currentBoard = targetBoard.getActiveBoard();
			for (int i = 0; i < boards.length; i++) {
				String s = boards[i].getName();
				// could be null if board has only descrition without name.
				list.add(s != null ? s : ""); //$NON-NLS-1$
				if (boards[i] == currentBoard) {
					sel = i;
				}
			}
			// If no board is active, the first row is selected; SWT ignores the call when the list
			// is empty.
			if (sel < 0) {
				sel = 0;
			}
			list.select(sel);

			// Reloaded from the model each time the dialog opens, so edits from a cancelled dialog
			// are dropped.
			setBoardList(boards);

			btnAdd.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final InputDialog dialog = new InputDialog(
							comp.getShell(),
							Messages.getString("BoardAction.Title"),
							Messages.getString("BoardAction.Message"),
							null,
							new IInputValidator() {
								@Override
								public String isValid(String newText) {
									BoardData[] boards = targetBoard.getBoards();
									// Rejects blank names and exact duplicates, checked against
									// both the model and uncommitted rows; the match is
									// case-sensitive and untrimmed.
									if (newText.trim().length() == 0) {
										return Messages.getString("BoardAction.NameEmpty"); //$NON-NLS-1$
									}
									if (boards != null && boards.length > 0) {
										for (BoardData b : boards) {
											if (newText.equals(b.getName())) {
												return Messages.getString("BoardAction.BoardName") + " \"" + newText + "\" " + Messages.getString("BoardAction.BoardName_has_existed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
											}
										}
									}

									if (list.getItemCount() > 0) {
										for (int i = 0; i < list.getItemCount(); i++) {
											if (list.getItem(i).equals(newText)) {
												return Messages.getString("BoardAction.BoardName") + " \"" + newText + "\" " + Messages.getString("BoardAction.BoardName_has_existed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
											}
										}
									}

									return null;
								}
							});
					int retCode = dialog.open();
					if (retCode == InputDialog.OK) {
						String s = dialog.getValue();
						// A blank first row is a placeholder: it is renamed in place without a new
						// boardList entry, and okPressed copies the name into board 0.
						if (list.getItemCount() > 0 && list.getItem(0).trim().length() == 0) {
							list.setItem(0, s);
							// select this item, it should become active
							list.select(0);
						} else {
							list.add(s);
							// select this item, it should become active
							list.select(list.getItemCount() - 1);

							// the new board uses the language of the active board
							BoardData board = DataFactory.createBoardData();
							// An active board must exist here, since it is dereferenced.
							String lang = targetBoard.getActiveBoard().getCurrentLanguage();
							board.setCurrentLanguage(lang);
							board.setName(s);

							boardList.add(board);
						}

						// The list now has at least one row, so removal is possible again.
						btnRemove.setEnabled(true);
					}
				}
			});

			btnRemove.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					if (list.getItemCount() > 0) {
						int idx = list.getSelectionIndex();
						if (idx >= 0) {
							// List rows and boardList entries share indices, so each row must
							// stand for the board at the same position.
							list.remove(idx);
							// The selection moves to the previous row, or stays at 0; removing row
							// 3 selects row 2.
							list.select(idx == 0 ? 0 : idx - 1);

							// keep the board list in step with the list widget
							boardList.remove(idx);
						}
					}
					if (list.getItemCount() == 0) {
						btnRemove.setEnabled(false);
					}
				}
			});

			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchHelpSystem hs = wb.getHelpSystem();
			hs.setHelp(form, "com.belbelio.targetconfigurationeditor.docs.help_set_board"); //$NON-NLS-1$
		}

		/**
		 * get the length of one display string in the units of pixels
		 * 
		 * @param string
		 *            the display string
		 * @param font
		 *            text font
		 * @return the pixel length of a string
		 */
		private int getStringWidth(String string, Font font) {
			int width = 0;
			// A throwaway shell hosts the measuring label and is disposed with it; the width is
			// the sum of per-character advance widths.
			Shell shell = new Shell();
			Label label = new Label(shell, SWT.NONE);
			label.setFont(font);

			GC gc = new GC(label);
			for (int i = 0; i < string.length(); i++) {
				char c = string.charAt(i);
				width += gc.getAdvanceWidth(c);
			}
			gc.dispose();
			shell.dispose();

			return width;
		}

		@Override
		protected void okPressed() {

			boolean changed = false;
			// If the first board is the unnamed placeholder and row 0 was given a name, that name
			// is copied onto it.
			if (boardList.size() > 0) {
				String name = boardList.get(0).getName();
				if (name == null || name.trim().length() == 0) {
					String s = list.getItem(0);
					if (s.trim().length() > 0) {
						BoardData data = boardList.get(0);
						data.setName(s);
						changed = true;
					}
				}
			}

			// The model takes the working list before activation, so the active board is always
			// one of the new boards.
			targetBoard.setBoards(boardList.toArray(new BoardData[0]));

			int idx = list.getSelectionIndex();
			BoardData activeBoard;
			if (idx >= 0) {
				activeBoard = boardList.get(idx);
				if (idx == 0 && changed && boardList.size() > 1) {
					// activate the new node
					targetBoard.setActiveBoard(boardList.get(1));
				}
				targetBoard.setActiveBoard(activeBoard);
			} else {
				// With no row selected, the model's current active board is kept.
				activeBoard = targetBoard.getActiveBoard();
			}

			if (boardList.size() == 1) {
				// the last board cannot be deleted, so
				// clear it (only save the current
				// target information)
				targetBoard.removeBoard(activeBoard);
				targetBoard.setBoards(boardList.toArray(new BoardData[0]));
			}

			super.okPressed();
		}
	}
}
