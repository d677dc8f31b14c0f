/*
 * Preference page with two tabs, one for presentation styles and one for formatter options. The
 * constructor copies the current colour, style and formatter values from the library and editor
 * plugin stores into a private in-memory store, and both tab builders edit that store. performOk
 * hands each builder its real store so the edited values are written there. performDefaults passes
 * the same real stores to the builders so they can restore defaults.
 */
package com.belbelio.eclipse.cdt.asmeditor.preferences;

import com.belbelio.eclipse.cdt.asmeditor.Activator;
import com.belbelio.eclipse.cdt.asmlib.AsmlibPlugin;
import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ARMAssemblerPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	private PresentationStylePaneCreator presentationStylePaneCreator;
	private FormatterPaneCreator formatterPaneCreator;

	/**
	 * Working copy shared by both panes; it has no backing file, so edits reach the plugins only
	 * through performOk.
	 */
	private IPreferenceStore copy;

	public ARMAssemblerPage() {
		final IPreferenceStore asmEditorStore = getPreferenceStore();
		final IPreferenceStore asmLibPreferenceStore = getAsmLibPreferenceStore();
		copy = new PreferenceStore();

		// Each token type has a colour preference and a style preference, named by the library's
		// converter with false and true; both values are copied from the library store.
		for (final TokenType t : PresentationStylePaneCreator.tokenTypes) {
			final String colourPrefName = AsmlibPlugin
					.preferenceNameConverter(t, false);
			final RGB colour = PreferenceConverter.getColor(
					asmLibPreferenceStore, colourPrefName);
			PreferenceConverter.setValue(copy, colourPrefName, colour);

			final String stylePrefName = AsmlibPlugin.preferenceNameConverter(
					t, true);
			final int style = asmLibPreferenceStore.getInt(stylePrefName);
			copy.setValue(stylePrefName, style);
		}
		// Formatter options are kept in the editor store, split into boolean keys and int keys.
		for (final String s : FormatterPaneCreator.formatterBooleanOptions)
			copy.setValue(s, asmEditorStore.getBoolean(s));
		for (final String s : FormatterPaneCreator.formatterIntOptions)
			copy.setValue(s, asmEditorStore.getInt(s));
	}

	@Override
	public void init(IWorkbench workbench) {
		setPreferenceStore(getPreferenceStore());
	}

	@Override
	protected Control createContents(Composite parent) {
		TabFolder folder = new TabFolder(parent, SWT.NONE);
		// A custom layout that stacks every child of the folder over the same full client area.
		folder.setLayout(new Layout() {

			@Override
			protected Point computeSize(Composite composite, int wHint,
					int hHint, boolean flushCache) {

				// Short circuit
				if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT) {
					return new Point(wHint, hHint);
				}

				// Otherwise, the preferred size is the largest width and the largest height found
				// among the children. For example, children of 200x100 and 150x300 give 200x300. A
				// given hint replaces its own dimension, so wHint 400 gives 400x300.
				Control[] children = composite.getChildren();
				int count = children.length;
				int maxWidth = 0;
				int maxHeight = 0;
				for (int i = 0; i < count; i++) {
					Control child = children[i];
					Point pt = child.computeSize(SWT.DEFAULT, SWT.DEFAULT,
							flushCache);
					maxWidth = Math.max(maxWidth, pt.x);
					maxHeight = Math.max(maxHeight, pt.y);
				}
				if (wHint != SWT.DEFAULT)
					maxWidth = wHint;
				if (hHint != SWT.DEFAULT)
					maxHeight = hHint;

				return new Point(maxWidth, maxHeight);
			}

			@Override
			protected void layout(Composite composite, boolean flushCache) {
				Rectangle rect = composite.getClientArea();
				Control[] children = composite.getChildren();
				for (int i = 0; i < children.length; i++) {
					children[i].setBounds(rect);
				}
			}

		});
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		presentationStylePaneCreator = new PresentationStylePaneCreator(copy,
				this);
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(Messages.getString("ARMAssemblerPage.Presentation")); //$NON-NLS-1$
		item.setControl(presentationStylePaneCreator.createContents(folder));

		formatterPaneCreator = new FormatterPaneCreator(copy, this);
		item = new TabItem(folder, SWT.NONE);
		item.setText(Messages.getString("ARMAssemblerPage.Formatter")); //$NON-NLS-1$
		item.setControl(formatterPaneCreator.createFormattingEditor(folder));

		return folder;
	}

	@Override
	protected void performDefaults() {
		final IPreferenceStore realEditorStore = Activator.getDefault()
				.getPreferenceStore();
		final IPreferenceStore realLibStore = AsmlibPlugin.getDefault()
				.getPreferenceStore();

		// Defaults are taken from the real stores, because the copy was filled using setValue only
		// and holds no defaults.
		presentationStylePaneCreator.performStyleDefaults(realLibStore);
		formatterPaneCreator.setDefaults(realEditorStore);

	}

	@Override
	public boolean performOk() {
		final IPreferenceStore realAsmEditorStore = Activator.getDefault()
				.getPreferenceStore();
		final IPreferenceStore realAsmLibStore = AsmlibPlugin.getDefault()
				.getPreferenceStore();

		// Both panes write their edited values into the real stores before the superclass finishes
		// the OK step.
		presentationStylePaneCreator.performStyleOK(realAsmLibStore);
		formatterPaneCreator.performFormatterOK(realAsmEditorStore);

		return super.performOk();
	}

	public IPreferenceStore getAsmLibPreferenceStore() {
		return AsmlibPlugin.getDefault().getPreferenceStore();
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	@Override
	protected int convertHeightInCharsToPixels(int chars) {
		return super.convertHeightInCharsToPixels(chars);
	}

	@Override
	protected int convertHorizontalDLUsToPixels(int dlus) {
		return super.convertHorizontalDLUsToPixels(dlus);
	}

	@Override
	protected int convertVerticalDLUsToPixels(int dlus) {
		return super.convertVerticalDLUsToPixels(dlus);
	}

	@Override
	protected int convertWidthInCharsToPixels(int chars) {
		return super.convertWidthInCharsToPixels(chars);
	}

	/**
	 * createContents must have run first, because formatterPaneCreator is set there.
	 */
	public void dispose() {
		formatterPaneCreator.dispose();
	}
}
