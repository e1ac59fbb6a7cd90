/*
 * Names the preference store keys shared by the memory monitor and its settings. Each of the eight
 * color keys ends in "Color", which MemoryView's property listener tests to skip color updates
 * while no control exists.
 */
package com.beltaro.stmemmon;

public interface PreferenceConstants {
	public static final String PREF_SHOW_STATUS = "showStatus";
	public static final String PREF_WARP_TO_RIGHT = "warpToRight";
	public static final String PREF_BACKGROUND_COLOR = "backgrMemColor";
	public static final String PREF_WARN_MEM_COLOR = "warnMemColor";
	public static final String PREF_GC_MEM_COLOR = "gcMemColor";
	public static final String PREF_USED_MEM_COLOR = "usedMemColor";
	public static final String PREF_FREE_MEM_COLOR = "freeMemColor";
	public static final String PREF_USED_TEXT_COLOR = "usedTextColor";
	public static final String PREF_FREE_TEXT_COLOR = "freeTextColor";
	public static final String PREF_MAX_TEXT_COLOR = "maxTextColor";
	/**
	 * Sizes are whole megabytes; the refresh interval is in seconds and the GC interval in
	 * minutes, as MemoryView's setters read them.
	 */
	public static final String PREF_WARN_MEM_SIZE = "warnMemSize";
	public static final String PREF_GC_MEM_SIZE = "gcMemSize";
	public static final String PREF_GC_INTERVAL = "gcInterval";
	public static final String PREF_REFRESH_INTERVAL = "refreshInterval";
	public static final String PREF_USE_GC_MEM = "useGcMemIndicator";
	public static final String PREF_USE_WARN_MEM = "useWarnMemIndicator";
}
