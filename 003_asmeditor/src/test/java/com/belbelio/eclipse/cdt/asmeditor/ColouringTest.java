/*
 * Checks that the presentation repairer of ARMAsmConfiguration colours each token kind from its
 * own colour preference. The test gives six kinds distinct red values and partitions a two-line
 * document into logical assembly lines. It then builds one presentation over all partitions and
 * records each coloured range's text with the red of its foreground.
 */
package com.belbelio.eclipse.cdt.asmeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belbelio.eclipse.cdt.asmeditor.tokens.LineToken;
import com.belbelio.eclipse.cdt.asmlib.ColourManager;

import java.util.Iterator;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

class ColouringTest {

    @Test
    void eachTokenIsColouredFromItsPreference() throws Exception {
        PreferenceStore store = new PreferenceStore();
        String[] names = { "Instruction", "Register", "Literal", "Comment", "Deprecated", "Label" };
        for (int i = 0; i < names.length; i++) {
            // Instruction is red 1, Register 2, Literal 3, Comment 4, Deprecated 5 and Label 6, so
            // a range's red channel names the preference that coloured it.
            PreferenceConverter.setValue(store, names[i] + "Colour", new RGB(i + 1, 0, 0));
        }
        String text = "loop    LDR r0, [r1, #4] ; c\n    SWI 0\n";
        Document document = new Document(text);
        // The partitioner is connected and registered under ARMAsmConfiguration.PARTITIONING
        // because the partitions computed below are read from that partitioning.
        FastPartitioner partitioner = new FastPartitioner(new PartitionScanner(),
                new String[] { LineToken.LOGICAL_ASSEMBLY_LINE });
        partitioner.connect(document);
        document.setDocumentPartitioner(ARMAsmConfiguration.PARTITIONING, partitioner);

        IPresentationRepairer repairer = new ARMAsmConfiguration(new ColourManager(), null, null, store)
                .getPresentationReconciler(null).getRepairer(LineToken.LOGICAL_ASSEMBLY_LINE);
        repairer.setDocument(document);
        TextPresentation presentation = new TextPresentation();
        for (ITypedRegion partition : TextUtilities.computePartitioning(document,
                ARMAsmConfiguration.PARTITIONING, 0, document.getLength(), false)) {
            repairer.createPresentation(presentation, partition);
        }

        // Expected: loop is a label (6), LDR an instruction (1), r0 and r1 registers (2), #4 a
        // literal (3), the comment runs through its newline (4) and SWI is deprecated (5).
        StringBuilder seen = new StringBuilder();
        for (Iterator<StyleRange> it = presentation.getNonDefaultStyleRangeIterator(); it.hasNext();) {
            StyleRange range = it.next();
            if (range.foreground != null) {
                seen.append(text, range.start, range.start + range.length).append('=')
                        .append(range.foreground.getRed()).append(' ');
            }
        }
        // Tokens after the uncoloured ',' and '[' keep their places.
        assertEquals("loop=6 LDR=1 r0=2 r1=2 #4=3 ; c\n=4 SWI=5 ", seen.toString());
    }
}
