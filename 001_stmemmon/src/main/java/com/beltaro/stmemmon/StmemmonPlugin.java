package com.beltaro.stmemmon;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * STMemMon is an Eclipse plugin that provides realtime memory status on the Eclipse Rich Client Platform.
 */
public class StmemmonPlugin	extends AbstractUIPlugin implements IStartup
{
	//The shared instance.
	private static StmemmonPlugin plugin;

	final private static int DEFAULT_REFRESH_INTERVAL = 1;
	final private static int DEFAULT_WARN_MEM_SIZE = 128;
	final private static int DEFAULT_GC_MEM_SIZE = 128;
	final private static int DEFAULT_GC_INTERVAL = 5;
	final private static RGB DEFAULT_BACKGROUND_COLOR = new RGB(0, 0, 0);
	final private static RGB DEFAULT_FREE_MEM_COLOR = new RGB(0, 100, 0);
	final private static RGB DEFAULT_WARN_MEM_COLOR = new RGB(255, 0, 0);
	final private static RGB DEFAULT_GC_MEM_COLOR = new RGB(255, 127, 0);
	final private static RGB DEFAULT_USED_MEM_COLOR = new RGB(51, 255, 51);
	final private static RGB DEFAULT_USED_TEXT_COLOR = new RGB(51, 255, 51);
	final private static RGB DEFAULT_FREE_TEXT_COLOR = new RGB(51, 255, 51);
	final private static RGB DEFAULT_MAX_TEXT_COLOR = new RGB(51, 255, 51);

	public static final  String PLUGIN_ID = "com.beltaro.stmemmon";
	
	public static final String MEMMON_ICON = "icons/stmemmon.gif"; 
	
	private static ImageDescriptor imageDescr;
	/**
	 * The constructor.
	 */
	public StmemmonPlugin()
	{
		// The framework creates one instance; getDefault returns null before this constructor has
		// run.
		plugin = this;
	}

