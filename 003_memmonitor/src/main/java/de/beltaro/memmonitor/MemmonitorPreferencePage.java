/*
 * Builds the Memory Monitor preference page and keeps the store, the controls and the static
 * settings of MemoryView in step. createContents fills each control from MemoryView getters or
 * from the preference store. Most edits go to the view at once: the refresh rate, the GC delay and
 * every color button write the store and call a MemoryView setter, and the size text fields and
 * their sliders drive each other through the two inner listener classes. performOk saves
 * everything, performDefaults loads the defaults through initializeDefaultPreferences, and
 * initializePreferences copies stored values into the view when no page is open. The static size
 * strings, flags, checkbox editors, inputs and sliders are state shared by the static methods, the
 * instance methods and the listeners.
 */
package de.beltaro.memmonitor;

import de.beltaro.memmonitor.views.MemoryView;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class implements the preference page for the MemoryMonitor
 *  */
public class MemmonitorPreferencePage extends PreferencePage implements IWorkbenchPreferencePage, IPreferenceConstants
{	
	private static MemmonitorPreferencePage mmpp;
	
	/**
	 * useWarn and useAutoGC are registered as store defaults by initializeDefaultPreferences, which
	 * gives both sizes the default 64.0. warnSize and autoGCSize hold the text of the size inputs as
	 * the page opened or at their last numeric edit (both size listeners overwrite them), and
	 * performOk stores those two fields and passes them to the view.
	 */
	public static String useWarn = "off";
	/**
	 * Neither refreshRate nor gcInterval is read in this class; the refresh and GC delay inputs
	 * are filled from MemoryView getters instead.
	 */
	public static String refreshRate = "1000";
	public static String warnSize = "64.0";
	public static String useAutoGC = "off";
	public static String autoGCSize = "64.0";
	public static String gcInterval = "5";

    public static Color backColor;
    public static Color graphColor;                                                                          
    public static Color freeColor;
    public static Color usedColor; 
    public static Color lineColor;
    public static Color warnColor;
    public static Color gcColor;
    public static Color freezeColor;
    
    /**
     * These flags copy the two checkbox keys. initializePreferences and performOk set them from
     * the store.
     */
    public static boolean warnBool = false;
    public static boolean agcBool = false;
	
	/**
	 * The editors are static so the static initializeDefaultPreferences can reset them. That
	 * method dereferences them, so it relies on createContents having run first.
	 */
	private static BooleanFieldEditor warnBooleanEditor;
	private static BooleanFieldEditor gcBooleanEditor; 
	
	private ColorEditor graphColorEditor;
	private ColorEditor backgroundColorEditor;
	private ColorEditor lineColorEditor;
	private ColorEditor usedColorEditor;
	private ColorEditor freeColorEditor;
	private ColorEditor freezeColorEditor;
	private ColorEditor warnColorEditor;
	private ColorEditor agcColorEditor;
	
	private Text refreshInput;
	private Text gcIntervalInput;
	/**
	 * The size inputs and sliders are static because the inner listeners read warnInput and
	 * agcInput directly, whichever pair fired the event.
	 */
	private static Text warnInput;
	private static Text agcInput;
	private static Slider warnSlider;
	private static Slider agcSlider;
	
	private Label mbLabel;
	private Label agcmbLabel;
	
    /**
     * createContents registers this listener with the store and dispose removes it. It stays null
     * if the page contents were never built.
     */
    IPropertyChangeListener listener;
	
    /**
     * @return an existing instance of this page
     */
    public static MemmonitorPreferencePage getDefault()
    {
    	return mmpp;
    }
    
