/*
 * Shows the name and path of the selected toolchain in a two-column grid of caption and value. The
 * constructor builds the widgets, and update refreshes them when the editor's selection changes.
 */
package com.belbelio.eclipse.build.toolchains.preferences;

import com.belbelio.ds.toolchains.Toolchain;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ToolchainInfoDisplayPane
{

    private Label toolchainNameLabel;
    private Text toolchainPathText;

    private Composite container;

    ToolchainInfoDisplayPane(Composite parent)
    {
        container = new Composite(parent, SWT.NONE);
        // Spans two columns of the parent's grid, fills horizontally and does not grab extra
        // vertical space.
        container.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

        container.setLayout(new GridLayout(2, false));

        Label nameLabel = new Label(container, SWT.NONE);
        nameLabel.setText(Messages.NAME);

        toolchainNameLabel = new Label(container, SWT.WRAP);

        Label pathLabel = new Label(container, SWT.NONE);
        pathLabel.setText(Messages.PATH);
        // A read-only Text given the container's background, so it looks like the labels around
        // it.
        toolchainPathText = new Text(container, SWT.READ_ONLY);
        toolchainPathText.setBackground(container.getBackground());
        toolchainPathText.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));

        // Starts with the no-selection message in the name label.
        update(null);
    }

    void update(Toolchain toolchain)
    {
        if (toolchain != null)
        {
            toolchainNameLabel.setText(toolchain.getName());
            toolchainPathText.setText(toolchain.getPath().toString());
        }
        else
        {
            // Only the name label changes here, so the path text keeps whatever it showed last.
            toolchainNameLabel.setText(Messages.NO_TOOLCHAIN_SELECTED);
        }

        // Lays out nested children too, because label sizes change with new text.
        container.layout(true, true);
    }
}
