package de.beltaro.memmonitor;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.swt.widgets.Composite;

/**
 * Colour button of the preference page: JFace's ColorSelector under the name the page uses.
 */
public class ColorEditor extends ColorSelector
    {
    public ColorEditor(Composite parent)
        {
        // The colour button is created inside parent here.
        super(parent);
        }
    }
