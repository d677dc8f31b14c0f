/*
 * Builds the syntax-colouring section of the assembler preference page: a tree of token types,
 * colour and font-style controls beside it, and a read-only assembler preview below. Every edit
 * goes into the working store `copy`. Selecting a token loads that token's colour and style from
 * `copy` into the controls, and each control writes its change straight back to `copy`. A listener
 * on `copy` repaints the preview, so it shows unsaved edits. performStyleOK pushes every token's
 * values into the real store, and performStyleDefaults pulls the real store's defaults into `copy`
 * and refreshes the controls, which needs createContents to have run first.
 */
package com.belbelio.eclipse.cdt.asmeditor.preferences;

import com.belbelio.eclipse.cdt.asmeditor.ARMAsmConfiguration;
import com.belbelio.eclipse.cdt.asmeditor.Activator;
import com.belbelio.eclipse.cdt.asmeditor.AssemblerViewer;
import com.belbelio.eclipse.cdt.asmeditor.PartitionScanner;
import com.belbelio.eclipse.cdt.asmlib.AsmlibPlugin;
import com.belbelio.eclipse.cdt.asmlib.ColourManager;
import com.belbelio.eclipse.cdt.asmlib.rules.TokenType;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;

public class PresentationStylePaneCreator
{
	// a sample assembly language code fragment to display in the example code pane.
	// This is intentionally a minimal code fragment.

	private static final String	previewFormatterString =
		 new StringBuilder()
		.append ("\tAREA    ARMex, CODE, READONLY\n")
		.append ("\tENTRY\n")
		.append ("\tldr        r0, =0x31415926\n")
		.append ("\tadd        r0, r0, r1 ; A comment.\n")
		.append ("Label\n")
		.append ("\tbeq        Label\n")
		.append ("\tswi        #0x123456\n")
		.append ("\tDCB        \"Sample String\" ,0\n")
		.append ("\tEND")
		.toString();

	/**
	 * The selection in this viewer decides which token type the colour and style controls read
	 * from and write to.
	 */
	private StructuredViewer tokenSelectionTreeViewer;
	/**
	 * The order here is the order shown in the tree, and the first entry is selected initially and
	 * after defaults. Both perform methods iterate only this array, so a token type left out is
	 * never saved or reset. getTokenName must return non-null for every entry, because the width
	 * loop calls length() on its result.
	 */
	public static final TokenType[] tokenTypes =
		{
			TokenType.INSTRUCTION,
			TokenType.LITERAL,
			TokenType.DIRECTIVE, 
			TokenType.COMMENT,
			TokenType.REGISTER,
			TokenType.LABEL, 
			TokenType.DEPRECATED_INSTRUCTION,
			TokenType.QUOTED_STRING 
		};

	private ColorSelector colourEditor;
	private Label colourEditorLabel;
	private Button boldCheckBox;
	private Button italicCheckBox;
	private Button strikethroughCheckBox;
	private Button underlineCheckBox;
	/**
	 * Working preference store: every control edit lands here, and only performStyleOK moves the
	 * values into the real store.
	 */
	private IPreferenceStore copy;
	/**
	 * Used only for converting character counts to pixel sizes in the tree's layout hints.
	 */
	private ARMAssemblerPage page;

	/**
	 * Only stores the two references; no widgets exist until createContents is called.
	 */
	public PresentationStylePaneCreator (IPreferenceStore copy, ARMAssemblerPage page)
	{
		this.copy = copy;
		this.page = page;
	}