	/**
	 * Gets Plugin instance
	 * 
	 * @return Plugin instance
	 */
	public static StmemmonPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * If the initialization for this object requires the user interface to be running, ensure that
	 * that initialization is deferred until the user interface starts.
	 * 
	 * @see org.eclipse.ui.IStartup#earlyStartup()
	 */
	public void earlyStartup() {
		
		// earlyStartup may run off the UI thread, so workbench and status line access is posted to
		// the display thread; asyncExec returns without waiting.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				startUI();
			}
		});
	}

	/**
	 * Adds the memory view to all open windows and to every window opened later.
	 */
	private void startUI() 
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();

		// Windows already open when startup runs get the view here; the listener below only sees
		// windows opened afterwards.
		for (int i = 0; i < windows.length; i++) 
		{
			addToWindow(windows[i]);
		}

		workbench.addWindowListener(new IWindowListener() {

			public void windowActivated(IWorkbenchWindow window) {	
			}

			public void windowDeactivated(IWorkbenchWindow window) {
			}

			public void windowClosed(IWorkbenchWindow window) {
			}

			// Each newly opened window receives its own MemoryView; nothing is removed on close.
			public void windowOpened(IWorkbenchWindow window) {
				addToWindow(window);
			}
		});

	}
	
	/**
	 * Adds a VM memory status line contribution to the StatusLineManager of the given window
	 * 
	 * @param window the workbench window
	 */
	private void addToWindow(IWorkbenchWindow window) 
	{
		IStatusLineManager manager = getStatusLineManager(window);
		// If getStatusLineManager logged an error it returned null, and this call then throws
		// NullPointerException.
		manager.add(new MemoryView(getPreferenceStore()));
		manager.update(false);
	}
	
	/**
	 * Cached after the first lookup so Class.forName runs only once; two UI-thread calls never
	 * race on it.
	 */
	private static Class workbenchWindowClass;
	
	/**
	 * Reflection is used because WorkbenchWindow.getStatusLineManager is not exposed through
	 * IWorkbenchWindow; the window must be a WorkbenchWindow, otherwise invoke throws
	 * IllegalArgumentException, which is not caught here.
	 */
	IStatusLineManager getStatusLineManager(IWorkbenchWindow window) 
	{
		IStatusLineManager result = null;
		try 
		{

			Class elementClass = workbenchWindowClass;
			
			/*
			 * Reflectively access the org.eclipse.ui.internal.WorkbenchWindow's getStatusLineManager() method.
			 */
			
			if (elementClass == null)
			{
				try
				{
					elementClass = Class.forName("org.eclipse.ui.internal.WorkbenchWindow");
				}
				catch (ClassNotFoundException e)
				{
					// A missing WorkbenchWindow class is rethrown as an Error, not logged, so it
					// propagates out of startUI.
					throw new NoClassDefFoundError(e.getMessage());
				}
				workbenchWindowClass = elementClass;
			}
			
			final Method statusLineMethod = elementClass.getDeclaredMethod("getStatusLineManager");
			// Kept so that a non-public declaration is reachable as well; getDeclaredMethod finds
			// it only when declared on that class itself.
			statusLineMethod.setAccessible(true);
			result = (IStatusLineManager) statusLineMethod.invoke(window);
		} 
		catch (NoSuchMethodException e) 
		{
			getLog().log(
					new Status(
						IStatus.ERROR,
						PLUGIN_ID,
						0,
						"Can't find method WorkbenchWindow.getStatusLineManager()",
						e
					)
			);
		} 
		catch (IllegalAccessException e) 
		{
			getLog().log(
					new Status(
						IStatus.ERROR,
						PLUGIN_ID,
						0,
						"Can't access method WorkbenchWindow.getStatusLineManager()",
						e
					)
			);
		} 
		catch (InvocationTargetException e) 
		{
			getLog().log(
					new Status(
							IStatus.ERROR,
							PLUGIN_ID,
							0,
							"Can't invoke WorkbenchWindow.getStatusLineManager()",
							e
						)
				);
		}
		// Null whenever one of the logged reflection failures occurred.
		return result;
	}
	
	/**
	 * 
	 * Initializes a preference store with default preference values for
	 * this plug-in.
	 */
	protected void initializeDefaultPreferences(PreferenceStore store) {
		
		// Mirrors PreferenceInitializer; keep keys and defaults identical so either initialization
		// path yields the same values.
		store.setDefault(            "showStatus", true );
		store.setDefault(            "warpToRight", true );
		store.setDefault(       "warnMemSize", DEFAULT_WARN_MEM_SIZE );
		store.setDefault(       "gcMemSize", DEFAULT_GC_MEM_SIZE );
		store.setDefault(       "gcInterval", DEFAULT_GC_INTERVAL );
		store.setDefault(       "refreshInterval", DEFAULT_REFRESH_INTERVAL );
		PreferenceConverter.setDefault(store,"backgrMemColor", DEFAULT_BACKGROUND_COLOR);
		PreferenceConverter.setDefault(store,"warnMemColor",       DEFAULT_WARN_MEM_COLOR);
		PreferenceConverter.setDefault(store,"gcMemColor",        DEFAULT_GC_MEM_COLOR);
		PreferenceConverter.setDefault(store,"freeMemColor",     DEFAULT_FREE_MEM_COLOR);
		PreferenceConverter.setDefault(store,"usedMemColor",     DEFAULT_USED_MEM_COLOR);
		PreferenceConverter.setDefault(store,"freeTextColor",     DEFAULT_FREE_TEXT_COLOR);
		PreferenceConverter.setDefault(store,"usedTextColor",     DEFAULT_USED_TEXT_COLOR);
		PreferenceConverter.setDefault(store,"maxTextColor",     DEFAULT_MAX_TEXT_COLOR);
		store.setDefault(            "useGcMemIndicator", false );
		store.setDefault(            "useWarnMemIndicator", false );
	}
	
	public  ImageDescriptor getImageDescriptor(String imageFilePath){
	    URL fullPathString;
	    try {
	      // The install URL must end with a slash, or the relative path replaces the last segment
	      // instead of being appended.
	      fullPathString = getBundle().getEntry("/");
	      URL f = new URL(fullPathString, imageFilePath);
	      return  ImageDescriptor.createFromURL(f);
	    } catch (MalformedURLException e) {
	    }
	    // Returned for a malformed URL so callers always get a non-null descriptor.
	    return ImageDescriptor.getMissingImageDescriptor();
	  }
}
