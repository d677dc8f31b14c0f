/*
 * Ties the assembler viewer, partitioning, model and actions together for one editor instance. The
 * constructor chains the preference stores and hands them to ARMAsmConfiguration. doSetInput puts
 * the logical-line partitioner on each document and points the shared model at it. The model then
 * feeds the key listener, the outline page and the configuration's helpers. dispose detaches the
 * model and frees the colours before the base editor is disposed.
 */
package com.belbelio.eclipse.cdt.asmeditor;

import com.belbelio.eclipse.cdt.asmeditor.contentAssist.ARMAsmKeyListener;
import com.belbelio.eclipse.cdt.asmeditor.formatter.AsmCommentAction;
import com.belbelio.eclipse.cdt.asmeditor.model.AssemblerModelAdapter;
import com.belbelio.eclipse.cdt.asmeditor.outline.AsmOutlinePage;
import com.belbelio.eclipse.cdt.asmeditor.tokens.LineToken;
import com.belbelio.eclipse.cdt.asmlib.AsmlibPlugin;
import com.belbelio.eclipse.cdt.asmlib.ColourManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.TextOperationAction;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The ARM assembler editor: colouring, formatting, toggle comment, mnemonic hover, label
 * completion and navigation, and an outline of areas, labels and macros.
 */
public class ARMAssemblerEditor extends TextEditor {

	public static final String ID = "com.belbelio.eclipse.cdt.asmeditor.ARMAssemblerEditor"; //$NON-NLS-1$
	public static final String FORMAT_COMMAND = "com.belbelio.eclipse.cdt.asmeditor.format"; //$NON-NLS-1$
	public static final String TOGGLE_COMMENT_COMMAND = "com.belbelio.eclipse.cdt.asmeditor.toggleComment"; //$NON-NLS-1$
	/**
	 * The key-binding context for this editor, so the format and toggle-comment commands only bind
	 * while it is active.
	 */
	private static final String SCOPE = "com.belbelio.eclipse.cdt.asmeditor.scope"; //$NON-NLS-1$

	/**
	 * Owned by this editor and disposed in dispose, so colours it hands out must not be used after
	 * the editor closes.
	 */
	private final ColourManager colourManager = new ColourManager();
	/**
	 * One model per editor, shared by the configuration, key listener and outline page. It follows
	 * the current document through setDocument.
	 */
	private final AssemblerModelAdapter model = new AssemblerModelAdapter();
	/**
	 * Created on first request in getAdapter and reused after that.
	 */
	private AsmOutlinePage outlinePage;

	/**
	 * Formatter settings come from this bundle's store, colours from the asmlib store, the rest
	 * from the text editors' store.
	 */
	public ARMAssemblerEditor() {
		// A ChainedPreferenceStore answers each key from the first store that has it, so this
		// order decides which value wins.
		IPreferenceStore store = new ChainedPreferenceStore(new IPreferenceStore[] {
				Activator.getDefault().getPreferenceStore(),
				AsmlibPlugin.getDefault().getPreferenceStore(),
				EditorsUI.getPreferenceStore() });
		setPreferenceStore(store);
		// The configuration gets the same chained store, so colouring and formatting read the same
		// values the editor reacts to.
		setSourceViewerConfiguration(new ARMAsmConfiguration(colourManager, this, model, store));
	}

	protected void initializeKeyBindingScopes() {
		setKeyBindingScopes(new String[] { SCOPE });
	}

	protected void doSetInput(IEditorInput input) throws CoreException {
		super.doSetInput(input);
		// Runs after super.doSetInput so the document provider already holds the document for this
		// input.
		IDocument document = getDocumentProvider().getDocument(input);
		if (document instanceof IDocumentExtension3) {
			IDocumentExtension3 extension = (IDocumentExtension3) document;
			// Installs the partitioner only if none is registered under this name, so reopening a
			// shared document does not replace one already connected.
			if (extension.getDocumentPartitioner(ARMAsmConfiguration.PARTITIONING) == null) {
				IDocumentPartitioner partitioner = new FastPartitioner(new PartitionScanner(),
						new String[] { LineToken.LOGICAL_ASSEMBLY_LINE });
				// The partitioner is connected before it is registered, so its partitions are
				// computed before any reconciler asks for them.
				partitioner.connect(document);
				extension.setDocumentPartitioner(ARMAsmConfiguration.PARTITIONING, partitioner);
			}
		}
		// Assigned even when the document cannot take a partitioner, so the outline and completion
		// still follow the input.
		model.setDocument(document);
	}

	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		ISourceViewer viewer = new AssemblerViewer(parent, ruler, getOverviewRuler(),
				isOverviewRulerVisible(), styles);
		// Creates the decoration support for this viewer before the viewer is returned.
		getSourceViewerDecorationSupport(viewer);
		return viewer;
	}

	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		ISourceViewer viewer = getSourceViewer();
		((ITextViewerExtension) viewer).prependVerifyKeyListener(
				new ARMAsmKeyListener((SourceViewer) viewer, this, model));
	}

	protected void createActions() {
		super.createActions();
		// The "Format." prefix picks the label and tooltip keys from the message bundle. The
		// action runs the viewer's FORMAT operation, which uses the formatter from
		// ARMAsmConfiguration.
		IAction action = new TextOperationAction(AsmEditorMessages.getResourceBundle(),
				"Format.", this, ISourceViewer.FORMAT); //$NON-NLS-1$
		action.setActionDefinitionId(FORMAT_COMMAND);
		setAction("Format", action); //$NON-NLS-1$
		// Being state-dependent, Format is updated when the editor's state changes, such as
		// becoming read-only. Toggle comment is not marked this way.
		markAsStateDependentAction("Format", true); //$NON-NLS-1$

		action = new AsmCommentAction(AsmEditorMessages.getResourceBundle(), "ToggleComment.", this); //$NON-NLS-1$
		action.setActionDefinitionId(TOGGLE_COMMENT_COMMAND);
		setAction("ToggleComment", action); //$NON-NLS-1$
	}

	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		super.editorContextMenuAboutToShow(menu);
		addAction(menu, ITextEditorActionConstants.GROUP_EDIT, "Format"); //$NON-NLS-1$
		addAction(menu, ITextEditorActionConstants.GROUP_EDIT, "ToggleComment"); //$NON-NLS-1$
	}

	/** Colour and style settings repaint the text. */
	protected boolean affectsTextPresentation(PropertyChangeEvent event) {
		String property = event.getProperty();
		// Any preference whose name ends in "Colour" or "Style" forces a repaint, for example a
		// keyword colour change. Other names fall back to the base editor's rule.
		return property.endsWith("Colour") || property.endsWith("Style") //$NON-NLS-1$ //$NON-NLS-2$
				|| super.affectsTextPresentation(event);
	}

	public <T> T getAdapter(Class<T> adapter) {
		if (IContentOutlinePage.class.equals(adapter)) {
			if (outlinePage == null) {
				outlinePage = new AsmOutlinePage(this, model);
			}
			// Every later request returns the same outline page, which shares this editor's model.
			return adapter.cast(outlinePage);
		}
		return super.getAdapter(adapter);
	}

	public ISourceViewer getViewer() {
		return getSourceViewer();
	}

	public void dispose() {
		// The model is detached first, so listeners stop reacting before the colours are released
		// and the viewer is torn down.
		model.setDocument(null);
		colourManager.dispose();
		super.dispose();
	}
}
