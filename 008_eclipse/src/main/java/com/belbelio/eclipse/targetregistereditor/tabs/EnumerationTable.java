/*
 * Table page for enumerations built on BaseTable. It supplies the column titles, tooltips and
 * per-column editor codes, and converts between table cells and EnumerationData. Column 0 is a row
 * number that is never stored. The name, value and description columns read and write the matching
 * fields of the row's data object, and new rows start as fresh EnumerationData objects.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.basetab.BaseTable;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

/**
 * Enumeration page
 * 
 */
public class EnumerationTable extends BaseTable 
{

  private static final int idxNum = 0;

  private static final int idxName = 1;

  private static final int idxVal = 2;

  private static final int idxDesc = 3;

  private static final int SIZE = 4;

  /**
   * An asterisk marks the name and value columns.
   */
  private static final String[] columnNames = { Messages.getString("GUI.Num"), //$NON-NLS-1$
          "*" + Messages.getString("GUI.UniqueName"), "*" + Messages.getString("GUI.VALUE"), //$NON-NLS-1$
          Messages.getString("GUI.DESCRIPTION") //$NON-NLS-1$
  };

  /**
   * Three entries, one for each column after the number column.
   */
  private final static String columnTips[]=
   {
     Messages.getString("TIP_Enumerations_UniqueName"), //$NON-NLS-1$
     Messages.getString("TIP_Enumerations_Values"), //$NON-NLS-1$
     Messages.getString("TIP_Enumerations_Description") //$NON-NLS-1$
   };

  public EnumerationTable(File file, Composite enumCom) {
    super(file, enumCom, true);
  }

  @Override
   protected String[] getColumnTooltips()
   {
     return columnTips;
   }
  @Override
  protected String[] getColumnNames() {
    return columnNames;
  }

  @Override
  protected String getDescription() {
    return Messages.getString("EnumerationTab.Description"); //$NON-NLS-1$
  }

  @Override
  protected TargetData getRowData() {
    return DataFactory.createEnumerationData();
  }

  @Override
  protected int[] getCellEditorTypes() {
    // The number column gets code 5, and the three data columns share code 1.
    int[] editors = new int[SIZE];
    editors[idxNum] = 5;
    editors[idxName] = 1;
    editors[idxDesc] = 1;
    editors[idxVal] = 1;
    return editors;
  }

  @Override
  protected String getTitle() {
    return Messages.getString("TitleEnumeration"); //$NON-NLS-1$
  }

  @Override
  protected String getHelpContextID() {
    return "com.belbelio.targetconfigurationeditor.docs.help_enumeration";
  }

  @Override
  protected int getFirstEditableColumn(){
    // Editing starts at the name column, skipping the number column.
    return 1;
  }

  /**
   * Get supported DataType as Enumerations.
   * 
   * @return Enumerations type
   */
  
  @Override
  public TargetDataType getSupportedDataType() 
  {
    return TargetDataType.Enum;
  }

  /**
   * Get EnumerationPage's type
   * 
   * @return EnumerationPage type
   */
  @Override
  public TargetPageType getPageType() 
  {
    return TargetPageType.Enumeration;
  }

  
  @Override
  public String getValue(TargetData data, int columnIndex) {
    EnumerationData d = (EnumerationData) data;
    switch (columnIndex) {
      case idxName:
        return d.getName();
      case idxDesc:
        return d.getDescription();
      case idxVal:
        return d.getValue();
      // The number column, and any other index, yields an empty string.
      default:
        return "";
    }
  }

  @Override
  public void setValue(TargetData data, int idx, String newVal) {
    EnumerationData d = (EnumerationData) data;
    // Indices other than name, value and description are ignored, so an edit to the number column
    // changes nothing.
    switch (idx) {
      case idxName:
        d.setName(newVal);
        break;
      case idxDesc:
        d.setDescription(newVal);
        break;
      case idxVal:
        d.setValue(newVal);
        break;
    }
  }

  @Override
  protected String[] getComboItemsOfColumn(TableItem item, int columnIndex) {
    // Null for every column, since no column offers combo choices here.
    return null;
  }

  @Override
  protected String getWarning() {
    // When the board reports an enumeration warning, the two message parts are joined; otherwise
    // the base class decides.
    if(currentBoard.hasWarning(TargetDataType.Enum))
    {
      return Messages.getString("WarningMessages.Can_Only_Have")
              + Messages.getString("WarningMessages.Limit_Enumeration");
    }
     return super.getWarning();
  }
}
