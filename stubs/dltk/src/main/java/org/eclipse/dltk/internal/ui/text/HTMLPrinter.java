package org.eclipse.dltk.internal.ui.text;

/*
 * Stand-in for the Eclipse DLTK type of this name (DLTK is served by no registry we reach).
 * Written from the calls of the X3 plug-ins; it holds only what they use.
 */
public class HTMLPrinter {
	/** Puts the page head, with the style sheet, at the position. */
	public static void insertPageProlog(StringBuffer buffer, int position, String styleSheet) {
		// Unlike the DLTK printer, no text or background colour is set on the body.
		StringBuilder prolog = new StringBuilder("<html><head>");
		if (styleSheet != null) {
			prolog.append("<style type=\"text/css\">").append(styleSheet).append("</style>");
		}
		prolog.append("</head><body>");
		buffer.insert(position, prolog);
	}

	public static void addPageEpilog(StringBuffer buffer) {
		buffer.append("</body></html>");
	}

	public static void addParagraph(StringBuffer buffer, String paragraph) {
		if (paragraph != null) {
			buffer.append("<p>").append(paragraph);
		}
	}

	/** Adds the text that the reader gives as a paragraph. */
	public static void addParagraph(StringBuffer buffer, java.io.Reader paragraphReader) {
		if (paragraphReader == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		try (java.io.Reader r = paragraphReader) {
			int c;
			while ((c = r.read()) != -1) {
				text.append((char) c);
			}
		} catch (java.io.IOException e) {
			return;
		}
		addParagraph(buffer, text.toString());
	}

	public static void startBulletList(StringBuffer buffer) {
		buffer.append("<ul>");
	}

	public static void endBulletList(StringBuffer buffer) {
		buffer.append("</ul>");
	}

	public static void addBullet(StringBuffer buffer, String bullet) {
		if (bullet != null) {
			buffer.append("<li>").append(bullet).append("</li>");
		}
	}
}
