/*
 * Shows an editor's assembler model as an outline tree and moves the editor's selection to the
 * entry the user picks. createControl builds the viewer, sets the content and label providers,
 * makes the model its input, and registers a change listener keyed by this page. dispose later
 * removes that listener using the same key.
 */
package com.belbelio.eclipse.cdt.asmeditor.outline;

import com.belbelio.eclipse.cdt.asmeditor.model.AssemblerModelAdapter;
import com.belbelio.eclipse.cdt.asmeditor.model.IChangeListener;
import com.belbelio.eclipse.cdt.asmlib.model.AsmArea;
import com.belbelio.eclipse.cdt.asmlib.model.AsmLabel;
import com.belbelio.eclipse.cdt.asmlib.model.AsmMacro;
import com.belbelio.eclipse.cdt.asmlib.model.AsmModelComponent;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * A Content Outline Page for an ARM assembly file. 
 */
public class AsmOutlinePage extends ContentOutlinePage {
	
	private AssemblerModelAdapter model;
	private ITextEditor editor;

	public AsmOutlinePage(ITextEditor editor, AssemblerModelAdapter model) {
		this.model = model;
		this.editor = editor;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		
		final TreeViewer viewer = getTreeViewer();
		AsmContentProvider acp = new AsmContentProvider(model);
		viewer.setContentProvider(acp);
		viewer.setLabelProvider(new AsmLabelProvider());
		// Registering the page itself lets ContentOutlinePage pass the tree's selection on to its
		// own listeners.
		viewer.addSelectionChangedListener(this);
		viewer.setInput(model);
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				event.getSelection().isEmpty();
		        if (event.getSelection() instanceof IStructuredSelection) {
		            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
		            Object element = selection.getFirstElement();
		            // Only the first selected element is acted on, and only if it is a model
		            // component.
		            if ( element instanceof AsmModelComponent ) {
		            	AsmModelComponent component = (AsmModelComponent)element;
		            	selectComponent(component);
		            }
		        }
			}
			
		});
		
		model.registerModelChangeListener(this, new IChangeListener() {
	
			public void changedModel() {
				// Any model change triggers a full tree refresh, which asks the content provider
				// for its children again.
				viewer.refresh();
			}
			
		});
		
	}

	private void selectComponent(final AsmModelComponent component) {
		if (component instanceof AsmLabel) {
			int offset = component.getOffset();
			// A label's selection covers exactly its name; for example, a label named loop at
			// offset 120 highlights offsets 120 to 123.
			int length = component.getName().length();
			editor.selectAndReveal(offset, length);
			
		} else if (component instanceof AsmMacro) {
			AsmMacro macro = (AsmMacro)component;
			int offset = macro.getOffset();
			// Macros and areas only put the caret at their start, with nothing selected.
			editor.selectAndReveal(offset, 0);
			
		} else if (component instanceof AsmArea) {
			AsmArea area = (AsmArea)component;
			int offset = area.getOffset();
			editor.selectAndReveal(offset, 0);
		}
	}
	
	public void dispose() {
		model.removeModelChangeListener(this);
	}
}
