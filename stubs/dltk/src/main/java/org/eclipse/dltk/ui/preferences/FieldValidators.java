package org.eclipse.dltk.ui.preferences;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.dltk.ui.dialogs.StatusInfo;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class FieldValidators {
	/** Checks the text of a field. */
	public interface IFieldValidator {
		IStatus validate(String text);
	}

	/** A whole number above zero. */
	public static final IFieldValidator POSITIVE_NUMBER_VALIDATOR = text -> {
		try {
			if (Integer.parseInt(text.trim()) > 0) {
				return StatusInfo.OK_STATUS;
			}
		} catch (NumberFormatException e) {
			// not a number
		}
		return new StatusInfo(IStatus.ERROR, "A positive number is required: " + text);
	};
}
