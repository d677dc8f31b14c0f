/*
 * Holds an enumeration as one comma-separated text of entries, each a display name with an
 * optional "=number", and keeps a parsed list of those entries in step with it. setValue is the
 * public way in: it stores the text, rebuilds the parsed list, then fires valueChanged, while
 * addValue grows both the text and the list without firing. Entries whose display name is not a
 * valid C-style identifier get a derived identifier. The class also keeps the bit fields that
 * refer to it and fires valueChanged when one is added or removed.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.util.ArrayList;

/**
 * Implementation of Enumeration data.
 *
 */
class EnumerationDataImpl extends NamableData implements EnumerationData {

    /**
     * Bit fields that refer to this enumeration, without duplicates as judged by contains.
     */
    private ArrayList<BitFieldData> bitList = new ArrayList<BitFieldData>();
    /**
     * One array per entry: [0] identifier, [1] number or null, [2] display name as typed.
     */
    private ArrayList<String[]> valueList = new ArrayList<String[]>();
    private String value;

    private static final String comma = ",";
    private static final String equal = "=";
    private static final String empty = "Empty_";
    private static final String number = "V_";

    /**
     * Counter for the suffix of generated names for empty entries, reset to 0 on each rebuild, so
     * the empties of one value become Empty_0, Empty_1 and so on.
     */
    private int nameNumber;

    /**
     * Constructor.
     */
    EnumerationDataImpl() {
        // a new enumeration has no name yet
        reportError(IErrorCategory.Category_Name, ErrorType.Name_Empty);
    }

    @Override
    public String getValue() {
        return Tools.getString(value);
    }

    @Override
    public void setValue(String value) {
        // The field must be assigned before resetValueList, because the rebuild parses this.value,
        // not the argument; listeners are told only after the list matches the new text.
        if (Tools.isChanged(this.value, value)) {
            this.value = value;
            resetValueList();
            valueChanged(this, null);
        }

        this.value = value;
    }

    private void resetValueList() {
        valueList.clear();
        nameNumber = 0;

        if (Tools.isEmpty(value)) {
            return;
        }

        // The trailing ",=" keeps trailing empty entries, which String.split would drop, and the
        // loop skips the added "=" element; for example "A=1,B," becomes ["A=1","B","","="] and
        // gives A with 1, B with null, and an empty entry named Empty_0.
        String[] values = (value + comma + equal).split(comma);
        for (int i = 0; i < values.length - 1; i++) {
            String v = values[i].trim();
            String guiName = v;
            String number = null;

            String[] vs = new String[3];
            int index = v.lastIndexOf(equal);
            // Only a "=" with text after it counts; when that text fails
            // Validator.validateLongValue, the whole entry, "=" included, stays the display name.
            if (index >= 0 && index < v.length() - 1) {
                number = v.substring(index + 1).trim();
                if (Validator.validateLongValue(number) == null) {
                    guiName = v.substring(0, index).trim();
                } else {
                    number = null;
                }
            }

            if (guiName.matches("[a-zA-Z_$][a-zA-Z0-9_$]*")) {
                vs[0] = guiName;
            } else {
                vs[0] = getCIdentifierName(guiName);
            }
            vs[1] = number;
            vs[2] = guiName;

            valueList.add(vs);
        }
    }

    /**
     * Builds an identifier one character at a time, replacing any character that breaks the
     * pattern with '_'; for example "2 Low" gives "V_" for the leading digit, then "V_2", "V_2_",
     * and finally "V_2_Low".
     */
    private String getCIdentifierName(String guiName) {
        if (Tools.isEmpty(guiName)) {
            return empty + nameNumber++;
        }

        StringBuffer sb = new StringBuffer();
        char c = guiName.charAt(0);
        if (Character.isDigit(c)) {
            sb.append(number);
        }

        for (int i = 0; i < guiName.length(); i++) {
            sb.append(guiName.charAt(i));
            if (!sb.toString().matches("[a-zA-Z_$][a-zA-Z0-9_$]*")) {
                sb.deleteCharAt(sb.length() - 1);
                sb.append('_');
            }
        }

        return sb.toString();
    }

    /**
     * Appends the entry to the list and to the text as ",guiName=number", with no leading comma if
     * value was null; for example "A=1" plus ("B","2","B") becomes "A=1,B=2", and no listener is
     * notified.
     */
    protected void addValue(String name, String number, String guiName) {
        valueList.add(new String[] { name, number, guiName });

        StringBuffer sb = new StringBuffer();
        if (value != null) {
            sb.append(value);
            sb.append(comma);
        }
        if (guiName != null) {
            sb.append(guiName);
        }
        if (!Tools.isEmpty(number)) {
            sb.append(equal);
            sb.append(number);
        }

        value = sb.toString();
    }

    /**
     * Returns the internal list itself, so callers see later rebuilds and any change they make
     * affects this object.
     */
    protected ArrayList<String[]> getValueList() {
        return valueList;
    }

    void addBitFieldRef(BitFieldData data) {
        if (!bitList.contains(data)) {
            bitList.add(data);
            valueChanged(this, null);
        }
    }

    public void removeBitFieldRef(BitFieldData data) {
        if (bitList.remove(data)) {
            valueChanged(this, null);
        }
    }

    public BitFieldData[] getRefBitFields() {
        return bitList.toArray(new BitFieldData[0]);
    }

    @Override
    public TargetDataType getDataType() {
        return TargetDataType.Enum;
    }

    /**
     * Compares name, value text and description only; bit field references and the parsed list are
     * not compared.
     */
    @Override
    public boolean equalsTo(Object o) {
        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }

        if (!(o instanceof EnumerationDataImpl)) {
            return false;
        }

        EnumerationDataImpl data = (EnumerationDataImpl) o;

        if (!data.getName().equals(getName())) {
            return false;
        }

        if (!data.getValue().equals(getValue())) {
            return false;
        }

        if (!data.getDescription().equals(getDescription())) {
            return false;
        }

        return true;
    }
}
