package com.ixvodex.gui;

import java.awt.Color;

/**
 * Colours of the trace levels in the colourised trace views, in the order of the pane's style
 * names: 0 dark red, 1 dark green, 2 dark blue, 3 wine, 4 bright blue, 5 brown, 6 grey, 7 red,
 * 8 green, ... 15 black.
 */
public class CGuiFacilities {

	private static final Color[] TRACE_COLORS = { new Color(0x800000), new Color(0x006400), new Color(0x00008B),
			new Color(0x722F37), new Color(0x0000FF), new Color(0x8B4513), Color.GRAY, Color.RED, new Color(0x00C000),
			new Color(0x808000), new Color(0x008080), new Color(0x800080), new Color(0xFF8C00), new Color(0x4682B4),
			Color.DARK_GRAY, Color.BLACK };

	public static Color getTraceColor(int aLevel) {
		// floorMod keeps any level, negative ones too, inside the array: 17 gives 1 and -1 gives
		// 15.
		return TRACE_COLORS[Math.floorMod(aLevel, TRACE_COLORS.length)];
	}
}