	/**
	 * Builds a single-column grid holding the settings row and then the preview, returning the
	 * outer composite for the page to place.
	 */
	public Control createContents (Composite parent)
	{
		Composite entryTable = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.grabExcessHorizontalSpace = true;		
		entryTable.setLayoutData(data);
		GridLayout layout = new GridLayout();
		entryTable.setLayout(layout);

		//   top:- tree viewer on the left and the style settings
		//           on the right, with the preview below

		createStyleSettingsEditors (entryTable);
		// Must follow createStyleSettingsEditors, because it reads the tree and control fields
		// that method assigns, which would still be null before it.
		addHelpContextIds();
		// Created after the settings so the preview text widget lands below them, and its layout
		// data lets it take the remaining width and height.
		ISourceViewer previewer = createPreviewer (entryTable);
		data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalSpan = 2;
		previewer.getTextWidget().setLayoutData (data);
		return entryTable;
	}

	/**
	 * Attaches the same presentation help id to the tree and to all five editing controls.
	 */
	private void addHelpContextIds()
	{
		Activator.addHelpContext (this.tokenSelectionTreeViewer.getControl(), Activator.presentationHelpId);
		Activator.addHelpContext (colourEditor.getButton(), Activator.presentationHelpId);
		Activator.addHelpContext (boldCheckBox, Activator.presentationHelpId);
		Activator.addHelpContext (italicCheckBox, Activator.presentationHelpId);
		Activator.addHelpContext (strikethroughCheckBox, Activator.presentationHelpId);
		Activator.addHelpContext (underlineCheckBox, Activator.presentationHelpId);
	}

	/**
	 * Maps a token type to its localised tree label via Messages; types not listed in the switch
	 * get null.
	 */
	private String getTokenName (TokenType type)
	{
		switch (type)
		{
			case INSTRUCTION:
			{
				return Messages.getString("PresentationStylePaneCreator.Instruction"); 
			}
			case COMMENT:
			{
				return Messages.getString("PresentationStylePaneCreator.Comment"); 
			}
			case REGISTER:
			{
				return Messages.getString("PresentationStylePaneCreator.Register"); 
			}
			case LITERAL:
			{
				return Messages.getString("PresentationStylePaneCreator.15"); 
			}
			case DIRECTIVE:
			{
				return Messages.getString("PresentationStylePaneCreator.Directive"); 
			}
			case DEPRECATED_INSTRUCTION:
			{
				return Messages.getString("PresentationStylePaneCreator.Deprecated"); 
			}
			case QUOTED_STRING:
			{
				return Messages.getString("PresentationStylePaneCreator.Literal"); 
			}
			case LABEL:
			{
				return Messages.getString("PresentationStylePaneCreator.Label"); 
			}

			default:
			return null;
		}
	}
	
