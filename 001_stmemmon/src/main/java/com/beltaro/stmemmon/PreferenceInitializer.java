/*
 * Registers default preference values in the store of the shared plugin instance returned by
 * StmemmonPlugin.getDefault(). initializeDefaultPreferences sets boolean and integer defaults
 * directly and colour defaults through PreferenceConverter, and the store returns a default only
 * for a key with no explicit value.
 */
package com.beltaro.stmemmon;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {
	
	/**
	 * The constants are read only by initializeDefaultPreferences, and StmemmonPlugin declares the
	 * same values again for its own defaults.
	 */
	private final static int DEFAULT_REFRESH_INTERVAL = 1;

	/**
	 * Both sizes default to the same number, 128.
	 */
	private final static int DEFAULT_WARN_MEM_SIZE   = 128;
	private final static int DEFAULT_GC_MEM_SIZE     = 128;
	private final static int DEFAULT_GC_INTERVAL     = 5;
    
    /**
     * Each colour is an RGB triple with components from 0 to 255, so the background defaults to
     * black; the used-memory colour and all three text colours share one green.
     */
    private static final RGB DEFAULT_BACKGROUND_COLOR = new RGB(0     ,   0, 0);
	private static final RGB DEFAULT_FREE_MEM_COLOR   = new RGB(0     , 100, 0);
	private static final RGB DEFAULT_WARN_MEM_COLOR   = new RGB(255   ,   0, 0);
	private static final RGB DEFAULT_GC_MEM_COLOR     = new RGB(255   , 127, 0);
	private static final RGB DEFAULT_USED_MEM_COLOR   = new RGB( 51 , 255, 51);
	private static final RGB DEFAULT_FREE_TEXT_COLOR  = new RGB( 51 , 255, 51);
	private static final RGB DEFAULT_USED_TEXT_COLOR  = new RGB( 51 , 255, 51);
	private static final RGB DEFAULT_MAX_TEXT_COLOR   = new RGB( 51 , 255, 51);  
   
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() 
	{

		// This depends on StmemmonPlugin's constructor having stored the shared instance, because
		// getDefault returns null before then and this line would throw a NullPointerException.
		IPreferenceStore store = StmemmonPlugin.getDefault().getPreferenceStore();
		
		// Keys are string literals, so they must match exactly the keys that code reading the
		// store uses.
		store.setDefault(            "showStatus", true );
		store.setDefault(            "warpToRight", true );
		store.setDefault(           "refreshInterval", DEFAULT_REFRESH_INTERVAL );
		store.setDefault(            "useWarnMemIndicator", false );
		store.setDefault(            "useGcMemIndicator", false );
		store.setDefault(            "warnMemSize", DEFAULT_WARN_MEM_SIZE );
		store.setDefault(             "gcMemSize", DEFAULT_GC_MEM_SIZE );
        store.setDefault(            "gcInterval", DEFAULT_GC_INTERVAL );
		// PreferenceConverter stores each RGB as a string default under the given key.
		PreferenceConverter.setDefault( store,"backgrMemColor", DEFAULT_BACKGROUND_COLOR );
		PreferenceConverter.setDefault( store,"freeMemColor"  , DEFAULT_FREE_MEM_COLOR   );
		PreferenceConverter.setDefault( store,"warnMemColor",    DEFAULT_WARN_MEM_COLOR   );
		PreferenceConverter.setDefault( store,"gcMemColor",      DEFAULT_GC_MEM_COLOR     );
		PreferenceConverter.setDefault( store,"usedMemColor"  , DEFAULT_USED_MEM_COLOR   );
		PreferenceConverter.setDefault( store,"usedTextColor" , DEFAULT_USED_TEXT_COLOR  );
		PreferenceConverter.setDefault( store,"freeTextColor" , DEFAULT_FREE_TEXT_COLOR  );
		PreferenceConverter.setDefault( store,"maxTextColor"  , DEFAULT_MAX_TEXT_COLOR   );
	}
}
