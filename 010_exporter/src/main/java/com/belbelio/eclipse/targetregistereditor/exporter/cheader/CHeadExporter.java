/*
 * Turns a board's selected target data into the text of a C header. When the board points at an
 * external header file, it instead copies that file's include tree next to the destination and
 * returns the file's own content. doExport builds the text once and keeps it for getContents.
 * getErrors and getLogContents report validation errors, expression notes and write failures
 * gathered along the way. All output goes through private append helpers on one StringBuilder, and
 * each line break goes through appendNewLine, so numLine tracks the output line that the
 * expression log quotes.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ElementType;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICElement;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ICInclude;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.IResource;
import com.belbelio.eclipse.targetregistereditor.core.cheader.model.ModelFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.exporter.share.ErrorMessages;
import com.belbelio.eclipse.targetregistereditor.exporter.share.Tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CHeadExporter
{

    /**
     * Collects expression notes and include write failures as CRLF-ended lines; only the full
     * constructor creates it.
     */
    private StringBuilder logContents;
    private BoardData board;
    private TargetData[] data;

    private boolean needAnnotation; // add configuration wizard annotations
    private boolean needExternal; // export the external included file
    private boolean needStruct; // export the data in struct

    /**
     * Set once any exported memory, register or peripheral uses an expression base, or once the
     * external writer reports logged expressions; read through isExpressionWarning.
     */
    private boolean hasExpression;
    /**
     * Output line counter that starts at 1 and grows with each appendNewLine, so writeLog quotes
     * the line being written. It is never reset, so a second doExport on the same instance keeps
     * counting from where the first stopped.
     */
    int numLine = 1;

    private String contents;
    private File desFile;

    /**
     * Include elements found by getAllIncElements across the external file's include tree; the
     * list is created on first use.
     */
    private ArrayList<ICElement> incElemnts;

    public CHeadExporter(File desFile, BoardData board, TargetData[] data,
            boolean needAnnotation, boolean needExternal, boolean needStruct)
    {
        super();
        this.desFile = desFile;
        this.board = board;
        this.data = data;
        this.needExternal = needExternal;
        this.needAnnotation = needAnnotation;
        this.needStruct = needStruct;
        logContents = new StringBuilder();
    }

    /**
     * Sets only the board: data stays null, all three flags stay false and no log buffer is
     * created.
     */
    public CHeadExporter(BoardData board)
    {
        super();
        this.board = board;
    }

    /**
     * Builds the whole output and stores it; getContents returns null until this has run.
     */
    public void doExport() throws Exception
    {
        contents = constructOutputString();
    }

    public String getContents()
    {
        return contents;
    }

    public String getLogContents()
    {
        return logContents.toString();
    }

    /**
     * Adds one message per reported error. It walks each peripheral down to its registers and
     * their bit fields, each standalone register down to its bit fields, and memory items on their
     * own; other data types add nothing. Null data gives an empty array.
     */
    public String[] getErrors()
    {
        ArrayList<String> list = new ArrayList<>();
        if (data != null)
        {
            for (TargetData d : data)
            {
                if (d instanceof PeripheralData)
                {
                    PeripheralData p = (PeripheralData) d;
                    addError(list, p);
                    for (RegisterData r : p.getRegisters())
                    {
                        addError(list, r);
                        for (BitFieldData b : r.getBitFields())
                        {
                            addError(list, b);
                        }
                    }
                }
                else if (d instanceof RegisterData)
                {
                    RegisterData r = (RegisterData) d;
                    addError(list, r);
                    for (BitFieldData b : r.getBitFields())
                    {
                        addError(list, b);
                    }
                }
                else if (d instanceof MemoryData)
                {
                    MemoryData m = (MemoryData) d;
                    addError(list, m);
                }
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Each message reads '- <message>: <name>' ended by CRLF, with one line per ErrorType the item
     * reports.
     */
    private void addError(ArrayList<String> list, TargetData d)
    {
        if (d.hasError())
        {
            for (ErrorType s : d.getErrors())
            {
                list.add("- " + ErrorMessages.getErrorMsg(s) + ": "
                        + d.getName() + "\r\n");
            }
        }
    }

    private String constructOutputString() throws Exception
    {
        // External path: when it is requested and the board has an external header, that header's
        // text is returned and the generated header below is skipped. With no external file, the
        // generated path runs as usual.
        if (needExternal)
        {
            File file = board.getExternalFile();
            if (file != null)
            {
                getAllIncElements(file);

                // Each include is written beside the destination file under its name with one
                // leading dot dropped, so '.regs.h' becomes 'regs.h'.
                for (ICElement inc : incElemnts)
                {
                    ICInclude include = (ICInclude) inc;
                    String name = inc.getName();
                    String incDes = desFile.getParent() + File.separator
                            + (name.startsWith(".") ? name.substring(1) : name);
                    writeFile(include, new File(incDes));
                }
                // In DS5 mode the writer's log map pairs each expression-based item with its line
                // number. Entries are sorted by that line so the log reads top to bottom. Entries
                // missing a name, an expression or a non-zero line are skipped.
                if (isDS5Mode())
                {
                    HashMap<IMemoryData, Integer> logMap = ModelFactory
                            .createCHeadWriter(file, true).getLogContent();
                    if (logMap.size() > 0)
                    {
                        List<Object> arrayList = new ArrayList<Object>(
                                logMap.entrySet());
                        Collections.sort(arrayList, new DataComparator());
                        for (int i = 0; i < arrayList.size(); i++)
                        {
                            String name = null;
                            String value = null;
                            int lineNum = 0;
                            Object temp = arrayList.get(i);
                            if (temp instanceof Map.Entry)
                            {
                                Object key = ((Map.Entry<?, ?>) temp).getKey();
                                if (key instanceof IMemoryData)
                                {
                                    IMemoryData imd = (IMemoryData) key;
                                    name = imd.getName();
                                    value = imd.getExpression();
                                }
                                Object mapValue = ((Map.Entry<?, ?>) temp)
                                        .getValue();
                                if (mapValue instanceof Integer)
                                {
                                    lineNum = (Integer) mapValue;
                                }
                                if (name != null && value != null
                                        && lineNum != 0)
                                {
                                    writeLog(name, value, lineNum);
                                }
                            }

                        }
                        // The warning is set whenever the map is non-empty, even if no entry
                        // passed the checks above.
                        hasExpression = true;
                    }
                }
                return ModelFactory.createCHeadWriter(file, true).getContent();
            }
        }
        StringBuilder sb = new StringBuilder();
        // Guard macro built from the board name with hyphens removed plus an underscore, so
        // 'AB-12' gives 'AB12_'.
        String cheadName = board.getName().replace("-", "") + "_";

        if (needAnnotation)
        {
            sb.append("//" + " " + "*** <<< Use Configuration Wizard in Context Menu >>> ***");
            appendNewLine(sb);
            appendNewLine(sb);
        }

        // If the count differs from everything the board can export, the caller passed a subset,
        // and the header notes this.
        if (data != null && data.length != Tools.getAllExportedData(board).length)
        {
            sb.append("//" + " "
                    + "***** Note: some of the original data was not picked. *****");
            appendNewLine(sb);
            appendNewLine(sb);
        }

        sb.append("#ifndef" + " " + cheadName);
        appendNewLine(sb);
        sb.append("#define" + " " + cheadName);
        appendNewLine(sb);
        appendNewLine(sb);
        // Placed inside the guard, so an inherited board's header is included before any define.
        appendIncludeFile(sb);

        if (needAnnotation)
        {
            sb.append("#ifdef __SFRCC__");
            appendNewLine(sb);
            sb.append(" #pragma MODARM");
            appendNewLine(sb);
            sb.append("#endif" + "  ");
            appendNewLine(sb);
            appendNewLine(sb);
            appendNewLine(sb);
        }

        // All memory defines come first, whatever their position in data.
        for (MemoryData mem : getAllExportedMemory())
        {
            appendMemoryString(sb, mem);
        }

        if (data != null)
        {

            // save the peripheral data here and then generate the pointer
            // defines at the end
            ArrayList<PeripheralData> list = new ArrayList<PeripheralData>();

            // Peripherals and registers keep the order of data. Struct mode holds back each
            // peripheral's pointer define until every typedef has been written, so all pointer
            // defines appear together after the last struct.
            for (TargetData d : data)
            {
                if (d instanceof PeripheralData)
                {
                    PeripheralData p = (PeripheralData) d;

                    if (needStruct)
                    {
                        appendRegisterInStruce(sb, p);
                        list.add(p);
                    }
                    else
                    {

                        appendPeripheralString(sb, p);
                    }

                }
                else if (d instanceof RegisterData)
                {
                    RegisterData r = (RegisterData) d;
                    appendRegisterString(sb, r);
                    appendBitFieldString(sb, r);
                }

            }

            // Runs only in struct mode, because the list is filled only there.
            for (PeripheralData p : list)
            {
                appendPeripheralDefine(sb, p);
            }

        }
        appendNewLine(sb);
        sb.append("#endif" + "  " + "//" + " " + cheadName);
        appendNewLine(sb);

        return sb.toString();
    }

    private void appendIncludeFile(StringBuilder sb)
    {
        // Only a board that inherits from another board gets an include, named after that board
        // with hyphens removed and '.h' added.
        BoardData inherit = board.getInheritsBoard();
        if (inherit == null)
        {
            return;
        }

        String cheadName = inherit.getName().replace("-", "") + ".h";
        sb.append("#include" + " " + "\"" + cheadName + "\"");
        appendNewLine(sb);
        appendNewLine(sb);

    }

    /**
     * Keeps the items whose data type is Memory, in input order; null data gives an empty array.
     */
    private MemoryData[] getAllExportedMemory()
    {
        ArrayList<MemoryData> list = new ArrayList<MemoryData>();
        if (data != null)
        {
            for (TargetData t : data)
            {
                if (t.getDataType() == TargetDataType.Memory)
                {
                    list.add((MemoryData) t);
                }
            }
        }
        return list.toArray(new MemoryData[0]);
    }

    /**
     * Emits a line such as '  #define UART      ((UART_TypeDef *) 0x40000000)' between <g> group
     * annotation lines, whether or not annotations were requested.
     */
    private void appendPeripheralDefine(StringBuilder sb, PeripheralData p)
    {
        String expression = null;
        if (p.isExpression())
        {
            hasExpression = true;
            expression = p.getExpression();

        }
        sb.append("// " + "<g>" + " " + getGUIName(p));
        appendNewLine(sb);
        sb.append("  " + "#define" + " " + p.getName());
        sb.append("      " + "((" + buildPointer(p.getName()) + " *" + ") ");

        // Outside DS5 mode, or when the offset resolves to a number, the plain hex address is
        // used. Otherwise the address becomes '<expression> + <offset>'. The expression comes from
        // the peripheral itself or from the item it is relative to, looking one level further up
        // when that item has no expression.
        if (!isDS5Mode() || p.offsetCanCompute())
        {
            sb.append(getHexString(p.getOffsetValue()) + ")");
        }
        else
        {
            if (expression != null)
            {
                sb.append(
                        expression + " + " + getHexString(p.getOffsetValue())
                                + ")");
                // Only this branch logs the peripheral's expression; the relative-to branch below
                // logs nothing.
                writeLog(p.getName(), p.getExpression());
            }
            else
            {
                IMemoryData temp = p.getRelativeToData();

                if (!temp.isExpression())
                {
                    temp = temp.getRelativeToData();
                }
                String exp = temp.getExpression();
                sb.append(exp + " + " + getHexString(p.getOffsetValue()) + ")");
            }
        }
        appendNewLine(sb);
        sb.append("// " + "</g>");
        appendNewLine(sb);
        appendNewLine(sb);

    }

    /**
     * The struct typedef and the pointer define both take their type name from here, so 'UART'
     * gives 'UART_TypeDef' in both places and the two always match.
     */
    private String buildPointer(String s)
    {
        return s + "_TypeDef";
    }

    /**
     * Walks the include tree depth first. An include whose key file was already seen is still
     * added to the list, but that file is not parsed again, which stops a cycle of includes from
     * recursing forever.
     */
    private void getAllIncElements(File file)
    {
        if (incElemnts == null)
        {
            incElemnts = new ArrayList<ICElement>();
        }
        IResource resource = ModelFactory.createResouce(file, false);
        ICElement[] incs = resource.getElements(ElementType.Include);
        for (ICElement inc : incs)
        {
            ICInclude include = (ICInclude) inc;
            boolean visited = false;
            for (ICElement e : incElemnts)
            {
                if (Objects.equals(((ICInclude) e).getKeyFile(), include.getKeyFile()))
                {
                    visited = true;
                    break;
                }
            }
            incElemnts.add(inc);
            if (!visited)
            {
                getAllIncElements(include.getKeyFile());
            }
        }
    }

    /**
     * Any write failure is recorded in the log, so one failing include does not stop the export.
     */
    private void writeFile(ICInclude include, File desFile)
    {
        // FileWriter truncates an existing file and writes in the platform default charset.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(desFile)))
        {
            writer.write(include.getContents());
            writer.flush();
        }
        catch (Exception e)
        {
            logContents.append("[Error] failed to write include file "
                    + desFile.getPath() + ": " + e.getMessage());
            logContents.append("\r\n");
        }
    }

    /**
     * Treats null and whitespace-only strings as empty.
     */
    private boolean isEmpty(String s)
    {
        if (s == null || s.trim().length() == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Falls back to the GUI name when the description is blank. The result can still be empty, and
     * appendComment then writes nothing.
     */
    private String getDes(String description, String gui_name)
    {
        return isEmpty(description) ? gui_name : description;
    }

    /**
     * Writes nothing for an empty note; otherwise writes a C block comment ended by a line break.
     * Callers that place it after code rely on that break to end their line.
     */
    private void appendComment(StringBuilder sb, String note)
    {
        if (isEmpty(note))
        {
            return;
        }
        sb.append("/* " + note + " */");
        appendNewLine(sb);
    }

    private void appendEquals(StringBuilder sb)
    {
        sb.append(" " + "=" + " ");
    }

    /**
     * Writes a line such as '#define REG  (*((volatile unsigned long *) 0x40000004))' with no
     * trailing line break. The address follows the same DS5 rules as the peripheral pointer
     * define.
     */
    private void appendDefine(StringBuilder sb, IMemoryData d, String type,
            String expression)
    {
        sb.append("#define" + " " + d.getName() + "  "
                + "(*((" + "volatile" + " " + "unsigned" + " " + type + " "
                + "*)" + " ");

        if (!isDS5Mode() || d.offsetCanCompute())
        {
            sb.append(getHexString(d.getOffsetValue()));
        }
        else
        {
            if (expression != null)
            {
                sb.append(
                        expression + " + " + getHexString(d.getOffsetValue()));
            }
            else
            {
                IMemoryData temp = d.getRelativeToData();

                if (!temp.isExpression())
                {
                    temp = temp.getRelativeToData();
                }
                String exp = temp.getExpression();
                sb.append(exp + " + " + getHexString(d.getOffsetValue()));
            }
        }
        sb.append("))");
    }

    /**
     * Writes an optional description comment, then '  #define NAME    <address>' and a blank line.
     */
    private void appendMemoryString(StringBuilder sb, MemoryData m)
    {
        String name = m.getName();
        String expression = null;
        // The expression is flagged and logged before the name check, so an unnamed item still
        // counts toward the warning and the log.
        if (m.isExpression())
        {
            hasExpression = true;
            expression = m.getExpression();
            writeLog(name, m.getExpression());
        }
        if (isEmpty(name))
        {
            return;
        }

        if (m.getDescription() != null)
        {
            appendComment(sb, m.getDescription());
        }
        sb.append("  " + "#define" + " " + name + "    ");

        // Same address rules as appendDefine, including the one extra level of relative-to lookup.
        if (!isDS5Mode() || m.offsetCanCompute())
        {
            sb.append(getHexString(m.getOffsetValue()));
        }
        else
        {
            if (expression != null)
            {
                sb.append(
                        expression + " + " + getHexString(m.getOffsetValue()));
            }
            else
            {
                IMemoryData temp = m.getRelativeToData();
                if (!temp.isExpression())
                {
                    temp = temp.getRelativeToData();
                }
                String exp = temp.getExpression();
                sb.append(exp + " + " + getHexString(m.getOffsetValue()));
            }
        }
        appendNewLine(sb);
        appendNewLine(sb);
    }

    /**
     * Falls back to the plain name when the GUI name is blank.
     */
    private String getGUIName(PeripheralData p)
    {
        return isEmpty(p.getGUIName()) ? p.getName() : p.getGUIName();
    }

    /**
     * Non-struct layout: a description comment, then each register's define, then each register's
     * bit-field enum after a blank line. The <g> and </g> group lines appear only with
     * annotations.
     */
    private void appendPeripheralString(StringBuilder sb, PeripheralData p)
    {
        String name = p.getName();
        if (isEmpty(name))
        {
            return;
        }
        appendComment(sb, getDes(p.getDescription(), p.getGUIName()));
        if (needAnnotation)
        {
            sb.append("//" + " " + "<g>" + " " + getGUIName(p));
            appendNewLine(sb);
        }

        for (RegisterData r : p.getRegisters())
        {
            appendRegisterString(sb, r);
        }
        if (needAnnotation)
        {
            sb.append("//" + " " + "</g>");
        }
        appendNewLine(sb);
        appendNewLine(sb);
        for (RegisterData r : p.getRegisters())
        {
            appendBitFieldString(sb, r);
        }

    }

    /**
     * Struct layout: a typedef named '<peripheral>_TypeDef' with one volatile unsigned member per
     * register, followed by the bit-field enums. Member types come from getSizeValue here, while
     * standalone defines parse the getSize text.
     */
    private void appendRegisterInStruce(StringBuilder sb, PeripheralData p)
    {
        sb.append("/*------------------------ " + getDes(p.getDescription(),
                p.getGUIName()) + " ------------------------*/");
        appendNewLine(sb);
        sb.append("typedef ");
        sb.append("struct");
        appendNewLine(sb);
        sb.append("{");
        appendNewLine(sb);
        for (RegisterData reg : p.getRegisters())
        {
            sb.append("  ");
            sb.append("volatile ");
            sb.append("unsigned ");
            sb.append(getType(reg.getSizeValue()) + " ");
            sb.append(reg.getName() + ";");
            appendNewLine(sb);

            if (needAnnotation)
            {
                appendRegisterAnnotation(sb, reg);
            }
        }
        sb.append("} ");
        sb.append(buildPointer(p.getName()) + ";");

        appendNewLine(sb);
        appendNewLine(sb);
        for (RegisterData r : p.getRegisters())
        {
            appendBitFieldString(sb, r);
        }
    }

    /**
     * The size text is parsed with Long.decode, so '4' or '0x4' gives 4. Unparsable text gives 0,
     * which maps to long.
     */
    private void appendRegisterString(StringBuilder sb, RegisterData r)
    {
        String name = r.getName();

        String expression = null;
        if (r.isExpression())
        {
            hasExpression = true;
            expression = r.getExpression();
            writeLog(name, r.getExpression());
        }
        long size = getLongValue(r.getSize());
        String type = getType(size);

        if (isEmpty(name))
        {
            return;
        }
        appendDefine(sb, r, type, expression);
        appendNewLine(sb);


        if (needAnnotation)
        {
            appendRegisterAnnotation(sb, r);
        }
    }

    /**
     * Maps a byte size to a C type. 1 gives char, 2 gives int, 8 gives long long, and anything
     * above 8 gives the marker text 'unsupported size'. Every other value, including 0 and 4,
     * gives long.
     */
    private String getType(long size)
    {
        String type = "long";
        if (size == 1)
        {
            type = "char";
        }

        if (size == 2)
        {
            type = "int";
        }
        else if (size == 8)
        {
            type = "long long";
        }
        else if (size > 8)
        {
            type = "unsupported size";
        }
        return type;

    }

    /**
     * Emits an <h> heading block with an optional <i> description and an access tag: 'Read Only'
     * gives <r>, 'Write Only' gives <w>, and any other non-empty text gives <rw>. The bit-field
     * options come next, then </h>.
     */
    private void appendRegisterAnnotation(StringBuilder sb, RegisterData r)
    {
        String des = getDes(r.getDescription(), r.getGUIName());

        sb.append("//" + "  " + "<h>" + " " + r.getGUIName());
        if (!isEmpty(r.getDescription()))
        {
            appendNewLine(sb);
            sb.append("//" + "    " + "<i>" + " " + des);
        }

        String access = r.getAccess();
        if (!isEmpty(access))
        {
            appendNewLine(sb);
            sb.append("//" + "    ");
            if (access.equals("Read Only"))
            {
                sb.append("<r>");
            }
            else if (access.equals("Write Only"))
            {
                sb.append("<w>");
            }
            else
            {
                sb.append("<rw>");
            }
        }
        appendNewLine(sb);

        BitFieldData[] data = r.getBitFields();
        appendBitFieldAnnotation(sb, data);
        sb.append("//" + "  " + "</h>");
        appendNewLine(sb);
        appendNewLine(sb);
    }

    private void appendBitFieldAnnotation(StringBuilder sb, BitFieldData[] bits)
    {
        for (BitFieldData b : bits)
        {
            boolean enumAnnoFinshed = false;
            EnumerationData em = b.getEnumeration();
            long offset = getLongValue(b.getLowBit());
            // Width comes from inclusive bit numbers. Low 4 and high 6 give size 3 and the tag
            // '<o.4..6>'; a one-bit field at bit 4 shows only '<o.4>'.
            long size = getLongValue(b.getHighBit()) - offset + 1;
            String des = getDes(b.getDescription(), b.getGUIName());
            String access = b.getAccess();

            sb.append("//" + "      " + "<o." + offset);
            if (size > 1)
            {
                sb.append(".." + String.valueOf(offset + size - 1));
            }
            sb.append(">" + " " + (isEmpty(b.getGUIName())
                    ? b.getName()
                    : b.getGUIName()) + " ");
            if (em != null)
            {
                // A single value that is a numeric range such as '<0-255>' is written inline and
                // takes the place of the per-value enumeration list.
                String[] values = em.getValue().split(",");
                if (values.length == 1 && isEnumRange(values[0]))
                {
                    sb.append(values[0] + " ");
                    enumAnnoFinshed = true;
                }
            }

            // Access text is compared with no emptiness check. Anything other than the two
            // read-only and write-only strings, empty text included, gives <rw>.
            if (access.equals("Read Only"))
            {
                sb.append("<r>");
            }
            else if (access.equals("Write Only"))
            {
                sb.append("<w>");
            }
            else
            {
                sb.append("<rw>");
            }

            if (!isEmpty(b.getDescription()))
            {
                appendNewLine(sb);
                sb.append("//" + "        " + "<i>" + " " + des);
            }
            appendNewLine(sb);

            if (em != null && !enumAnnoFinshed)
            {
                appendEnumerationAnnotation(sb, em);
            }
        }
    }

    // checks for a numeric range of the form <first-second>
    private boolean isEnumRange(String value)
    {
        // Takes the text between '<' and the first '-', and between that '-' and the closing '>';
        // both parts must pass Tools.isNumber. With no '-', the substring call throws and the
        // result is false.
        if (value.startsWith("<") && value.endsWith(">"))
        {
            int index = value.indexOf("-");
            try
            {
                String first = value.substring(1, index);
                String second = value.substring(index + 1, value.length() - 1);
                if (!Tools.isNumber(first) || !Tools.isNumber(second))
                {
                    return false;

                }
                return true;

            }
            catch (Exception e)
            {

            }

        }
        return false;
    }

    private void appendEnumerationAnnotation(StringBuilder sb,
            EnumerationData em)
    {
        // Each comma-separated value gets an option line keyed by its position, so the first reads
        // '<0 => Off'. Empty entries are skipped but still use up their index, so later indices
        // keep matching their positions.
        String[] values = em.getValue().split(",");
        for (int i = 0; i < values.length; i++)
        {
            String value = values[i];
            if (isEmpty(value))
            {
                continue;
            }

            sb.append("//" + "        " + "<" + i + " " + "=>" + " " + value);
            appendNewLine(sb);
        }
    }

    /**
     * Produces 'enum <REG>_Bitfields' with one entry per field. A register with no bit fields
     * emits nothing, not even the comment.
     */
    private void appendBitFieldString(StringBuilder sb, RegisterData r)
    {
        BitFieldData[] bits = r.getBitFields();
        if (bits.length == 0)
        {
            return;
        }

        String rName = r.getName();

        appendComment(sb, rName + " " + "bits");
        sb.append("enum");
        sb.append(" ");
        sb.append(rName + "_Bitfields");
        appendNewLine(sb);
        sb.append("{");
        appendNewLine(sb);

        for (BitFieldData b : bits)
        {
            sb.append("  ");
            String bName = b.getName();
            long offset = getLongValue(b.getLowBit());
            long size = getLongValue(b.getHighBit()) - offset + 1;
            // A one-bit field becomes a flag value, such as 'CTRL_EN = 1 << 3'; bit 0 leaves out
            // the shift. A wider field gets a mask and a shift entry: low 4 with width 3 gives
            // 'CTRL_MODE_Mask = 0x00000070' and 'CTRL_MODE_Shft = 4'.
            if (size <= 1)
            {
                sb.append(rName + "_" + bName);
                appendEquals(sb);
                sb.append("1");
                if (offset != 0)
                {
                    sb.append(" " + "<<" + " " + offset);
                }
            }
            else
            {
                sb.append(rName + "_" + bName + "_Mask");
                appendEquals(sb);
                sb.append(getMask(offset, size) + ",");
                appendNewLine(sb);
                sb.append("  ");
                sb.append(rName + "_" + bName + "_Shft");
                appendEquals(sb);
                sb.append(offset);
            }
            // The entry's line break comes from appendComment, so a field with neither a
            // description nor a GUI name leaves the next entry on the same line.
            sb.append("," + "  ");
            appendComment(sb, getDes(b.getDescription(), b.getGUIName()));
        }
        sb.append("}" + ";");
        appendNewLine(sb);
        appendNewLine(sb);
    }

    /**
     * Every line break in the generated output must go through here, or numLine and the logged
     * line numbers drift.
     */
    private void appendNewLine(StringBuilder sb)
    {
        sb.append("\r\n");
        numLine++;
    }

    /**
     * Sums 2^i for bits offset through offset+size-1. Offset 4 with size 3 adds 16+32+64 = 112,
     * printed as 0x00000070.
     */
    private String getMask(long offset, long size)
    {
        long val = 0;

        long max = offset + size;
        for (long i = offset; i < max; i++)
        {
            val += Math.pow(2, i);
        }

        return getHexString(val);
    }

    /**
     * Long.decode accepts decimal, hex with '0x' or '#', and octal with a leading zero. Null or
     * unparsable text gives 0.
     */
    private long getLongValue(String s)
    {
        try
        {
            return Long.decode(s);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Pads to at least eight upper-case hex digits, so 31 gives 0x0000001F. Values that need more
     * digits, negatives included, print at full length with no padding.
     */
    private String getHexString(long value)
    {
        if (value == 0)
            return "0x00000000";

        StringBuffer sb = new StringBuffer();
        sb.append("0x");
        String strHex = Long.toHexString(value).toUpperCase();
        for (int j = 0; j < (8 - strHex.length()); j++)
        {
            sb.append('0');
        }
        sb.append(strHex);
        return sb.toString();
    }

    protected boolean isExpressionWarning()
    {
        return hasExpression;
    }

    /**
     * Quotes numLine, the line now being built, and writes only in DS5 mode.
     */
    private void writeLog(String dataName, String value)
    {
        if (isDS5Mode())
        {
            logContents.append("[Expression] line: " + numLine + ", "
                    + dataName + ",  it has expression " + "\"" + value + "\"" + " " + "as base address");
            logContents.append("\r\n");
        }

    }

    /**
     * Variant for entries from the external writer, which supplies its own line number.
     */
    private void writeLog(String dataName, String value, int lineNum)
    {
        if (isDS5Mode())
        {
            logContents.append("[Expression] line: " + lineNum + ", "
                    + dataName + ",  it has expression " + "\"" + value + "\"" + " " + "as base address");
            logContents.append("\r\n");
        }

    }

    /**
     * Reads the global validation mode from DataFactory; a null mode counts as not DS5.
     */
    private boolean isDS5Mode()
    {

        if (DataFactory.getValidateMode() != null && DataFactory
                .getValidateMode().equals(ValidationMode.DS5Mode))
            return true;
        else
            return false;
    }

    /**
     * Orders map entries ascending by their Integer value, the logged line number. Both arguments
     * must be Map.Entry objects with Integer values, or a ClassCastException is thrown.
     */
    private static class DataComparator implements Comparator<Object>
    {

        public int compare(Object o1, Object o2)
        {

            Map.Entry obj1 = (Map.Entry) o1;
            Map.Entry obj2 = (Map.Entry) o2;
            return (((Integer) obj1.getValue()).intValue())
                    - (((Integer) obj2.getValue()).intValue());

        }
    }

}
