/*
 * Lets the user copy an existing peripheral, with the form prefilled from the source and a new
 * name plus editable base, offset, access, size and width. createDialogArea builds the form, the
 * base choices and the list of names already taken. setOkEnable keeps OK disabled while the name
 * is empty or taken. On OK, okPressed calls buildPeriheral, which creates the new peripheral and
 * passes its registers through buildRegisters and their bit fields through buildBitFields,
 * inserting each copy into the board. In DS5 mode, read from the "Validation" preference, the base
 * combo is editable and may hold an expression or another peripheral's name.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Duplicate Peripheral dialog
 * 
 */
public class DupPeripheralDialog extends Dialog {

  private Image errorImg = Activator.getDefault().getErrorImage();

  private Text textPer;

  private Combo comboBaseId;

  private Text textOfs;

  private Text textSiz;

  private Combo comboWidth;

  protected Combo comboAcss;

  private CLabel labelError;

  private PeripheralData per;

  private PeripheralData dupPer;

  private BoardData currentBoard;

  /**
   * Base choices in combo order: "Absolute" first, then in DS5 mode an expression slot at index 1,
   * then memory names, then in DS5 mode peripheral names.
   */
  private ArrayList<String> imal;

  private String guiName;

  /**
   * Names of the board's peripherals, compared exactly and case-sensitively against the typed
   * name.
   */
  private ArrayList<String> nameList;

  /**
   * Together with the new peripheral name, forms the name prefix of every copied register.
   */
  private static final String prefix = "G_";

  private static final String copy = "Copy_of_";

  /**
   * Read again on every isDS5Mode call, so the mode is looked up each time rather than fixed when
   * the dialog is created.
   */
  private IPreferenceStore store=Activator.getDefault().getPreferenceStore();