	/**
	 * Lays out a two-column grid: the tree in the first column, a nested composite of style
	 * controls in the second, and the preview label on the next row.
	 */
	private Control createStyleSettingsEditors (Composite parent)
	{
		Composite colorComposite= new Composite (parent, SWT.NONE);		
		GridLayout layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		layout.numColumns= 2;
		colorComposite.setLayout(layout);

		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		
		tokenSelectionTreeViewer = new TreeViewer(colorComposite, SWT.SINGLE | SWT.BORDER);
		tokenSelectionTreeViewer.setLabelProvider(new ColorListLabelProvider());
		tokenSelectionTreeViewer.setContentProvider(new ColorListContentProvider());
		tokenSelectionTreeViewer.setInput(tokenTypes);
		// Selects the first token before the selection listener is added, so the controls are not
		// loaded yet at this point.
		tokenSelectionTreeViewer.setSelection(new StructuredSelection(tokenTypes[0]));
		
		gd= new GridData(SWT.FILL, SWT.FILL, false, true);
		// Tall enough for nine rows of text, and it may grow vertically because the vertical fill
		// and grab flags are set.
		gd.heightHint= page.convertHeightInCharsToPixels(9);
		// Prevent the list from growing when selecting a different element.
		int maxWidth= 0;
		for (int i= 0; i < tokenTypes.length; i++)
        {
			String option= getTokenName(tokenTypes[i]);
			maxWidth= Math.max(maxWidth, page.convertWidthInCharsToPixels(option.length()));
        }
		
		ScrollBar vBar= ((Scrollable) tokenSelectionTreeViewer.getControl()).getVerticalBar();
		// With no vertical bar, the width is the label width alone.
		if (vBar != null)
			maxWidth += vBar.getSize().x * 3; // scrollbar, tree indent, folder/disclosure icons
		
		gd.widthHint= maxWidth;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		tokenSelectionTreeViewer.addSelectionChangedListener(
				new ISelectionChangedListener()
				{
					// An empty selection yields null and is ignored, so the controls keep showing
					// the previous token's values.
					public void selectionChanged(SelectionChangedEvent event) 
					{
						TreeSelection treeSelection= (TreeSelection)event.getSelection();
						Object o= treeSelection.getFirstElement();
						if (o != null)
							PresentationStylePaneCreator.this.setSelected((TokenType)o);
					}
				}
			);
		
		tokenSelectionTreeViewer.getControl().setLayoutData(gd);
		
		// Foreground color section
		Composite stylesComposite= new Composite(colorComposite, SWT.NONE);
		layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		layout.numColumns= 2;
		stylesComposite.setLayout(layout);
		stylesComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		colourEditorLabel= new Label(stylesComposite, SWT.LEFT);
		colourEditorLabel.setText(Messages.getString("PresentationStylePaneCreator.ColourColon")); 
		gd= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		// The 20-pixel indent lines the colour label up with the check boxes below it.
		gd.horizontalIndent= 20;
		colourEditorLabel.setLayoutData(gd);
		
		colourEditor= new ColorSelector(stylesComposite);
		Button colourButton= colourEditor.getButton();
		gd= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		colourButton.setLayoutData(gd);
		
		// Each check box spans both columns, so it sits on a row of its own under the colour row.
		boldCheckBox= new Button(stylesComposite, SWT.CHECK);
		boldCheckBox.setText(Messages.getString("PresentationStylePaneCreator.Bold")); 
		gd= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent= 20;
		gd.horizontalSpan= 2;
		boldCheckBox.setLayoutData(gd);
		
		italicCheckBox= new Button(stylesComposite, SWT.CHECK);
		italicCheckBox.setText(Messages.getString("PresentationStylePaneCreator.Italic")); 
		gd= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent= 20;
		gd.horizontalSpan= 2;
		italicCheckBox.setLayoutData(gd);
		
		strikethroughCheckBox= new Button(stylesComposite, SWT.CHECK);
		strikethroughCheckBox.setText(Messages.getString("PresentationStylePaneCreator.Strike")); 
		gd= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent= 20;
		gd.horizontalSpan= 2;
		strikethroughCheckBox.setLayoutData(gd);
		
		underlineCheckBox= new Button(stylesComposite, SWT.CHECK);
		underlineCheckBox.setText(Messages.getString("PresentationStylePaneCreator.UnderLine")); //$NON-NLS-1$
		gd= new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalIndent= 20;
		gd.horizontalSpan= 2;
		underlineCheckBox.setLayoutData(gd);
		
		// Sits in the outer two-column grid, taking the first cell of the row after the tree and
		// styles composite.
		Label label= new Label(colorComposite, SWT.LEFT );
		label.setText(Messages.getString("PresentationStylePaneCreator.Preview")); 
		gd= new GridData(GridData.FILL_HORIZONTAL);
		label.setLayoutData(gd);

		// Re-applies the current selection now that the listener and every control exist, so the
		// controls can be loaded for the selected token.
		tokenSelectionTreeViewer.setSelection(tokenSelectionTreeViewer.getSelection());

		// Added after ColorSelector's own button listener, so when this runs the selector already
		// holds the colour just picked.
		colourButton.addSelectionListener(
			new SelectionListener()
			{
				public void widgetDefaultSelected(SelectionEvent e) 
				{
				 // Ignore for this preference.
				}
			
				public void widgetSelected(SelectionEvent e) 
				{
					TokenType tokenType = PresentationStylePaneCreator.this.getHighlightingColorListItem();
					// The false flag selects the colour key and true the style key, matching how
					// setSelected and the perform methods read them.
					String prefId = AsmlibPlugin.preferenceNameConverter (tokenType, false);
					PreferenceConverter.setValue(PresentationStylePaneCreator.this.copy,prefId,PresentationStylePaneCreator.this.colourEditor.getColorValue());
				}
			
			}												   
		);
		
		boldCheckBox.addSelectionListener(
				new SelectionListener()
				{
					public void widgetDefaultSelected(SelectionEvent e) 
					{
					 // Ignore for this preference.
					}
				
					public void widgetSelected(SelectionEvent e) 
					{
						TokenType item = PresentationStylePaneCreator.this.getHighlightingColorListItem();
						// Each check box passes its own flag, so toggling one leaves the other
						// style bits of the token untouched.
						PresentationStylePaneCreator.this.setStylePreference (item, boldCheckBox.getSelection(), SWT.BOLD);
					}
				
				}												   
		);

		italicCheckBox.addSelectionListener(
				new SelectionListener()
				{
					public void widgetDefaultSelected(SelectionEvent e) 
					{
					 // Ignore for this preference.
					}
				
					public void widgetSelected(SelectionEvent e) 
					{
						TokenType item = PresentationStylePaneCreator.this.getHighlightingColorListItem();
						PresentationStylePaneCreator.this.setStylePreference (item, italicCheckBox.getSelection(), SWT.ITALIC);
					}
				
				}
		);

		strikethroughCheckBox.addSelectionListener(
				new SelectionListener()
				{
					public void widgetDefaultSelected(SelectionEvent e) 
					{
					 // Ignore for this preference.
					}
				
					public void widgetSelected(SelectionEvent e) 
					{
						TokenType item = PresentationStylePaneCreator.this.getHighlightingColorListItem();
						// Strikethrough and underline use TextAttribute's flags instead of SWT
						// ones, and setSelected decodes them the same way.
						PresentationStylePaneCreator.this.setStylePreference (item, strikethroughCheckBox.getSelection(), TextAttribute.STRIKETHROUGH);
					}
				
				}
		);

		underlineCheckBox.addSelectionListener(
				new SelectionListener()
				{
					public void widgetDefaultSelected(SelectionEvent e) 
					{
					 // Ignore for this preference.
					}
				
					public void widgetSelected(SelectionEvent e) 
					{
						TokenType item = PresentationStylePaneCreator.this.getHighlightingColorListItem();
						PresentationStylePaneCreator.this.setStylePreference (item, underlineCheckBox.getSelection(), TextAttribute.UNDERLINE);
					}
				
				}												   
		);

		colorComposite.layout(false);
		return colorComposite;
	}

