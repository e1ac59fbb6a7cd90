package com.beltaro.stmemmon;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Labels of the preference page, read from StmemmonPluginResources.properties; a missing key comes
 * back as the key itself.
 */
public class Resources
{
	/**
	 * The bundle is loaded once, when the class is first used.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.beltaro.stmemmon.StmemmonPluginResources");

	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key shows on the page as the key itself instead of throwing.
			return key;
		}
	}
}