  /**
   * Constructor
   * 
   * @param per
   * @param parentShell
   */
  protected DupPeripheralDialog(PeripheralData per, Shell parentShell) {
    super(parentShell);
    this.per = per;
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    // The default name, for example "Copy_of_UART0" for a source named "UART0"; OK stays enabled
    // for it unless that name already exists.
    String name = copy + per.getName();
    guiName = per.getGUIName();
    IMemoryData basid = per.getRelativeToData();
    String ofset = per.getOffset();
    String acces = per.getAccess();
    String size = per.getSize();
    String wdth = per.getWidth();

    parent.getShell().setText(Messages.getString("DupDialog.Title"));
    Composite comp = new Composite(parent, SWT.NONE);
    comp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    GridLayout layout = GridLayoutFactory.swtDefaults().numColumns(2).equalWidth(false).create();
    comp.setLayout(layout);

    Label labelPer = new Label(comp, SWT.NONE);
    labelPer.setText(Messages.getString("DupDialog.NewPerName")); //$NON-NLS-1$
    textPer = new Text(comp, SWT.BORDER);
    textPer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

    Label labelBid = new Label(comp, SWT.NONE);
    labelBid.setText(Messages.getString("DupDialog.BaseId")); //$NON-NLS-1$
    // Only DS5 mode lets the user type free text here; otherwise the base must be one of the
    // listed items.
    comboBaseId = new Combo(comp, isDS5Mode() ? SWT.DROP_DOWN : SWT.READ_ONLY);
    comboBaseId.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

    Label labelOfst = new Label(comp, SWT.NONE);
    labelOfst.setText(Messages.getString("DupDialog.Ofst")); //$NON-NLS-1$
    textOfs = new Text(comp, SWT.BORDER);
    textOfs.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

    Label labelAcss = new Label(comp, SWT.NONE);
    labelAcss.setText(Messages.getString("DupDialog.Acss")); //$NON-NLS-1$
    comboAcss = new Combo(comp, SWT.READ_ONLY);
    comboAcss.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

    Label labelSize = new Label(comp, SWT.NONE);
    labelSize.setText(Messages.getString("DupDialog.Size")); //$NON-NLS-1$
    textSiz = new Text(comp, SWT.BORDER);
    textSiz.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

    Label labelWth = new Label(comp, SWT.NONE);
    labelWth.setText(Messages.getString("DupDialog.Width")); //$NON-NLS-1$
    comboWidth = new Combo(comp, SWT.READ_ONLY);
    comboWidth.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).minSize(-1, -1)
            .create());

    textPer.setText(name);
    currentBoard = (BoardData) per.getContainer();
    MemoryData[] datas = currentBoard.getAllMemory();
    imal = new ArrayList<String>();
    imal.add("Absolute");
    // Index 1 is reserved for the source's expression, or the placeholder "Expression"; the focus
    // listener below overwrites this same slot.
    if(isDS5Mode())
    {
      if(!Tools.isEmpty(per.getExpression()))
      {
          String exp=per.getExpression();
          imal.add(exp);
      }
      else
      {
          imal.add("Expression");
      }
    }
    for (MemoryData d : datas) {
      String nameBase = d.getName();
      // filter absolute leading in imal.
      if (Tools.isEmpty(nameBase) || "Absolute".equals(nameBase))
        continue;
      imal.add(nameBase);
    }
    if(isDS5Mode())
    {
      PeripheralData[] ps = currentBoard.getAllPeripherals();
      for (PeripheralData d : ps) 
      {
        String nameBase = d.getName();
        // filter absolute leading in imal.
        if (Tools.isEmpty(nameBase) || "Absolute".equals(nameBase))
          continue;
        imal.add(nameBase);
      }
    }
    comboBaseId.setItems(imal.toArray(new String[imal.size()]));
    // A memory or peripheral base is shown by name; with no base, DS5 mode shows the stored
    // expression when the source is flagged as one, and every other case falls back to "Absolute".
    if (basid != null)
      comboBaseId.setText(basid.getName());
    else if(basid == null)
    {
      if(isDS5Mode())
      {
         if(per.isExpression() && !Tools.isEmpty(per.getExpression()))
           comboBaseId.setText(per.getExpression());
         else
           comboBaseId.setText("Absolute");
      }
      else
      {
           comboBaseId.setText("Absolute");
      }
    }

    textOfs.setText(ofset);
    comboAcss.setItems(getAccessItems());
    comboAcss.setText(acces);
    textSiz.setText(size);
    comboWidth.setItems(IGUIConstants.WIDTH);
    comboWidth.setText(wdth);

    // Added after the six label and field pairs, so in the two-column grid it starts a new row
    // under them.
    labelError = new CLabel(comp, SWT.NONE);
    labelError.setForeground(comp.getDisplay().getSystemColor(SWT.COLOR_RED));
    labelError.setImage(null);
    labelError.setText(""); //$NON-NLS-1$


    // Registered only after the name text was set, so prefilling does not trigger validation
    // before the OK button exists.
    textPer.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        String pName = textPer.getText();
        setOkEnable(pName);
      }
    });
    // In DS5 mode, typed text that matches no item replaces item 1. For example, typing
    // "BASE+0x100" and tabbing away turns the list into "Absolute", "BASE+0x100", and so on, so
    // the list keeps at most one custom expression. An empty field falls back to the placeholder.
    comboBaseId.addFocusListener(new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {
        if(isDS5Mode())
        {
             if(Tools.isEmpty(comboBaseId.getText()))
             {
               comboBaseId.setText("Expression");
             }
             else if (comboBaseId.indexOf(comboBaseId.getText()) < 0)
             {
               // the second item holds the user-entered expression
               comboBaseId.setItem(1,comboBaseId.getText());
             }
        }
      }
    });

    // Filled before setOkEnable first runs from createButtonsForButtonBar, which JFace calls after
    // createDialogArea.
    nameList = new ArrayList<String>();
    for (PeripheralData p : currentBoard.getPeripherals()) {
      nameList.add(p.getName());
    }

    PlatformUI.getWorkbench().getHelpSystem()
            .setHelp(parent, "com.belbelio.targetconfigurationeditor.docs.help_dupperipheral");

    return comp;
  }

  /**
   * Set OK button enable status
   * 
   * @param pName
   */
  private void setOkEnable(String pName) {
    Button btn = getButton(IDialogConstants.OK_ID);
    if (Tools.isEmpty(pName)) {
      // empty name
      btn.setEnabled(false);
      labelError.setImage(errorImg);
      labelError.setText(Messages.getString("DupPeripheralDialog.NameEmpty")); //$NON-NLS-1$
      return;
    }
    if (nameList.contains(pName)) {
      // name exist
      btn.setEnabled(false);
      labelError.setImage(errorImg);
      labelError.setText(Messages.getString("DupPeripheralDialog.NameExist")); //$NON-NLS-1$
      return;
    }
    btn.setEnabled(true);
    labelError.setImage(null);
    labelError.setText(""); //$NON-NLS-1$
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    // First validation, run once the OK button exists, so the default name is checked before the
    // user edits anything.
    setOkEnable(textPer.getText());
  }

  @Override
  protected boolean isResizable() {
    return true;
  }

  /**
   * After press OK
   */
  @Override
  protected void okPressed() {
    // Built before super.okPressed closes the dialog, because the widgets read here are disposed
    // once it closes.
    dupPer = buildPeriheral();
    super.okPressed();
  }

  /**
   * build Periheral
   * 
   * @return
   */
  private PeripheralData buildPeriheral() {
    String perName = textPer.getText();
    // For a new name "UART1" this gives "G_UART1_".
    String regPrefix = prefix + perName + "_";
    String uName = guiName;
    String baseId = comboBaseId.getText();

    String offset = textOfs.getText();
    String access = comboAcss.getText();
    String size = textSiz.getText();
    String width = comboWidth.getText();

    PeripheralData p = DataFactory.createPeripheralData();
    p.setName(perName);
    p.setAccess(access);
    p.setAddressType(per.getAddressType());
    p.setDescription(per.getDescription());
    p.setGUIName(uName);
    p.setOffset(offset);
    p.setConditional(per.isConditional());
    // The registers are built against the new peripheral p, so registers that were relative to the
    // source are relative to the copy.
    p.setRegisters(buildRegisters(currentBoard, p, per.getRegisters(), regPrefix));

    // The chosen base text is first matched by exact name against the board's memories.
    MemoryData[] allMemory = currentBoard.getAllMemory();
    IMemoryData  imdata=null;
    for(MemoryData m:allMemory)
    {
       if((m!=null)&&(m.getName().equals(baseId)))
       {
           imdata=m;
           break;
       }
    }
    // In DS5 mode a peripheral with that name is tried next. Any non-empty text that matches
    // neither a memory nor a peripheral is stored as an expression, and the relative base is left
    // unset.
    if(isDS5Mode())
    {
      if(imdata==null)
      {
        IMemoryData[] imds = currentBoard.getAllPeripherals();
        for(IMemoryData m:imds)
        {
          if((m!=null)&&(m.getName().equals(baseId)))
          {
               imdata=m;
               break;
           }
        }
      }
      else
      {
         p.setRelativeToData(imdata);
      }
      if(imdata==null)
      {
         if(!Tools.isEmpty(baseId))
         {
            p.setIsExpression(true);
            p.setExpression(baseId);
         }
      }
      else
      {
          p.setRelativeToData(imdata);
      }
    }
    else
    {
       // Outside DS5 mode a name with no matching memory leaves the base null, which is how
       // "Absolute" is kept.
       p.setRelativeToData(imdata);
    }
    p.setSize(size);
    p.setType(per.getType());
    p.setWidth(width);

    // The copy is added to the source's power domain, if the source has one.
    PowerDomain pd = per.getRefPowerDomain();
       if(pd != null){
    pd.addRefData(p);
    }

    return p;
  }

  /**
   * build Registers
   * 
   * @param regPrefix
   * @param per
   * 
   * @return
   */
  private RegisterData[] buildRegisters(BoardData board, PeripheralData per, RegisterData[] regs,
          String regPrefix) {
    ArrayList<RegisterData> list = new ArrayList<RegisterData>();
    for (RegisterData reg : regs) {
      RegisterData r = DataFactory.createRegisterData();
      // Each new register is inserted into the board before its fields are filled in.
      board.insertData(r);
      String oldName = reg.getName();

      // Only a leading prefix is stripped; the old peripheral name is removed wherever it occurs.
      if (oldName.startsWith(prefix))
        oldName = oldName.substring(prefix.length());
      oldName = oldName.replace(this.per.getName() + "_", "");
      // Example with source "UART0" and register "G_UART0_CTRL": stripping "G_" gives
      // "UART0_CTRL", removing "UART0_" gives "CTRL", and the prefix "G_UART1_" makes
      // "G_UART1_CTRL".
      String newName = regPrefix + oldName;

      r.setName(newName);
      r.setAccess(reg.getAccess());
      r.setAccess_size(reg.getAccess_size());

      r.setBitFields(buildBitFields(board, reg.getBitFields()));
      r.setDescription(reg.getDescription());
      r.setEnumeration(reg.getEnumeration());
      r.setGUIName(reg.getGUIName());
      r.setMemory_type(reg.getMemory_type());
      r.setOffset(reg.getOffset());
      IMemoryData base = reg.getRelativeToData();
      // Here per is the parameter, the new peripheral, not the field. A register based on a
      // peripheral is re-pointed to the copy, while memory or null bases are kept as they are.
      if (base instanceof PeripheralData) {
        base = per;
      }
      r.setRelativeToData(base);
      r.setSize(reg.getSize());
      r.setType(reg.getType());
      r.setVolatile(reg.getVolatile());

      list.add(r);
    }
    return list.toArray(new RegisterData[] {});
  }

  /**
   * build BitFields
   * 
   * @param bits
   * @return
   */
  private BitFieldData[] buildBitFields(BoardData board, BitFieldData[] bits) {
    ArrayList<BitFieldData> list = new ArrayList<BitFieldData>();
    // Each bit field becomes a new object inserted into the board, with its name and bit range
    // copied unchanged.
    for (BitFieldData bit : bits) {
      BitFieldData b = DataFactory.createBitFieldData();
      board.insertData(b);
      b.setName(bit.getName());
      b.setAccess(bit.getAccess());
      b.setDescription(bit.getDescription());
      b.setEnumeration(bit.getEnumeration());
      b.setGUIName(bit.getGUIName());
      b.setHighBit(bit.getHighBit());
      b.setLowBit(bit.getLowBit());
      b.setSigned(bit.isSigned());
      b.setVolatile(bit.getVolatile());
      list.add(b);
    }
    return list.toArray(new BitFieldData[] {});
  }

  /**
   * get Dup Peripheral
   * 
   * @return
   */
  public PeripheralData getDupPeripheral() {
    // Null unless the dialog was closed with OK.
    return dupPer;
  }

  /**
   * Overridable, so a subclass can offer a different set of access items.
   */
  protected String[] getAccessItems() {
    return IGUIConstants.ACCESS;
  }
  
  protected boolean isDS5Mode()
  {
    // Enum.valueOf throws IllegalArgumentException when the stored preference is not exactly a
    // ValidationMode constant name.
    ValidationMode mode=ValidationMode.valueOf(store.getString("Validation"));
    return mode.equals(ValidationMode.DS5Mode);
  }
}
