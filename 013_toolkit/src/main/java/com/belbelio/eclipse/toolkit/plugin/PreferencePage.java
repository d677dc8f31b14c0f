/*
 * Workbench preference page that edits the toolkit plugin's preference store through a single
 * checkbox stored under allow_analytics, laid out in a grid.
 */
package com.belbelio.eclipse.toolkit.plugin;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class PreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

 private static final String HELP_ID = "com.belbelio.eclipse.toolkit.preferences";

 public PreferencePage () {
  super(FieldEditorPreferencePage.GRID);
  setPreferenceStore(ToolkitPlugin.getPreferences());
 }

 public void init (IWorkbench workbench) {
  // empty
 }

 protected void createFieldEditors () {
  addField(new BooleanFieldEditor("allow_analytics", PreferencePage_LS.ALLOW_ANALYTICS, getFieldEditorParent()));
  // Attaches the page's context help id to the field area so help requests on this page resolve to
  // it.
  PlatformUI.getWorkbench().getHelpSystem().setHelp(getFieldEditorParent(), HELP_ID);
 }
}
