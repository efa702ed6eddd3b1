/*
 * Supplies quick fixes for markers. It returns the empty resolution set for every marker, so no
 * fix is ever offered.
 */
package com.zenvonor.x3.xdt.dltk.internal.ui.text;

import org.eclipse.core.resources.IMarker;
import org.eclipse.dltk.ui.text.ScriptMarkerResoltionUtils;
import org.eclipse.ui.IMarkerResolution;
import org.eclipse.ui.IMarkerResolutionGenerator;

public class X3RequireMarkerResolutionGenerator implements IMarkerResolutionGenerator {
	public IMarkerResolution[] getResolutions(IMarker marker) {
		return ScriptMarkerResoltionUtils.NO_RESOLUTIONS;
	}
}