    /**
     * Constructor for MemmonitorPreferencePage.
     */
    public MemmonitorPreferencePage()
    {
        // get and set the preference store
        IPreferenceStore store = MemmonitorPlugin.getDefault().getPreferenceStore();
        // The page's own store is the plugin store, the same one that createContents fetches
        // again.
        setPreferenceStore(store);
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent)
    {
    	IPreferenceStore preferences = MemmonitorPlugin.getDefault().getPreferenceStore();
    	
        Composite mainPanel = new Composite(parent, SWT.NULL);
        GridLayout mainLayout = new GridLayout();
        mainLayout.numColumns = 1; 
        mainPanel.setLayout(mainLayout);
    	
        
        //--- Refresh rate section ---
		
		// Composite which contains label and input field and ms suffix
		Composite refreshcomposite = new Composite(mainPanel, SWT.NULL);		
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		refreshcomposite.setLayout(layout);
		GridData data = new GridData();
		refreshcomposite.setLayoutData(data);
        
		// label
        Label refreshLabel = new Label(refreshcomposite, SWT.NONE);
		refreshLabel.setText("Refresh Rate: ");
		data = new GridData();
		refreshLabel.setLayoutData(data);
		
		// refresh rate input
		refreshInput = new Text(refreshcomposite, SWT.RIGHT);
		refreshInput.setToolTipText("Setup the refresh rate for the Memory Monitor here");
		data = new GridData();
        data.widthHint = 40;
        refreshInput.setLayoutData(data);
        // The grid layout sets the final bounds from widthHint, so this size only holds until the
        // composite is laid out.
        refreshInput.setSize(50, 32);
        
        //gets the current refresh time
	    refreshInput.setText(String.valueOf(MemoryView.getRefreshTime()));
 
	    //suffix label
		Label msLabel = new Label(refreshcomposite, SWT.NONE);
		data = new GridData();
		msLabel.setText(" ms");
		msLabel.setLayoutData(data);
		
		//--- End of refresh rate section ---
		
		//--- warning section ---
		
		//boolean box for warning switch
		
		warnBooleanEditor= new BooleanFieldEditor("memmon.warn_bool", "Activate &warning when memory reaches below setup size", mainPanel);
		warnBooleanEditor.setPage(this);
		warnBooleanEditor.setPreferenceStore(preferences);
		// load shows the stored value in the checkbox. Nothing is written back until store() runs
		// in performOk.
		warnBooleanEditor.load();
		
		//Composite for inputs of the memory warning
		Composite warncomposite = new Composite(mainPanel, SWT.NULL);		
		layout = new GridLayout();
		layout.numColumns = 3;
		warncomposite.setLayout(layout);		
		data = new GridData();		
		data.horizontalIndent = 20;
		warncomposite.setLayoutData(data);

		//Size Input for warning
		warnInput = new Text(warncomposite, SWT.RIGHT);
		warnInput.setToolTipText("Specify the exact size in MB for the memory warning popup here.\nThis value must be a multiple of 1024, the default value is 64 MB");
		data = new GridData();
        data.widthHint = 80;
        warnInput.setLayoutData(data);
        warnInput.setSize(125, 32);
        warnInput.setText(MemoryView.getWarnSize());
        // This captures the size as the page opened, so performOk saves this text if the user
        // never makes a numeric edit.
        warnSize = warnInput.getText();
        
        //Label for size in MB
		mbLabel = new Label(warncomposite, SWT.NONE);
		data = new GridData();
		mbLabel.setText(" MB ");
		mbLabel.setLayoutData(data);
		
		//Slider for setting Warning size value
		warnSlider = new Slider(warncomposite, SWT.HORIZONTAL);
		warnSlider.setToolTipText("Allows to adjust the warn memory size");
		warnSlider.setSize(200, 32);
		// The arguments are selection, minimum, maximum, thumb, increment and page increment. The
		// last five are in bytes: 1 MB to 1 GiB, moving 1 MB per step and 10 MB per page. The
		// selection is set again from the text near the end of createContents.
		warnSlider.setValues((int)Float.parseFloat(MemoryView.getWarnSize()), 1048576, 1024*1024*1024, 1048576, 1048576, 10 * 1024 * 1024);//in Bytes
		
		// The listener is added after the text was set at the line above, so filling the field
		// here does not fire it.
		warnInput.addModifyListener(new TextModifyListener(warnSlider, warnInput, mbLabel));
		//reacts on change on the slider input
		warnSlider.addSelectionListener(new SliderSelectionListener(warnSlider, warnInput, mbLabel));

		//--- automatic GC section ---
		
		gcBooleanEditor= new BooleanFieldEditor("memmon.agc_bool", "Activate &automatic GC when memory reaches below setup size", mainPanel);
		// setPage and setPreferenceStore must come before load, which reads from the store given
		// here.
		gcBooleanEditor.setPage(this);
		gcBooleanEditor.setPreferenceStore(preferences);
		gcBooleanEditor.load();
        
		//Composite for inputs of automatic GC
		Composite agccomposite = new Composite(mainPanel, SWT.NULL);		
		layout = new GridLayout();
		layout.numColumns = 3;
		agccomposite.setLayout(layout);		
		data = new GridData();		
		data.horizontalIndent = 20;
		agccomposite.setLayoutData(data);

		// This section mirrors the warning section, using agcInput, agcSlider and agcmbLabel with
		// the key "memmon.agc_bool".
		agcInput = new Text(agccomposite, SWT.RIGHT);
		agcInput.setToolTipText("Specify the exact size in MB for auto GC here.\nThis value must be a multiple of 1024, the default value\n is 64 MB");
		data = new GridData();
        data.widthHint = 80;
        agcInput.setLayoutData(data);
        agcInput.setSize(125, 32);
        agcInput.setText(MemoryView.getAutoGCSize());
        // As with warnSize, this keeps the opening text so that performOk has a value even without
        // an edit.
        autoGCSize = agcInput.getText();
        
		agcmbLabel = new Label(agccomposite, SWT.NONE);
		data = new GridData();
		agcmbLabel.setText(" MB ");
		agcmbLabel.setLayoutData(data);
		
		//Slider for setting autoGC size value
		agcSlider = new Slider(agccomposite, SWT.HORIZONTAL);
		agcSlider.setToolTipText("Allows to adjust the autoGC memory size");
		agcSlider.setSize(200, 32);
		// The slider ranges are the same as the warning slider's: 1 MB to 1 GiB in bytes, with
		// steps of 1 MB and pages of 10 MB.
		agcSlider.setValues((int)Float.parseFloat(MemoryView.getAutoGCSize()), 1048576, 1024*1024*1024, 1048576, 1048576, 10 * 1024 * 1024);
		
		agcInput.addModifyListener(new TextModifyListener(agcSlider, agcInput, agcmbLabel));
		//reacts on change on the slider input
		agcSlider.addSelectionListener(new SliderSelectionListener(agcSlider, agcInput, agcmbLabel));

        
		//Interval section for gc
		
		// Composite which contains label and input field and min suffix
		Composite gcintervalcomposite = new Composite(mainPanel, SWT.NULL);		
		layout = new GridLayout();
		layout.numColumns = 3;
		gcintervalcomposite.setLayout(layout);
		data = new GridData();
		gcintervalcomposite.setLayoutData(data);
        
		// label
        Label gcIntervalLabel = new Label(gcintervalcomposite, SWT.NONE);
        gcIntervalLabel.setText("Auto GC delay: ");
		data = new GridData();
		gcIntervalLabel.setLayoutData(data);
		
		// gc interval input
		gcIntervalInput = new Text(gcintervalcomposite, SWT.RIGHT);
		gcIntervalInput.setToolTipText("Setup the auto GC delay time in minutes here");
		data = new GridData();
        data.widthHint = 40;
        gcIntervalInput.setLayoutData(data);
        // The text is filled from MemoryView.getGcIntervalTime. The key's default of 5 and the "
        // min" suffix both treat this value as minutes.
        gcIntervalInput.setSize(50, 32);
        
        //gets the current gc interval time
	    gcIntervalInput.setText(String.valueOf(MemoryView.getGcIntervalTime()));
 
	    //suffix label
		Label minLabel = new Label(gcintervalcomposite, SWT.NONE);
		data = new GridData();
		minLabel.setText(" min");
		minLabel.setLayoutData(data);
        
        //--- End of autimatic GC section ---
		
        //--- Begin of style section ---
        
		Composite stylesComposite= new Composite(mainPanel, SWT.NONE);
		// The two-column grid pairs each caption label with its color button, so the label and
		// editor must be created in this order for each row.
		layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		layout.numColumns= 2;
		stylesComposite.setLayout(layout);
		// This FILL_BOTH data is attached to stylesComposite only further down, after the
		// background row has been built.
		data= new GridData(GridData.FILL_BOTH);
		
		Label label= new Label(stylesComposite, SWT.LEFT);
		label.setText("Background:");
		GridData gd= new GridData();
		gd.horizontalAlignment= GridData.BEGINNING;
		label.setLayoutData(gd);
		
	
		// Each ColorEditor starts from the stored color for its key. The matching button listener
		// below writes later choices back to the store.
		backgroundColorEditor= new ColorEditor(stylesComposite);
		Button backgroundColorButton= backgroundColorEditor.getButton();
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment= GridData.BEGINNING;
		backgroundColorButton.setLayoutData(gd);
		backgroundColorEditor.setColorValue(PreferenceConverter.getColor(preferences, "memmon.back_color"));
		
		// The data from the styles layout setup is attached here. Moving this line elsewhere does
		// not change the result, as long as it runs before layout.
		stylesComposite.setLayoutData(data);
		
		
		////
		

		label= new Label(stylesComposite, SWT.LEFT);
		label.setText("Grid:");
		gd= new GridData();
		gd.horizontalAlignment= GridData.BEGINNING;
		label.setLayoutData(gd);
		
	
		graphColorEditor = new ColorEditor(stylesComposite);
		Button graphColorButton= graphColorEditor.getButton();
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment= GridData.BEGINNING;
		graphColorButton.setLayoutData(gd);
		graphColorEditor.setColorValue(PreferenceConverter.getColor(preferences, "memmon.graph_color"));
		
		
		////
		
		label= new Label(stylesComposite, SWT.LEFT);
		label.setText("Graph:");
		gd= new GridData();
		gd.horizontalAlignment= GridData.BEGINNING;
		label.setLayoutData(gd);
		
		
		lineColorEditor= new ColorEditor(stylesComposite);
		Button lineColorButton= lineColorEditor.getButton();
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment= GridData.BEGINNING;
		lineColorButton.setLayoutData(gd);
		lineColorEditor.setColorValue(PreferenceConverter.getColor(preferences, "memmon.line_color"));
		
		
		////
		
		label= new Label(stylesComposite, SWT.LEFT);
		label.setText("Used Mem:");
		gd= new GridData();
		gd.horizontalAlignment= GridData.BEGINNING;
		label.setLayoutData(gd); 
		
		usedColorEditor = new ColorEditor(stylesComposite);
		Button usedColorButton= usedColorEditor.getButton();
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment= GridData.BEGINNING;
		usedColorButton.setLayoutData(gd);
		usedColorEditor.setColorValue(PreferenceConverter.getColor(preferences, "memmon.used_color"));
				
		////
		
		label= new Label(stylesComposite, SWT.LEFT);
		label.setText("Allocated Mem:");
		gd= new GridData();
		gd.horizontalAlignment= GridData.BEGINNING;
		label.setLayoutData(gd);
		
		
		freeColorEditor= new ColorEditor(stylesComposite);
		Button freeColorButton= freeColorEditor.getButton();
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment= GridData.BEGINNING;
		freeColorButton.setLayoutData(gd);
		freeColorEditor.setColorValue(PreferenceConverter.getColor(preferences, "memmon.free_color"));

		////
		

		label= new Label(stylesComposite, SWT.LEFT);
		label.setText("Freeze:");
		gd= new GridData();
		gd.horizontalAlignment= GridData.BEGINNING;
		label.setLayoutData(gd);
		
		
		freezeColorEditor= new ColorEditor(stylesComposite);
		Button freezeColorButton= freezeColorEditor.getButton();
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment= GridData.BEGINNING;
		freezeColorButton.setLayoutData(gd);
		freezeColorEditor.setColorValue(PreferenceConverter.getColor(preferences, "memmon.freeze_color"));
				
		////
		

		label= new Label(stylesComposite, SWT.LEFT);
		label.setText("Warn:");
		gd= new GridData();
		gd.horizontalAlignment= GridData.BEGINNING;
		label.setLayoutData(gd);
		
		
		warnColorEditor= new ColorEditor(stylesComposite);
		Button warnColorButton= warnColorEditor.getButton();
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment= GridData.BEGINNING;
		warnColorButton.setLayoutData(gd);
		warnColorEditor.setColorValue(PreferenceConverter.getColor(preferences, "memmon.warn_color"));
		
		label= new Label(stylesComposite, SWT.LEFT);
		label.setText("Auto GC:");
		gd= new GridData();
		gd.horizontalAlignment= GridData.BEGINNING;
		label.setLayoutData(gd);
		
		
		agcColorEditor= new ColorEditor(stylesComposite);
		Button agcColorButton= agcColorEditor.getButton();
		gd= new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment= GridData.BEGINNING;
		agcColorButton.setLayoutData(gd);
		agcColorEditor.setColorValue(PreferenceConverter.getColor(preferences, "memmon.gc_color"));
				
        //--- End  of Style section ---
		
		//--- Creating listeners ----
		// Changed refresh rate input will be committed directly
		refreshInput.addSelectionListener(new SelectionListener()
		{
			// Enter in the field
			public void widgetDefaultSelected(SelectionEvent selectionevent) { widgetSelected(selectionevent); }
			// Enter in a single-line Text arrives as a default selection and is forwarded here.
			// The text is parsed as a long, for example "2000", and stored. The view is then given
			// the value read back from the store, so the view and the store agree. Because the
			// stored value changed, the store also notifies the property listener, and the view is
			// redrawn.
			public void widgetSelected(SelectionEvent e)
			{
				// The GC delay listener below follows the same pattern with the key
				// "memmon.gc_interval" and MemoryView.setGcIntervalTime.
				String key = "memmon.refresh_rate";
				try
				{
				    // set refresh time
				    preferences.setValue(key, Long.parseLong(refreshInput.getText()));
				} catch (NumberFormatException ex)
				{
					// not a whole number: the store and the view keep their value
					return;
				}
			    // commit change directly to view
			    MemoryView.setRefreshTime(preferences.getLong(key));
			}
		});
		
		// Changed gc interval input will be committed directly
		gcIntervalInput.addSelectionListener(new SelectionListener()
		{
			// Enter in the field
			public void widgetDefaultSelected(SelectionEvent selectionevent) { widgetSelected(selectionevent); }
			public void widgetSelected(SelectionEvent e)
			{
				String key = "memmon.gc_interval";
				try
				{
				    // set gc interval time
				    preferences.setValue(key, Long.parseLong(gcIntervalInput.getText()));
				} catch (NumberFormatException ex)
				{
					// not a whole number: the store and the view keep their value
					return;
				}
			    // commit change directly to view
			    MemoryView.setGcIntervalTime(preferences.getLong(key));
			}
		});
		
		// Changed graph color will be committed directly
		graphColorButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent selectionevent) {}
			// Only widgetSelected reacts to a click; default selection is ignored for buttons. The
			// null check leaves both the store and the view unchanged when the editor holds no
			// color.
			public void widgetSelected(SelectionEvent e)
			{
				// The other seven color buttons repeat this pattern, each with its own editor, key
				// and MemoryView setter.
				if(graphColorEditor.getColorValue() == null)
				{
					return;
				}
				String key = "memmon.graph_color";
			    // set color
			    PreferenceConverter.setValue(preferences, key, graphColorEditor.getColorValue());
			    // commit change directly to view
			    MemoryView.setGridColor(PreferenceConverter.getColor(preferences, key));
			}
		});
		
		// Changed line color will be committed directly
		lineColorButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent selectionevent) {}
			public void widgetSelected(SelectionEvent e)
			{
				if(lineColorEditor.getColorValue() == null)
				{
					return;
				}
				String key = "memmon.line_color";
			    // set color
			    PreferenceConverter.setValue(preferences, key, lineColorEditor.getColorValue());
			    // commit change directly to view
			    MemoryView.setLineColor(PreferenceConverter.getColor(preferences, key));
			}
		});
		
		// Changed background color will be committed directly
		backgroundColorButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent selectionevent) {}
			public void widgetSelected(SelectionEvent e)
			{
				if(backgroundColorEditor.getColorValue() == null)
				{
					return;
				}
				String key = "memmon.back_color";
			    // set color
			    PreferenceConverter.setValue(preferences, key, backgroundColorEditor.getColorValue());
			    // commit change directly to view
			    MemoryView.setBackgroundColor(PreferenceConverter.getColor(preferences, key));
			}
		});
		
		// Changed used color will be committed directly
		usedColorButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent selectionevent) {}
			public void widgetSelected(SelectionEvent e)
			{
				if(usedColorEditor.getColorValue() == null)
				{
					return;
				}
				String key = "memmon.used_color";
			    // set color
			    PreferenceConverter.setValue(preferences, key, usedColorEditor.getColorValue());
			    // commit change directly to view
			    MemoryView.setUsedColor(PreferenceConverter.getColor(preferences, key));
			}
		});
		
		// Changed free color will be committed directly
		freeColorButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent selectionevent) {}
			public void widgetSelected(SelectionEvent e)
			{
				if(freeColorEditor.getColorValue() == null)
				{
					return;
				}
				String key = "memmon.free_color";
			    // set color
			    PreferenceConverter.setValue(preferences, key, freeColorEditor.getColorValue());
			    // commit change directly to view
			    MemoryView.setFreeColor(PreferenceConverter.getColor(preferences, key));
			}
		});
		
		// Changed freeze color will be committed directly
		freezeColorButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent selectionevent) {}
			public void widgetSelected(SelectionEvent e)
			{
				if(freezeColorEditor.getColorValue() == null)
				{
					return;
				}
				String key = "memmon.freeze_color";
			    // set color
			    PreferenceConverter.setValue(preferences, key, freezeColorEditor.getColorValue());
			    // commit change directly to view
			    MemoryView.setFreezeColor(PreferenceConverter.getColor(preferences, key));
			}
		});
		
		// Changed warn color will be committed directly
		warnColorButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent selectionevent) {}
			public void widgetSelected(SelectionEvent e)
			{
				if(warnColorEditor.getColorValue() == null)
				{
					return;
				}
				String key = "memmon.warn_color";
			    // set color
			    PreferenceConverter.setValue(preferences, key, warnColorEditor.getColorValue());
			    // commit change directly to view
			    MemoryView.setWarnColor(PreferenceConverter.getColor(preferences, key));
			}
		});
		
		// Changed auto GC color will be committed directly
		agcColorButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent selectionevent) {}
			public void widgetSelected(SelectionEvent e)
			{
				if(agcColorEditor.getColorValue() == null)
				{
					return;
				}
				String key = "memmon.gc_color";
			    // set color
			    PreferenceConverter.setValue(preferences, key, agcColorEditor.getColorValue());
			    // commit change directly to view
			    MemoryView.setGcColor(PreferenceConverter.getColor(preferences, key));
			}
		});
		
		
		
        // This listener reacts to every property change in the plugin store, including changes
        // made by other code, for as long as the page exists.
        listener= new IPropertyChangeListener()
        {
			
			public void propertyChange(PropertyChangeEvent event) 
			{
				// The event content is ignored, and each change of any key causes a full view
				// update.
				MemoryView.forceUpdate();
			}
        	
        };
        // This is registered after the widgets are filled in, so the loads above do not trigger
        // it. dispose removes it.
        preferences.addPropertyChangeListener(listener);
		
		//set warnInput label and slider position
		warnSlider.setSelection((int)Float.parseFloat(warnInput.getText())*1048576);
		// The slider unit is bytes, so the MB text is multiplied by 1048576. The cast applies
		// before the multiplication, so the fraction is dropped first. For example, "64.0" gives
		// 64 × 1048576 = 67108864, and "64.5" gives the same value. The warning slider above is
		// set the same way.
		agcSlider.setSelection((int)Float.parseFloat(agcInput.getText())*1048576);
		
        // The caller of createContents places mainPanel in the preference dialog.
        return mainPanel;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench)
    {
    }
    
    /**
     * Initialize preferences to default values
     */
    public static void initializeDefaultPreferences(IPreferenceStore store)
    {
        // Colors are stored as RGB strings through PreferenceConverter. These defaults match the
        // fallbacks used in initializePreferences.
        PreferenceConverter.setDefault(store, "memmon.back_color", new RGB(0,0,0));
        PreferenceConverter.setDefault(store, "memmon.graph_color", new RGB(0,64,0));
        PreferenceConverter.setDefault(store, "memmon.free_color", new RGB(0,100,0));
        PreferenceConverter.setDefault(store, "memmon.used_color", new RGB(51,255,51));
        PreferenceConverter.setDefault(store, "memmon.line_color", new RGB(255,255,0));
        PreferenceConverter.setDefault(store, "memmon.warn_color", new RGB(255,0,0));
        PreferenceConverter.setDefault(store, "memmon.gc_color", new RGB(255,153,0));
        PreferenceConverter.setDefault(store, "memmon.freeze_color", new RGB(255,255,255));
        
        // The two numeric defaults are 1000 for the refresh rate and 5 for the GC delay, the same
        // fallbacks that initializePreferences gives the view.
        store.setDefault("memmon.refresh_rate", 1000L);	
        store.setDefault("memmon.warn_bool", false);
        store.setDefault("memmon.agc_bool", false);
        store.setDefault("memmon.gc_interval", 5L);	
        
    	// The default comes from the static field, "off" unless it was changed. A JFace store
    	// reads a boolean as true only for "true", so the getDefaultBoolean call below gives
    	// false.
    	store.setDefault("memmon.use_warn", useWarn);
        // The size defaults are MB values kept as text. MemoryView.setWarnSize receives the same
        // "64.0" string.
        store.setDefault("memmon.warn_size", "64.0");
        store.setDefault("memmon.use_agc", useAutoGC);
        store.setDefault("memmon.agc_size", "64.0");
        
		// loadDefault only shows the default in each checkbox. The stored key is reset to its
		// default when performOk later calls store() on the editor.
		warnBooleanEditor.loadDefault();
		gcBooleanEditor.loadDefault();
        
        // The defaults are pushed straight into the view, so the monitor shows them at once,
        // before OK, even though the stored current values are untouched.
        MemoryView.setRefreshTime(store.getDefaultLong("memmon.refresh_rate"));	
        MemoryView.setUseWarn(store.getDefaultBoolean("memmon.use_warn"));
        MemoryView.setUseAutoGC(store.getDefaultBoolean("memmon.use_agc"));
        MemoryView.setWarnSize(store.getDefaultString("memmon.warn_size"));
        MemoryView.setAutoGCSize(store.getDefaultString("memmon.agc_size"));
        MemoryView.setGcIntervalTime(store.getDefaultLong("memmon.gc_interval"));	
        
        // performDefaults then reads these colors back from the view to fill its color editors.
        MemoryView.setBackgroundColor(PreferenceConverter.getDefaultColor(store, "memmon.back_color"));
        MemoryView.setGridColor(PreferenceConverter.getDefaultColor(store, "memmon.graph_color"));
        MemoryView.setFreeColor(PreferenceConverter.getDefaultColor(store, "memmon.free_color"));
        MemoryView.setUsedColor(PreferenceConverter.getDefaultColor(store, "memmon.used_color"));
        MemoryView.setLineColor(PreferenceConverter.getDefaultColor(store, "memmon.line_color"));
        MemoryView.setWarnColor(PreferenceConverter.getDefaultColor(store, "memmon.warn_color"));
        MemoryView.setGcColor(PreferenceConverter.getDefaultColor(store, "memmon.gc_color"));
        MemoryView.setFreezeColor(PreferenceConverter.getDefaultColor(store, "memmon.freeze_color"));
    }
    
    
    
    /**
     * Initialize preferences from stored preferences
     */
    public static void initializePreferences()
    {
        // This overload uses the plugin's own store.
        initializePreferences(MemmonitorPlugin.getDefault().getPreferenceStore());        
    }
    
    /**
     * JFace contains is true for a key that has only a default. So once the defaults are
     * registered, each of these keys takes its first branch, and the fallbacks apply only to keys
     * with no value and no default.
     */
    public static void initializePreferences(IPreferenceStore preferences)
    {
        // refresh time
        if(preferences.contains("memmon.refresh_rate"))
        {
        	// The fallback of 1000 matches the registered default of "memmon.refresh_rate".
        	MemoryView.setRefreshTime(preferences.getLong("memmon.refresh_rate"));
        }	
        else
        {
        	MemoryView.setRefreshTime(1000);
        }
        
        //warning popup setup
        if(preferences.contains("memmon.warn_bool"))
        { 
        	// The checkbox states go only into the static flags. The view is driven by the
        	// separate use_warn and use_agc keys below.
        	warnBool = preferences.getBoolean("memmon.warn_bool");
        }
        else
        {
        	warnBool = false;
        }
        
        if(preferences.contains("memmon.agc_bool"))
        {
        	agcBool = preferences.getBoolean("memmon.agc_bool");
        }
        else
        {
        	agcBool = false;
        }
        
        // use warn popup
        if(preferences.contains("memmon.use_warn"))
        {
        	// This key is written only by performOk, which derives it from the warn_bool checkbox.
        	MemoryView.setUseWarn(preferences.getBoolean("memmon.use_warn"));
        }
        else
        {
        	MemoryView.setUseWarn(false);
        }
        
        // use AutoGC
        if(preferences.contains("memmon.use_agc"))
        {
            MemoryView.setUseAutoGC(preferences.getBoolean("memmon.use_agc"));
        }
        else
        {
        	MemoryView.setUseAutoGC(false);
        }
        
        // warn size
        if(preferences.contains("memmon.warn_size"))
        {
        	// There is no fallback here. When the key is absent, the view keeps whatever size it
        	// already holds, and the same applies to the AutoGC size below.
        	MemoryView.setWarnSize(preferences.getString("memmon.warn_size"));
        }
        
        // AutoGC size
        if(preferences.contains("memmon.agc_size"))
        {
        	MemoryView.setAutoGCSize(preferences.getString("memmon.agc_size"));
        }
        
        // gc interval
        if(preferences.contains("memmon.gc_interval"))
        {
        	MemoryView.setGcIntervalTime(preferences.getLong("memmon.gc_interval"));
        }	
        else
        {
        	// The fallback of 5 matches the registered default for "memmon.gc_interval".
        	MemoryView.setGcIntervalTime(5);
        }
        
        // background color
        if(preferences.contains("memmon.back_color"))
        {
        	// Each color key is handled alike. When the key is present, its RGB goes to the view.
        	MemoryView.setBackgroundColor(PreferenceConverter.getColor(preferences, "memmon.back_color"));
        }	
        else
        {
        	// When the key is absent, the default RGB is written into the store only, and the view
        	// is left with the color it already has.
        	PreferenceConverter.setValue(preferences, "memmon.back_color", new RGB(0,0,0));
        }
        
        if(preferences.contains("memmon.graph_color"))
        {
        	MemoryView.setGridColor(PreferenceConverter.getColor(preferences, "memmon.graph_color"));
        }	
        else
        {
        	PreferenceConverter.setValue(preferences, "memmon.graph_color", new RGB(0,64,0));
        }

        if(preferences.contains("memmon.free_color"))
        {
        	MemoryView.setFreeColor(PreferenceConverter.getColor(preferences, "memmon.free_color"));
        }	
        else
        {
        	PreferenceConverter.setValue(preferences, "memmon.free_color", new RGB(0,100,0));
        }

        if(preferences.contains("memmon.used_color"))
        {
        	MemoryView.setUsedColor(PreferenceConverter.getColor(preferences, "memmon.used_color"));
        }	
        else
        {
        	PreferenceConverter.setValue(preferences, "memmon.used_color", new RGB(51,255,51));
        }

        if(preferences.contains("memmon.line_color"))
        {
        	MemoryView.setLineColor(PreferenceConverter.getColor(preferences, "memmon.line_color"));
        }	
        else
        {
        	PreferenceConverter.setValue(preferences, "memmon.line_color", new RGB(255,255,0));
        }
        
        if(preferences.contains("memmon.warn_color"))
        {
        	MemoryView.setWarnColor(PreferenceConverter.getColor(preferences, "memmon.warn_color"));
        }	
        else
        {
        	PreferenceConverter.setValue(preferences, "memmon.warn_color", new RGB(255,0,0));
        }
        
        if(preferences.contains("memmon.gc_color"))
        {
        	MemoryView.setGcColor(PreferenceConverter.getColor(preferences, "memmon.gc_color"));
        }	
        else
        {
        	PreferenceConverter.setValue(preferences, "memmon.gc_color", new RGB(255,153,0));
        }
        
        if(preferences.contains("memmon.freeze_color"))
        {
        	MemoryView.setFreezeColor(PreferenceConverter.getColor(preferences, "memmon.freeze_color"));
        }	
        else
        {
        	PreferenceConverter.setValue(preferences, "memmon.freeze_color", new RGB(255,255,255));
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performApply()
     */
    protected void performApply()
    {
    	// The base PreferencePage.performApply calls performOk, so Apply saves exactly what OK
    	// saves.
    	super.performApply();
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    public boolean performOk()
    {
    	// This is the plugin store, the same one the page was given in the constructor.
    	IPreferenceStore store = MemmonitorPlugin.getDefault().getPreferenceStore();
    	
 	    
	    // This must come before warnBool and agcBool are read back below, so that the store holds
	    // the checkbox states the user sees.
	    warnBooleanEditor.store();
	    gcBooleanEditor.store();
    	
    	// refresh time (change will be committed directly to UI); text that is not a whole number
    	// leaves the stored value and the view's as they are, and the other settings are still saved
    	try
    	{
    	    // The text is parsed twice, and both parses see the same text. For example, "abc"
    	    // fails at the first parse, so neither the store nor the view is touched.
    	    store.setValue("memmon.refresh_rate", Long.parseLong(refreshInput.getText()));	
    	    // commit change directly to view
    	    MemoryView.setRefreshTime(Long.parseLong(refreshInput.getText()));
    	} catch (NumberFormatException e)
    	{
    	}
	    
    	// auto GC interval, kept in the same way
    	try
    	{
    	    // The GC delay is handled the same way as the refresh rate above.
    	    store.setValue("memmon.gc_interval", Long.parseLong(gcIntervalInput.getText()));	
    	    // commit change directly to view
    	    MemoryView.setGcIntervalTime(Long.parseLong(gcIntervalInput.getText()));
    	} catch (NumberFormatException e)
    	{
    	}
        
        // The checkbox key is copied into "memmon.use_warn", which initializePreferences and the
        // view use. Checked gives true in both the store and the view, and unchecked gives false
        // in both.
        warnBool=store.getBoolean("memmon.warn_bool");
        
        if(warnBool == true)
        {
        	store.setValue("memmon.use_warn", true);
        	MemoryView.setUseWarn(true);
        }
        else
        {
        	store.setValue("memmon.use_warn", false);
        	MemoryView.setUseWarn(false);
        }
        
        // The same copy is made from the AutoGC checkbox key into "memmon.use_agc".
        agcBool=store.getBoolean("memmon.agc_bool");
        
        if(agcBool == true)
        {
        	store.setValue("memmon.use_agc", true);
        	MemoryView.setUseAutoGC(true);
        }
        else
        {
        	store.setValue("memmon.use_agc", false);
        	MemoryView.setUseAutoGC(false);
        }
        
        // The store and the view receive the static fields, which hold the sizes shown when the
        // page opened or the text the size listeners took at the last numeric edit.
        store.setValue("memmon.warn_size", warnSize);
        store.setValue("memmon.agc_size", autoGCSize);
        
        //commit changes
        MemoryView.setWarnSize(warnSize);
        // The view receives the same strings as the store, so both hold identical size text.
        MemoryView.setAutoGCSize(autoGCSize);
        
        // Every color is taken from its editor at OK time, including colors already written by the
        // button listeners. Each key that changes notifies the property listener, which updates
        // the view.
        PreferenceConverter.setValue(store, "memmon.back_color", backgroundColorEditor.getColorValue());
        PreferenceConverter.setValue(store, "memmon.graph_color", graphColorEditor.getColorValue());
        PreferenceConverter.setValue(store, "memmon.free_color", freeColorEditor.getColorValue());
        PreferenceConverter.setValue(store, "memmon.used_color", usedColorEditor.getColorValue());
        PreferenceConverter.setValue(store, "memmon.line_color", lineColorEditor.getColorValue());
        PreferenceConverter.setValue(store, "memmon.warn_color", warnColorEditor.getColorValue());
        PreferenceConverter.setValue(store, "memmon.gc_color", agcColorEditor.getColorValue());
        PreferenceConverter.setValue(store, "memmon.freeze_color", freezeColorEditor.getColorValue());
    	
        // The base PreferencePage returns true, which lets the dialog close.
        return super.performOk();
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    protected void performDefaults()
    {
    	// This registers the defaults, resets the checkboxes and pushes default values into
    	// MemoryView. The inputs below are then refilled from the view, so they show those
    	// defaults.
    	initializeDefaultPreferences(MemmonitorPlugin.getDefault().getPreferenceStore());
    	
    	//refresh rate and GC interval inputs
        refreshInput.setText(String.valueOf(MemoryView.getRefreshTime()));
        // The refresh and GC delay texts are filled without firing their listeners, because those
        // listeners react only to selection.
        gcIntervalInput.setText(String.valueOf(MemoryView.getGcIntervalTime()));
        // size inputs, which move their sliders along
        warnInput.setText(MemoryView.getWarnSize());
        // Setting the text fires TextModifyListener. That listener moves the slider and copies
        // both size texts into warnSize, autoGCSize and the view.
        agcInput.setText(MemoryView.getAutoGCSize());
        
        //Colors  section
        performColorDefaults();
        
    	// The base class's default handling runs last, after the page's own fields are reset.
    	super.performDefaults();
    }
    
    /*
     * (non-Javadoc)
     * sets ColorEditors to the colors currently used by the view
     */
    public void performColorDefaults()
    {
        // Each editor takes the color that MemoryView currently holds. When called from
        // performDefaults, these are the defaults that initializeDefaultPreferences has just set.
        backgroundColorEditor.setColorValue(MemoryView.getBackgroundColor());
        usedColorEditor.setColorValue(MemoryView.getUsedColor());
        freeColorEditor.setColorValue(MemoryView.getFreeColor());
        graphColorEditor.setColorValue(MemoryView.getGridColor());
        lineColorEditor.setColorValue(MemoryView.getLineColor());
        freezeColorEditor.setColorValue(MemoryView.getFreezeColor());
        warnColorEditor.setColorValue(MemoryView.getWarnColor());
        agcColorEditor.setColorValue(MemoryView.getGcColor());
    }
    
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.preference.IPreferencePage#dispose()
	 */
	public void dispose()
	{
	    // The listener is null if createContents never ran, and in that case there is nothing to
	    // unregister.
	    if (listener != null)
	    {
	    	// Without this removal, the store would keep calling MemoryView.forceUpdate through
	    	// this page after it is gone.
	    	MemmonitorPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(listener);
	    }
	    super.dispose();
	}
    
    /**
     * Convert RGB to Color using the given display
     * @param mdisplay display the color is created on
     * @param rgb RGB to convert
     * @return a new Color
     */
    public static Color rgb2Color(Display mdisplay, RGB rgb)
    {
    	// Color components must each be in 0..255. The caller owns the returned Color.
    	return new Color(mdisplay, rgb.red, rgb.green, rgb.blue);
    }

    /**
     * Convert a Color to a RGB
     * @param color the color to convert
     * @return a new RGB
     */
    public static RGB color2RGB(Color color)
    {
    	// This method returns the color's components as a new RGB.
    	return color.getRGB();
    }
    
	/**
	 * This listener syncs a size text field into its slider and into the shared size state. One
	 * instance serves each size pair, but every event refreshes warnSize and autoGCSize from both
	 * static inputs, whichever field changed.
	 */
	public class TextModifyListener implements ModifyListener
	{
		Slider slider;
		Text textField;
		Label sizeLabel;
		/**
		 * currentSize keeps the last number parsed by this instance, starting at 0.
		 */
		float currentSize = 0;
		
		public TextModifyListener(Slider slider, Text textField, Label sizeLabel)
		{
			this.slider = slider;
			this.textField = textField;
			this.sizeLabel = sizeLabel;
		}
		         
		/**
		 * Modify events come from typing and from any setText call, including the one in
		 * SliderSelectionListener and those in performDefaults.
		 */
		public void modifyText(ModifyEvent modifyevent)
		{
			// Empty or non-numeric text is not taken: the slider, label, size fields and view keep
			// their previous values.
			try
			{
				// Float parsing accepts text such as "128", "64.0" or "1.5".
				currentSize = Float.parseFloat(textField.getText());
			} catch (NumberFormatException e)
			{
				return;
			}
			// The MB value becomes bytes after the cast drops the fraction. For example, "128"
			// gives 128 × 1048576 = 134217728, and "1.5" gives 1 × 1048576 = 1048576.
			slider.setSelection((int)currentSize * 1048576);
			sizeLabel.setText(" MB ");

			// Both static sizes take the raw text of their inputs, so performOk stores exactly
			// what the fields show.
			warnSize = warnInput.getText();
			autoGCSize = agcInput.getText();
			//commit changes directly to view
			MemoryView.setWarnSize(warnInput.getText());
			// This passes the raw text of both inputs to the view at every numeric edit of either
			// field.
			MemoryView.setAutoGCSize(agcInput.getText());
		}
	}
	
	/**
	 * reacts on slider events by changing textfield and label's values
	 *
	 */
	public class SliderSelectionListener implements SelectionListener
	{
		Slider slider;
		Text textField;
		Label sizeLabel;
		
		public SliderSelectionListener(Slider slider, Text textField, Label sizeLabel)
		{
			this.slider = slider;
			this.textField = textField;
			this.sizeLabel = sizeLabel;
		}
		
		/**
		 * Not used by slider
		 */
		public void widgetDefaultSelected(SelectionEvent selectionevent) {}
		
		/**
		 * Slider events come from user drags and steps. Because setting the text fires
		 * TextModifyListener, that listener then sets the slider again to the same whole-MB value.
		 */
		public void widgetSelected(SelectionEvent e)
		{
			// The division is on ints, so whole MB are kept before the value becomes a float. For
			// example, 68157440 / 1048576 gives 65, and 67633152 gives 64.
			float size = slider.getSelection() / 1048576;
			// Concatenating the float gives text such as "65.0", which matches the "64.0" form
			// used by the defaults.
			textField.setText("" + size);
			sizeLabel.setText(" MB ");
			// The texts are read after setText, so they hold the new value, and the modify
			// listener has already copied both of them.
			warnSize = warnInput.getText();
			autoGCSize = agcInput.getText();
			//commit changes to view
			MemoryView.setWarnSize(warnSize);
			MemoryView.setAutoGCSize(autoGCSize);
		}
	}
	
}
