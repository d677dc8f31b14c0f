/*
 * Supplies the outline tree from the ordered, flat component list of one assembler model. The
 * roots are the labels and macros that come before the first other component, followed by every
 * area from the model. An area's children are the components after it, up to the next area. Asking
 * for the children of any element that is not an area returns the root list again, and getParent
 * never names a parent.
 */
package com.belbelio.eclipse.cdt.asmeditor.outline;

import com.belbelio.eclipse.cdt.asmlib.model.AsmArea;
import com.belbelio.eclipse.cdt.asmlib.model.AsmLabel;
import com.belbelio.eclipse.cdt.asmlib.model.AsmMacro;
import com.belbelio.eclipse.cdt.asmlib.model.AsmModelComponent;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class AsmContentProvider implements ITreeContentProvider {

	/**
	 * The only model this provider accepts; getElements and hasChildren throw when they are given
	 * a different AssemblerModel instance.
	 */
	private AssemblerModel model;
	public AsmContentProvider(AssemblerModel model) {
		this.model = model;
	}
	
	public void dispose() {
	}

	/**
	 * The tree is refreshed straight away, but the model field is kept as it is, whatever the new
	 * input.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		viewer.refresh();
	}

	public Object getParent(Object element) {
		return null;
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof AsmArea) {
			AsmModelComponent[] components = model.getComponents();
			int i;
			
			List<AsmModelComponent> labelsOrMacros =
				new ArrayList<AsmModelComponent>();
			
			// Finds the area in the flat list; the i++ before break moves past it. If the area is
			// not in the list, i ends at the list length and the result is empty.
			for (i = 0; i < components.length; i++) {
				if (components[i].equals(parentElement)) {
					i++;
					break;
				}
			}
			
			// Collects the components that follow, up to the next area; for example, [A1, L1, M1,
			// A2] gives A1 the children [L1, M1].
			for (; i < components.length; i++) {
				AsmModelComponent comp = components[i];
				if (comp instanceof AsmArea) {
					break;
				}

				labelsOrMacros.add(comp);
			}
			
			return labelsOrMacros.toArray(
					new AsmModelComponent[labelsOrMacros.size()]);
		}
	
		return 	getElements(parentElement);	
	}

	public boolean hasChildren(Object element) {
		if (element instanceof AssemblerModel) {
			AssemblerModel asm = (AssemblerModel)element;
			if (asm == model) {
				
				if (asm.getComponents().length > 0)
					return true;
				return false;
			}

			throw new RuntimeException("Wrong model passed to AsmContentProvider");
			
		} else if (element instanceof AsmArea) {
			
			AsmModelComponent[] components = model.getComponents();
			for (int i = 0; i < components.length; i++) {
				if (components[i].equals(element)) {
					// Only the next component is checked: the area has children only if a label or
					// macro comes right after it.
					if (i == components.length - 1)
						return false;
					
					if (components[i + 1] instanceof AsmLabel) {
						return true;
					} else if (components[i + 1] instanceof AsmMacro) {
						return true;
					}
					
					return false;
				}
			}
		}
		
		return false;
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof AssemblerModel) {
			AssemblerModel asm = (AssemblerModel)inputElement;
			if (asm == model) {
				
				return getTopLevelSymbols();
			}
			
			throw new RuntimeException("Wrong model passed to AsmContentProvider");
		}
		
		return new Object[0];
	}

	
	private Object[] getTopLevelSymbols() {
		List<Object> topLevel = new ArrayList<Object>();
		AsmModelComponent[] components = model.getComponents();
		int i;
		for (i = 0; i < components.length; i++) {
			if (components[i] instanceof AsmLabel) {
				topLevel.add(components[i]);
			} else if (components[i] instanceof AsmMacro) {
				topLevel.add(components[i]);
			} else {
				break;
			}
		}
		topLevel.addAll(Arrays.asList(model.getAreas()));
		
		return topLevel.toArray();
	}
}
