/*
 * Sets up an assembler viewer so that every behaviour works per logical assembly line.
 * Presentation and content assist use the "AsmParitioning" partitioning that ARMAssemblerEditor
 * installs on each document. Colouring runs one LineParseRule over each line partition through a
 * single damager-repairer. Formatting, completion and hover each get their own helper built from
 * the shared preference store or model. The editor and model are null for preference previews, so
 * helpers given the model must handle null.
 */
package com.belbelio.eclipse.cdt.asmeditor;

import com.belbelio.eclipse.cdt.asmeditor.contentAssist.ARMAsmContentAssistProcessor;
import com.belbelio.eclipse.cdt.asmeditor.formatter.AssemblerFormatter;
import com.belbelio.eclipse.cdt.asmeditor.presentation.AsmPresentationDamager;
import com.belbelio.eclipse.cdt.asmeditor.rules.LineParseRule;
import com.belbelio.eclipse.cdt.asmeditor.textHover.MnemonicHelpHover;
import com.belbelio.eclipse.cdt.asmeditor.tokens.LineToken;
import com.belbelio.eclipse.cdt.asmlib.ColourManager;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Configures an assembler viewer: documents are partitioned into logical lines ("AsmParitioning")
 * and each line is coloured, formatted, completed and hovered as assembly. The editor and the
 * model are null for the preference previews.
 */
public class ARMAsmConfiguration extends SourceViewerConfiguration {

	/**
	 * Must match the name under which ARMAssemblerEditor.doSetInput registers its partitioner. A
	 * partitioning with no partitioner behind it would leave the whole text in the default content
	 * type.
	 */
	public static final String PARTITIONING = "AsmParitioning"; //$NON-NLS-1$

	private final ColourManager colourManager;
	private final ITextEditor editor;
	private final AssemblerModel model;
	private final IPreferenceStore store;

	public ARMAsmConfiguration(ColourManager colourManager, ITextEditor editor, AssemblerModel model,
			IPreferenceStore store) {
		this.colourManager = colourManager;
		this.editor = editor;
		this.model = model;
		this.store = store;
	}

	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		return PARTITIONING;
	}

	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		// Gaps between logical lines keep the default content type. That type appears here so
		// viewer services are set up for it too.
		return new String[] { IDocument.DEFAULT_CONTENT_TYPE, LineToken.LOGICAL_ASSEMBLY_LINE };
	}

	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// Without this setting the reconciler would read the default partitioning and never see
		// logical-line partitions.
		reconciler.setDocumentPartitioning(PARTITIONING);
		RuleBasedScanner scanner = new RuleBasedScanner();
		// The only rule reads a whole logical line at once, using the colours, preferences and
		// model.
		scanner.setRules(new IRule[] { new LineParseRule(colourManager, store, model) });
		AsmPresentationDamager damager = new AsmPresentationDamager(scanner);
		// The same object is both damager and repairer, and only for logical lines. Text in the
		// default content type is not recoloured.
		reconciler.setDamager(damager, LineToken.LOGICAL_ASSEMBLY_LINE);
		reconciler.setRepairer(damager, LineToken.LOGICAL_ASSEMBLY_LINE);
		return reconciler;
	}

	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		return new AssemblerFormatter(store);
	}

	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
		ContentAssistant assistant = new ContentAssistant();
		assistant.setDocumentPartitioning(PARTITIONING);
		ARMAsmContentAssistProcessor processor = new ARMAsmContentAssistProcessor(model);
		assistant.setContentAssistProcessor(processor, LineToken.LOGICAL_ASSEMBLY_LINE);
		// The same processor is registered for both content types, so completion also works
		// between logical lines.
		assistant.setContentAssistProcessor(processor, IDocument.DEFAULT_CONTENT_TYPE);
		// Uses the viewer's own information control creator, which gives proposal details the same
		// look as other viewer popups.
		assistant.setInformationControlCreator(getInformationControlCreator(sourceViewer));
		return assistant;
	}

	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		// The content type is ignored, so mnemonic help is offered everywhere, and each call
		// creates a new hover.
		return new MnemonicHelpHover(sourceViewer);
	}
}
