/*
 * Builds the formatter section of an assembler preference page: check boxes, a case combo and
 * integer fields tied to a working preference store, plus a read-only preview of a sample ARM
 * listing. Data moves in a loop: a widget event writes its value into the working store, and
 * listeners on that store push the new value back into the widgets and queue a fresh reformat of
 * the preview. Integer fields reach the store only through validate, which runs when a field loses
 * focus and also sets the page's error message and valid flag. performFormatterOK copies the
 * listed keys to the real store, setDefaults loads the real store's defaults into the working
 * store, and dispose releases the widgets collected in created.
 */
package com.belbelio.eclipse.cdt.asmeditor.preferences;

import com.belbelio.eclipse.cdt.asmeditor.ARMAsmConfiguration;
import com.belbelio.eclipse.cdt.asmeditor.Activator;
import com.belbelio.eclipse.cdt.asmeditor.AssemblerViewer;
import com.belbelio.eclipse.cdt.asmeditor.PartitionScanner;
import com.belbelio.eclipse.cdt.asmeditor.formatter.AssemblerFormatter;
import com.belbelio.eclipse.cdt.asmlib.ColourManager;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class FormatterPaneCreator {
    
    //Entries to check for
    public static final String[] formatterBooleanOptions = {
        "NewLineAfterLabel",
        "NewLineBeforeLabel",
        "forceRegisterCase",
        "forceRegisterCaseCapitalised",
        "alignComments",
        "allowTabs"
        };
    
    /**
     * Together with formatterBooleanOptions, these keys are the only ones performFormatterOK saves
     * and setDefaults resets, so a new option must be listed in one of the two arrays or its edits
     * are never stored.
     */
    public static final String[] formatterIntOptions = {
        "alignCommentsAt",
        "firstTabStop",
        "secondTabStop",
    };
    
    // For the preview window
    private static final String previewFormatterString =
        "\tAREA    ARMex, CODE, READONLY\n" +
        "\tENTRY\n" +
        "\tldr        r0, =0x31415926\n" +
        "\tADD            r0, r0, r1 ; A comment.\n" +
        "Label    beq        Label\n"+
        "\tswi            #0x123456\n" +
        "\tEND";
    
    /**
     * Working store that every widget edits and every listener watches; the real store is read or
     * written only in performFormatterOK and setDefaults.
     */
    private IPreferenceStore copy;
    /**
     * Supplies character-to-pixel conversion for field widths and receives the error message and
     * valid flag set by validate.
     */
    private ARMAssemblerPage page;
    
    /**
     * These four widgets are read by validate, so createFormattingEditor must have run before
     * validate is called.
     */
    private Button alignComments;
    private Text alignCommentsAt;
		private Text firstTab;
    private Text secondTab;
		

    // All created widgets
    private List<Widget> created;
    
    public FormatterPaneCreator( IPreferenceStore copy, ARMAssemblerPage page)
    {
        this.copy = copy;
        this.page = page;
        created = new LinkedList<>();
    }
    
    
    
    /**
     * Create the page!
     */
    public Control createFormattingEditor(Composite parent) {
        // Outer one-column grid: the preview is created first and so sits above the settings
        // composite.
        Composite entryTable = new Composite(parent, SWT.NONE);
        created.add(entryTable);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.grabExcessHorizontalSpace = true;
        entryTable.setLayoutData(data);
        GridLayout layout = new GridLayout();
        entryTable.setLayout(layout);
        
        // Built before the settings because every option's store listener needs the viewer to
        // trigger reformats.
        ISourceViewer previewer = createPreviewer(entryTable);
        
        // Build the formatter editors 
        createFormatterSettingsEditors(entryTable, previewer);       
        
        // The preview's text widget takes the remaining width and height of entryTable.
        data = new GridData(GridData.FILL_BOTH);
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalSpan = 2;
        previewer.getTextWidget().setLayoutData(data);
        
        return entryTable;
    }
    
    private Control createFormatterSettingsEditors(Composite parent, ISourceViewer previewer)
    {
        Composite c = new Composite(parent, SWT.NONE);
        created.add(c);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        // Two columns: check boxes span both, while the case combo, the comment column field and
        // each labelled integer field pair up side by side in one row.
        layout.numColumns = 2;
        c.setLayout(layout);
        
        
        // Checkbox to allow for use of tabs
        createBooleanOption (c, previewer,
                "allowTabs", Messages.getString("FormatterPaneCreator.AllowTabs"));
        
        // Check for inserting blank line above label
        createBooleanOption (c, previewer,
            "NewLineBeforeLabel", Messages.getString("FormatterPaneCreator.NLBefore"));
           
        // Check for inserting blank line after label
        createBooleanOption (c, previewer,
            "NewLineAfterLabel",  Messages.getString("FormatterPaneCreator.NLAfter"));
        
        // Mnemonic case uses its own builder because the combo depends on the check box and writes
        // a second key.
        createCapitaliseMnemonics (c, previewer);
      
        // the comment alignment stuff
        createAlignComments(c, previewer);
       
        // The tab stops stuff
				firstTab = createIntegerField(c, previewer, "firstTabStop", Messages.getString("FormatterPaneCreator.mnemIndent"));
        // Tab stop values are checked against each other in validate: the second must be strictly
        // greater than the first.
        secondTab = createIntegerField(c, previewer, "secondTabStop", Messages.getString("FormatterPaneCreator.contIndent"));
               
        // Resolve layout
        c.layout(false);
        return c;
    }
    
    
    /**
     * Binds one boolean key in copy to a full-width check box, initialised from copy's current
     * value.
     */
    private Button createBooleanOption(Composite c, ISourceViewer previewer, 
        final String id, String niceName) {
     
        final Button labelledCheckBox = new Button(c, SWT.CHECK);
        created.add(labelledCheckBox);
        Activator.addHelpContext(labelledCheckBox,Activator.formatterHelpId);
        // Spans both columns, so each boolean option gets its own row.
        GridData gd = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, 1);
        labelledCheckBox.setText(niceName);
        labelledCheckBox.setLayoutData(gd);
        labelledCheckBox.setSelection(copy.getBoolean(id));

        labelledCheckBox.addSelectionListener(new SelectionListener(){

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            };

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Only writes the store; the preview redraw happens in the store listener below
                // when the change is reported.
                copy.setValue(id, labelledCheckBox.getSelection());
            }               
        });
        
        // Also fires for changes made elsewhere, such as setDefaults, keeping the box in step with
        // copy.
        copy.addPropertyChangeListener(new IPropertyChangeListener() { 
			public void propertyChange(PropertyChangeEvent event) {
        if ( event.getProperty().equals(id)) 
        {
            // Expects a Boolean new value, as written by the selection listener and by
            // setDefaults.
            Boolean value = (Boolean)event.getNewValue();
            labelledCheckBox.setSelection(value);
            reformatPreviewDoc(previewer);
        }
			}
		});
        
        return labelledCheckBox;
    }
    
    

    
    private void createCapitaliseMnemonics(Composite c, ISourceViewer previewer)
    {
        final Button forceMnemonicCase = new Button(c, SWT.CHECK);
        created.add(forceMnemonicCase);
        forceMnemonicCase.setText(Messages.getString("FormatterPaneCreator.mnemCase"));
        forceMnemonicCase.setSelection(copy.getBoolean("forceRegisterCase"));
        Activator.addHelpContext(forceMnemonicCase,Activator.formatterHelpId);
       
        final Combo forceMnemonicCaseType = new Combo(c, SWT.DROP_DOWN | SWT.READ_ONLY);
        created.add(forceMnemonicCaseType);
        Activator.addHelpContext(forceMnemonicCaseType,Activator.formatterHelpId);
        forceMnemonicCaseType.setItems(new String[]{
         Messages.getString("FormatterPaneCreator.UpperCase"),
        Messages.getString("FormatterPaneCreator.LowerCase")});
        
        // Index 0 is the upper case item: forceRegisterCaseCapitalised true gives 0, false gives
        // 1.
        int selectedIndex = copy.getBoolean("forceRegisterCaseCapitalised") ? 0 : 1;
        
        // When case forcing is off the combo is disabled and left with no selection.
        if ( copy.getBoolean("forceRegisterCase") )
        {
            forceMnemonicCaseType.select(selectedIndex);
        }
        else
        {
            forceMnemonicCaseType.setEnabled(false);
        }
        
        forceMnemonicCaseType.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {};

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Selecting the first item (upper case) stores true; the second stores false.
                boolean value = forceMnemonicCaseType.getSelectionIndex() == 0;
                copy.setValue("forceRegisterCaseCapitalised", value);
            }
        });
        
        forceMnemonicCase.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {};

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean value = forceMnemonicCase.getSelection();
                copy.setValue("forceRegisterCase", value);
            }
        });
        
        // Enabling or disabling forcing also toggles the combo, keeping the combo usable only
        // while forcing is on.
        copy.addPropertyChangeListener(new IPropertyChangeListener() { 
			public void propertyChange(PropertyChangeEvent event) {
        if ( event.getProperty().equals("forceRegisterCase")) 
        {
            Boolean value = (Boolean)event.getNewValue();
            forceMnemonicCase.setSelection(value);
            forceMnemonicCaseType.setEnabled(value);
            // Re-applies the stored choice on enable, since a combo disabled from the start has no
            // selection.
            if ( value )
                forceMnemonicCaseType.select(copy.getBoolean("forceRegisterCaseCapitalised") ? 0 : 1);
            reformatPreviewDoc(previewer);
        }
			}
		});
        
        copy.addPropertyChangeListener(new IPropertyChangeListener() { 
			public void propertyChange(PropertyChangeEvent event) {
        if ( event.getProperty().equals("forceRegisterCaseCapitalised")) 
        {
            Boolean value = (Boolean)event.getNewValue();
            forceMnemonicCaseType.select(value ? 0 : 1);
            reformatPreviewDoc(previewer);
        }
			}
		});      
    }
    
    /**
     * Creates a label and a narrow text field for one integer key; typed text reaches copy only
     * through validate.
     */
    private Text createIntegerField(Composite c, ISourceViewer previewer, String id, String desc)
    {
        Label label = new Label(c, SWT.SINGLE);
        created.add(label);
        label.setText(desc);
        final Text t = new Text(c, SWT.SINGLE | SWT.BORDER);
        Activator.addHelpContext(t, Activator.formatterHelpId);
        // At most two characters fit, so accepted values lie in 0 to 99; a two-character entry
        // like "-5" parses but validate rejects it.
        t.setTextLimit(2);
        // Room for three characters keeps the two allowed digits visible with some margin.
        int widthHint = page.convertWidthInCharsToPixels(3);
        GridData gridData = new GridData();
        gridData.widthHint = widthHint;
        t.setLayoutData(gridData);
        t.setText(Integer.toString(copy.getInt(id)));
      
        
        // Focus loss is the only point where typing is checked and stored; validate checks every
        // field, not just this one.
        t.addFocusListener(new FocusListener(){ 

            @Override
            public void focusGained(FocusEvent e) {};

            @Override
            public void focusLost(FocusEvent e) {
                validate();
                reformatPreviewDoc(previewer);
            }             
        });
        
        copy.addPropertyChangeListener(new IPropertyChangeListener() { 
			public void propertyChange(PropertyChangeEvent event) {
        if ( event.getProperty().equals(id)) 
        {
            // Expects an Integer, as written by validate and setDefaults.
            Integer value = (Integer)event.getNewValue();
            t.setText(value.toString());
            // This revalidates the text just set, then redraws the preview.
            validate();
            reformatPreviewDoc(previewer);
        }
			}
		});       
        
        return t;
    }
    
    
    /**
     * The comment column field is enabled and filled only while alignComments is on; the check box
     * writes copy, and the store listener toggles the field.
     */
    private void createAlignComments(Composite c, ISourceViewer previewer)
    {
        alignComments = new Button(c, SWT.CHECK);
        created.add(alignComments);
        alignComments.setText(Messages.getString("FormatterPaneCreator.AlignComments"));
        alignComments.setSelection(copy.getBoolean("alignComments"));
        Activator.addHelpContext(alignComments, Activator.formatterHelpId);
      
        
        alignCommentsAt = new Text(c, SWT.SINGLE | SWT.BORDER);
        created.add(alignCommentsAt);
        Activator.addHelpContext(alignCommentsAt, Activator.formatterHelpId);
        // While alignment is off the field stays empty and disabled; validate skips it then, so
        // the empty text raises no error.
        if ( copy.getBoolean("alignComments") == true )
            alignCommentsAt.setText(Integer.toString(copy.getInt("alignCommentsAt")));
        else
        {
            alignCommentsAt.setEnabled(false);
        }
       
        
        alignCommentsAt.addFocusListener(new FocusListener(){ 

            @Override
            public void focusGained(FocusEvent e) {};

            @Override
            public void focusLost(FocusEvent e) {
                validate();
                reformatPreviewDoc(previewer);
            }             
        });
          
        alignComments.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {};

            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean value = alignComments.getSelection();
                copy.setValue("alignComments", value);
            }
        });
        
        // One listener handles both comment keys: the column value and the on/off flag.
        copy.addPropertyChangeListener(new IPropertyChangeListener() { 
			public void propertyChange(PropertyChangeEvent event) {
        if ( event.getProperty().equals("alignCommentsAt")) 
        {
            Integer value = (Integer)event.getNewValue();
            alignCommentsAt.setText(value.toString());
            validate();
            reformatPreviewDoc(previewer);
        }
        else if ( event.getProperty().equals("alignComments")) 
        {
            boolean value = (Boolean)event.getNewValue();
            alignComments.setSelection(value);
            alignCommentsAt.setEnabled(value);
            // Turning alignment off blanks the column text; turning it on restores the stored
            // column from copy.
            if ( value == false )
                alignCommentsAt.setText("");
            else
                alignCommentsAt.setText(Integer.toString(copy.getInt("alignCommentsAt")));
            reformatPreviewDoc(previewer);
        }
			}
		});               
    }
    
    
    /**
     * Refreshes the preview document with the latest settings
     */
    private void reformatPreviewDoc(final ISourceViewer previewer) {
        // Deferred to the UI thread's event queue, so it runs after the store listener that queued
        // it has returned.
        Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Formats a fresh document from the raw sample each time, so successive
                    // reformats never build on earlier output; the formatter reads the current
                    // values in copy.
                    AssemblerFormatter af = new AssemblerFormatter(copy);
                    Document formattedDoc = new Document(previewFormatterString);
                    af.format(formattedDoc, new Region(0, formattedDoc.getLength()));
                    
                    // Same partitioning as createPreviewer sets up, so the viewer's configuration
                    // finds the partitions it expects.
                    IDocumentPartitioner partitioner =
                        new FastPartitioner(
                            new PartitionScanner(),
                            new String[] {
                             "__LOGICAL_ASSEMBLY_LINE"});
                    partitioner.connect(formattedDoc);
                    // Partitioning name must match the one used in createPreviewer, spelling
                    // included.
                    formattedDoc.setDocumentPartitioner("AsmParitioning", partitioner);
                    // Replacing the document is the only way the read-only preview's text changes.
                    previewer.setDocument(formattedDoc);
                }
        });
		}
    
    /**
     * Creates the preview source viewer with the simple asm file
     */
    private ISourceViewer createPreviewer(Composite parent) {
     
        // Raw sample with irregular spacing and mixed case, so each formatter setting has
        // something visible to change.
        final String content = previewFormatterString.toString();
        Document doc = new Document(content);
        
        final ISourceViewer previewBox = new AssemblerViewer(parent, null, null, false,
            SWT.BORDER | SWT.V_SCROLL);
        ColourManager c = new ColourManager(); 
        // Use the editors configuration object for the preview pannel
        ARMAsmConfiguration asmConf = new ARMAsmConfiguration(c,null,null, copy);
        // The configuration is built from copy, so the preview's presentation follows the working
        // settings rather than the saved ones.
        previewBox.configure(asmConf);
        
        IDocumentPartitioner partitioner =
            new FastPartitioner(
                new PartitionScanner(),
                new String[] {
                 "__LOGICAL_ASSEMBLY_LINE"});
        partitioner.connect(doc);
        doc.setDocumentPartitioner("AsmParitioning", partitioner);      
        
        // Uses the workbench text font so the preview's columns line up like the editor's.
        Font font = JFaceResources.getFont("org.eclipse.jface.textfont");
        previewBox.getTextWidget().setFont(font);
        // Read-only: the user cannot type into the sample, and only setDocument changes it.
        previewBox.setEditable(false);
        
        // Reformat it nicely
        AssemblerFormatter af = new AssemblerFormatter(copy);
        // Formatted synchronously here so the preview is already formatted when the page first
        // appears.
        af.format(doc, new Region(0, doc.getLength()));
        
        previewBox.setDocument(doc);
                
        // A change occured, update
        copy.addPropertyChangeListener(new IPropertyChangeListener() { 
			// Runs for every key in copy, not only formatter keys, and only redraws the current
			// document's presentation; failures are printed so they do not escape into the store's
			// event dispatch.
			public void propertyChange(PropertyChangeEvent event) {
                try {
                    previewBox.invalidateTextPresentation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});        
        
        return previewBox;
    }
    
     
    /**
     * Copies only the keys in the two option arrays from copy into realStore; any other key edited
     * in copy is not saved.
     */
    public void performFormatterOK(IPreferenceStore realStore)
    {
        for ( String s : formatterBooleanOptions )
        {
            realStore.setValue(s,copy.getBoolean(s));
        }   
        
        for ( String s : formatterIntOptions )
        {
            realStore.setValue(s,copy.getInt(s));
        }            
    }
    
    /**
     * Checks the comment column (only while alignment is on), then the first and second tab stops,
     * in that order. Each value that parses and is non-negative is written to copy at once; the
     * first failure sets an error, marks the page invalid and returns, so later fields are neither
     * checked nor stored. Example: first 8, second 4 are both stored, then the final check fails
     * because 8 >= 4; equal values also fail. Success clears the error and marks the page valid.
     */
    public void validate()
    {
		int  firsttab =0;
		int secondtab =0;
		         


        if ( copy.getBoolean("alignComments") == true )
        {
            try
            {
                int i = Integer.parseInt(alignCommentsAt.getText());
                // A negative column is turned into a parse error so both cases share the same
                // error message.
                if ( i < 0 )
                    throw new NumberFormatException(Messages.getString("FormatterPaneCreator.NegColumnsDisallow"));
                copy.setValue("alignCommentsAt", i);
            }
            catch ( NumberFormatException nfe)
            {
                page.setErrorMessage(Messages.getString("FormatterPaneCreator.ValidColNumberRequired"));
                page.setValid(false);
                return;
            }      
        }
		
		
		
		try
		{
		// Empty or non-numeric text throws here and is reported as an invalid indent.
		firsttab = Integer.parseInt(firstTab.getText());
		if ( firsttab < 0 )
		{
			page.setErrorMessage(Messages.getString("FormatterPaneCreator.MnemIndentExceed0"));
			page.setValid(false);
			return;
		}
		// Stored before the second tab stop is checked, so a bad second value leaves this new
		// value in copy.
		copy.setValue("firstTabStop", firsttab);
        }
		catch (NumberFormatException nfe)
		{
			page.setErrorMessage(Messages.getString("FormatterPaneCreator.ValidMnemIndent"));
			page.setValid(false);
			return;
		}
		
        try
		{
		secondtab = Integer.parseInt(secondTab.getText());
		if ( secondtab < 0 )
		{
			page.setErrorMessage(Messages.getString("FormatterPaneCreator.InstContentsExceed0"));
			page.setValid(false);
			return;
		}
		copy.setValue("secondTabStop", secondtab);
        }
		catch (NumberFormatException nfe)
		{
			page.setErrorMessage(Messages.getString("FormatterPaneCreator.ValidInstCotIndentNeeded"));
			page.setValid(false);
			return;
		}				
				
	
		// Reached only when both tab stops parsed and are non-negative.
		if ( firsttab >= secondtab )
		{
			page.setErrorMessage(Messages.getString("FormatterPaneCreator.InstContExceedMnemIndt"));
			page.setValid(false);
			return;				
		}
				
		page.setErrorMessage(null);
		page.setValid(true);	
    	
    }
    
	/**
	 * Writes realStore's default for each listed key into copy, integers first, then booleans; the
	 * store listeners then update the widgets and preview as for any other change.
	 */
	public void setDefaults(IPreferenceStore realStore) 
	{
      for ( String s : formatterIntOptions )
        {
            int def = realStore.getDefaultInt(s);
            copy.setValue(s, def);
        }        
                
        for ( String s : formatterBooleanOptions )
        {
            boolean def = realStore.getDefaultBoolean(s);
            copy.setValue(s,def);
        }			
	}
    
	/**
	 * Disposes only widgets listed in created and skips those already disposed, such as children
	 * whose parent composite was disposed first.
	 */
	public void dispose() {
        for ( Widget w : created )
            if ( !w.isDisposed())
                w.dispose();
	}
	

	

}
