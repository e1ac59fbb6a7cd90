package com.beltaro.stmemmon;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. By
 * subclassing <samp>FieldEditorPreferencePage</samp>, we can use the field support built into JFace
 * that allows us to create a page that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the preference store that
 * belongs to the main plug-in class. That way, preferences can be accessed directly via the
 * preference store.
 */

public class MemmonitorPreferencePage extends FieldEditorPreferencePage
   implements IWorkbenchPreferencePage {

   public MemmonitorPreferencePage()
   {
      // GRID lays each editor's label and control out in columns; FieldEditorPreferencePage sizes
      // the columns to the widest editor when the page is built.
      super(GRID);
      // Editors read and write the plugin's own store, so the status-line monitor sees the same
      // keys ("showStatus", "refreshInterval" and the others) that this page saves.
      setPreferenceStore(StmemmonPlugin.getDefault().getPreferenceStore());
      setDescription(Resources.getString("MemmonitorPreferencePage.description"));
   }
	/**
    * Creates the field editors. Field editors are abstractions of the common GUI blocks needed to
    * manipulate various types of preferences. Each field editor knows how to save and restore
    * itself.
    */
	public void createFieldEditors()
	{
		addField(new BooleanFieldEditor("showStatus",
                                      Resources.getString("MemmonitorPreferencePage.showMonitor"),
                                      getFieldEditorParent()));
		addField(new BooleanFieldEditor("warpToRight",
                                      Resources.getString("MemmonitorPreferencePage.positionAtRight"),
                                      getFieldEditorParent()));
		// No valid range is set here, so this editor accepts any non-negative integer, which is
		// the default IntegerFieldEditor check; the error message is shown for anything else.
		IntegerFieldEditor ife = new IntegerFieldEditor("refreshInterval",
                                                      Resources.getString("MemmonitorPreferencePage.refreshInterval"),
                                                      getFieldEditorParent());
		ife.setErrorMessage(Resources.getString("MemmonitorPreferencePage.refreshIntervalError"));
		addField(ife);

        addField(new BooleanFieldEditor("useWarnMemIndicator",
                                        "Activate warning when memory reaches below setup size",
                                        getFieldEditorParent()));
        // The key strings must match the names the plugin reads; renaming one here without
        // renaming it there leaves that setting at its default.
        IntegerFieldEditor warnmemsize = new IntegerFieldEditor("warnMemSize",
                                                                Resources.getString("MemmonitorPreferencePage.warnMemorySize"),
                                                                getFieldEditorParent());
        // Accepts 0 to 2024 inclusive; a value outside that range keeps the page invalid, so OK
        // and Apply stay disabled until it is corrected.
        warnmemsize.setValidRange(0, 2024);
        warnmemsize.setErrorMessage(Resources.getString("MemmonitorPreferencePage.warnMemoryError"));
        addField(warnmemsize);

        addField(new BooleanFieldEditor("useGcMemIndicator",
                                        "Activate automatic GC when memory reaches below setup size",
                                        getFieldEditorParent()));
        // This editor shares the 0 to 2024 range with the warning size, but nothing here requires
        // the GC size to be below or above it.
        IntegerFieldEditor gcmemsize = new IntegerFieldEditor("gcMemSize",
                                                              Resources.getString("MemmonitorPreferencePage.gcMemorySize"),
                                                              getFieldEditorParent());
        gcmemsize.setValidRange(0, 2024);
        gcmemsize.setErrorMessage(Resources.getString("MemmonitorPreferencePage.gcMemoryError"));
        addField(gcmemsize);

        IntegerFieldEditor gcint = new IntegerFieldEditor("gcInterval",
                                                          Resources.getString("MemmonitorPreferencePage.gcInterval"),
                                                          getFieldEditorParent());
        // Accepts only 2 to 30 inclusive, so zero and one are rejected along with any non-numeric
        // text.
        gcint.setValidRange(2, 30);
        gcint.setErrorMessage(Resources.getString("MemmonitorPreferencePage.gcIntervalError"));
        addField(gcint);

        // Color editors store RGB values as "r,g,b" strings under their keys through the JFace
        // converter.
        addField(new ColorFieldEditor("backgrMemColor",
                                      Resources.getString("MemmonitorPreferencePage.backgrMemoryColor"),
                                      getFieldEditorParent()));

        addField(new ColorFieldEditor("warnMemColor",
                Resources.getString("MemmonitorPreferencePage.warnMemoryColor"),
                getFieldEditorParent()));

        addField(new ColorFieldEditor("gcMemColor",
                Resources.getString("MemmonitorPreferencePage.gcMemoryColor"),
                getFieldEditorParent()));

        addField(new ColorFieldEditor("maxTextColor",
                                      Resources.getString("MemmonitorPreferencePage.maxTextColor"),
                                      getFieldEditorParent()));

        addField(new ColorFieldEditor("usedMemColor",
                Resources.getString("MemmonitorPreferencePage.usedMemoryColor"),
                getFieldEditorParent()));

        addField(new ColorFieldEditor("freeMemColor",
                Resources.getString("MemmonitorPreferencePage.freeMemoryColor"),
                getFieldEditorParent()));

        addField(new ColorFieldEditor("usedTextColor",
                                      Resources.getString("MemmonitorPreferencePage.usedTextColor"),
                                      getFieldEditorParent()));

        addField(new ColorFieldEditor("freeTextColor",
                                      Resources.getString("MemmonitorPreferencePage.freeTextColor"),
                                      getFieldEditorParent()));
	}
	/*
	 * (non-Javadoc)
	 * Method declared on IWorkbenchPreferencePage
	 */
	public void init(IWorkbench workbench)
	{
	}

}