	/**
	 * Clears the given flag in the token's stored style integer, then sets it again only when the
	 * box is ticked. For example, with SWT.BOLD as 1 and SWT.ITALIC as 2, a stored 3 with italic
	 * unticked becomes 3 & ~2 = 1. Each branch ORs back the same flag it cleared, so a ticked box
	 * stores currentStyle | relevantAttribute, and a flag not listed is only cleared.
	 */
	private void setStylePreference (TokenType tokenType, boolean selection, int relevantAttribute)
	{
        String prefID = AsmlibPlugin.preferenceNameConverter (tokenType, true);
        int currentStyle = copy.getInt(prefID);
        int mask = ~relevantAttribute;
        currentStyle &= mask;

        if (relevantAttribute == SWT.BOLD && selection)
        {
            copy.setValue(prefID,currentStyle | SWT.BOLD);
        }
        else if (relevantAttribute == SWT.ITALIC && selection)
        {
            copy.setValue(prefID,currentStyle | SWT.ITALIC);
        }
        else if (relevantAttribute == TextAttribute.STRIKETHROUGH && selection)
        {
            copy.setValue(prefID,currentStyle | TextAttribute.STRIKETHROUGH);
        }
        else if (relevantAttribute == TextAttribute.UNDERLINE && selection)
        {
            copy.setValue(prefID,currentStyle | TextAttribute.UNDERLINE);
        }
        else
        {
        	copy.setValue(prefID,currentStyle);
        }
	}
	
