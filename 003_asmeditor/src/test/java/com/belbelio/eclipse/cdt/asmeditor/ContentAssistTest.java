/*
 * Checks that content assist after a branch proposes the defined labels that start with the typed
 * prefix. The document defines loop, local and end, and the caret sits after "BNE lo". The
 * expected list is loop then local, with end left out.
 */
package com.belbelio.eclipse.cdt.asmeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belbelio.eclipse.cdt.asmeditor.contentAssist.ARMAsmContentAssistProcessor;
import com.belbelio.eclipse.cdt.asmlib.model.AssemblerModel;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class ContentAssistTest {

    @Test
    void labelsAreProposedAfterABranch() {
        String text = "loop    NOP\nlocal   NOP\nend     NOP\n        BNE lo";
        // The TextViewer needs a Shell, and the finally block disposes it even when the assertion
        // fails.
        Shell shell = new Shell(Display.getDefault());
        try {
            TextViewer viewer = new TextViewer(shell, SWT.NONE);
            viewer.setDocument(new Document(text));
            viewer.setSelectedRange(text.length(), 0);
            String proposals = Arrays.stream(new ARMAsmContentAssistProcessor(new AssemblerModel(text))
                    .computeCompletionProposals(viewer, text.length()))
                    .map(p -> p.getDisplayString()).collect(Collectors.joining(","));
            assertEquals("loop,local", proposals);
        } finally {
            shell.dispose();
        }
    }
}