	/**
	 * Returns the first selected element when it is a TokenType, otherwise null, for example when
	 * nothing is selected.
	 */
	private TokenType getHighlightingColorListItem()
	{
		IStructuredSelection selection = (IStructuredSelection) tokenSelectionTreeViewer.getSelection();
		Object element= selection.getFirstElement();
		if (element instanceof TokenType)
		{
			return (TokenType)element;
		}
		return null;
	}

	/**
	 * Presents tokenTypes as a flat tree: every token type is a root, and only the "Root" string
	 * reports children.
	 */
	private static class ColorListContentProvider implements ITreeContentProvider
	{
		private String root = "Root"; //$NON-NLS-1$
		
		public ColorListContentProvider ()
		{
			super ();
		}
	
		/**
		 * Ignores the input element and always returns the shared tokenTypes array as the roots.
		 */
		public Object[] getElements (Object inputElement)
		{
			return tokenTypes;
		}
	
		public void dispose ()
		{
		}
	
		public void inputChanged (Viewer viewer, Object oldInput, Object newInput)
		{
		}
	
		public Object[] getChildren (Object parentElement)
		{
			String entry = (String)parentElement;
			if (root.equals(entry))
			{
				return tokenTypes;
			}
			else if (parentElement == null)
			{
				return new String[] { root };
			}
			return new Object[0];
		}
	
		/**
		 * Token types never equal the root string, so they show as leaves with no expander.
		 */
		public boolean hasChildren (Object element)
		{
			return element.equals(root);
		}
	
		public Object getParent (Object element)
		{
			if (element.equals(root))
			{
				return null;
			}
			else if (arrayContains (tokenTypes, element))
			{
				return "root"; //$NON-NLS-1$
			}
			return null;
		}
	
		/**
		 * Linear scan using equals; array elements must be non-null.
		 */
		private boolean arrayContains (Object[] array, Object e)
		{
			for (int i= 0; i < array.length; i++)
			{
				if (array[i].equals(e))
				{
					return true;
				}
			}
			return false;
		}
	}

	/*
	 * Implements a label provider for the list showing
	 * the highlighting elements.
	 */
	private class ColorListLabelProvider extends LabelProvider
	{
		private ColorListLabelProvider ()
		{
			super();
		}

		/**
		 * Returns null for anything that is not a TokenType.
		 */
		public String getText (Object element)
		{
			if (element instanceof TokenType)
			{
				return getTokenName ((TokenType)element);
			}
			return null;
		}
	}

	/**
	 * Loads one token's values from `copy` into the controls: it decodes the style integer flag by
	 * flag, then sets the colour. For example, a stored SWT.BOLD | TextAttribute.UNDERLINE ticks
	 * bold and underline and clears italic and strikethrough. The controls must already exist.
	 */
	private void setSelected (TokenType tokenType)
	{
        String prefID = AsmlibPlugin.preferenceNameConverter (tokenType, true);
        
        int style = copy.getInt(prefID);
        boolean bold = (style & SWT.BOLD) != 0;
        boolean italic = (style & SWT.ITALIC) != 0;
        boolean strikethrough = (style & TextAttribute.STRIKETHROUGH) != 0;
        boolean underlined = (style & TextAttribute.UNDERLINE) != 0;

        boldCheckBox.setSelection(bold);
        italicCheckBox.setSelection(italic);
        strikethroughCheckBox.setSelection(strikethrough);
        underlineCheckBox.setSelection(underlined);

        prefID = AsmlibPlugin.preferenceNameConverter (tokenType, false);
        RGB rgb = PreferenceConverter.getColor (copy, prefID);
        colourEditor.setColorValue(rgb);
	}

	/**
	 * Builds a non-editable assembler viewer whose configuration reads from `copy`, so the sample
	 * text is coloured with the unsaved settings.
	 */
	private ISourceViewer createPreviewer (final Composite parent)
	{
		// previewFormatterString is already a String, so toString returns the same text.
		String content = previewFormatterString.toString();
		final Document doc = new Document(content);
		
		ISourceViewer previewBox = new AssemblerViewer (parent, null, null, false, SWT.V_SCROLL | SWT.BORDER);
		// A new ColourManager is made for this preview, separate from any editor's.
		ColourManager c = new ColourManager ();
		ARMAsmConfiguration asmConf = new ARMAsmConfiguration(c,null,null,copy);
		previewBox.configure (asmConf);

		// Splits the sample into partitions using PartitionScanner, with one declared content
		// type.
		IDocumentPartitioner partitioner = new FastPartitioner(new PartitionScanner(),
															   new String[] { 
																   "__LOGICAL_ASSEMBLY_LINE" //$NON-NLS-1$
															   });
    	// The partitioner is connected and registered on the document before the document is
    	// handed to the viewer.
    	partitioner.connect(doc);                
    	doc.setDocumentPartitioner ("AsmParitioning", partitioner);//$NON-NLS-1$
    	Font font = JFaceResources.getFont (JFaceResources.TEXT_FONT);
    	previewBox.getTextWidget().setFont(font);
		// Read-only, so the sample cannot be edited and only the style settings change what is
		// shown.
		previewBox.setEditable(false);
		try
        {
			previewBox.setDocument(doc);
        }
		catch (Exception e)
        {
			e.printStackTrace();
        }

		// Any property change in `copy`, including ones made by performStyleDefaults, forces the
		// viewer to recompute its colouring.
		copy.addPropertyChangeListener (
				new IPropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent event) 
					{
						try
                        {
							previewBox.invalidateTextPresentation();
                        }
						catch (Exception e)
                        {
							e.printStackTrace();
                        }
					}
				}
				);
		return previewBox;		
	}

	/**
	 * Writes each token in tokenTypes to the real store: first its colour from the false key, then
	 * its style integer from the true key.
	 */
	public void performStyleOK (IPreferenceStore realStore)
	{
		for (TokenType t : tokenTypes)
        {
			String prefId = AsmlibPlugin.preferenceNameConverter (t, false);
			RGB value = PreferenceConverter.getColor (copy, prefId);
			PreferenceConverter.setValue (realStore, prefId, value);
			prefId = AsmlibPlugin.preferenceNameConverter (t, true);
			int style = copy.getInt (prefId);
			realStore.setValue (prefId,style);
        }
	}

	/**
	 * Copies each token's default colour and style from the real store's default values into
	 * `copy`, and the listener on `copy` repaints the preview. It then selects the first token and
	 * calls setSelected directly, so the controls are reloaded from the new values in `copy`.
	 */
	public void performStyleDefaults (IPreferenceStore realStore)
	{
		for (TokenType t : tokenTypes)
        {
			String prefId = AsmlibPlugin.preferenceNameConverter (t, false);
			RGB value = PreferenceConverter.getDefaultColor (realStore, prefId);
			PreferenceConverter.setValue (copy, prefId, value);
			prefId = AsmlibPlugin.preferenceNameConverter (t, true);
			int style = realStore.getDefaultInt (prefId);
			copy.setValue (prefId, style);
        }
		// The tree is moved to the first token and the controls are refreshed for it.
		tokenSelectionTreeViewer.setSelection (new StructuredSelection (tokenTypes[0]));
		setSelected (tokenTypes[0]);
	}

}
