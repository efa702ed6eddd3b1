package com.ixvodex.util.rtf;

import java.io.IOException;
import java.io.Writer;

import javax.swing.text.StyledDocument;
import javax.swing.text.html.MinimalHTMLWriter;

/**
 * Writes a styled document (read from RTF) as HTML, with an optional line height for the
 * paragraphs; toHtml returns the HTML (or only the content of its body).
 */
public class CRtf2HtmlWriter extends MinimalHTMLWriter
{
  private static final String TAG_BODY = "<body>";
  private static final String TAG_BODY_END = "</body>";

  private final Writer pOut;
  private int pLineBreak = 0;

  public CRtf2HtmlWriter(Writer aWriter, StyledDocument aDoc)
  {
    super(aWriter, aDoc);
    // Kept so toHtml can read the result through toString; aWriter must be a writer whose toString
    // gives what was written, such as a StringWriter.
    pOut = aWriter;
  }

  /** The height (in points) of a line; 0 keeps the default. */
  public void setLineBreak(int aHeight)
  {
    pLineBreak = aHeight;
  }

  @Override
  protected void writeStartParagraph(javax.swing.text.Element aElem) throws IOException
  {
    // 0 or less keeps the paragraph start of MinimalHTMLWriter.
    if (pLineBreak <= 0)
    {
      super.writeStartParagraph(aElem);
      return;
    }
    indent();
    // Zero margins let the line height alone set the space between lines.
    write("<p style=\"margin-top: 0; margin-bottom: 0; line-height: " + pLineBreak + "pt\">");
    writeLineSeparator();
    incrIndent();
  }

  /** Writes the document and returns the HTML; with aContentOnly only what is inside the body. */
  public String toHtml(boolean aContentOnly) throws Exception
  {
    // Each call writes the whole document again into the same writer.
    write();
    pOut.flush();
    String wHtml = pOut.toString();
    if (aContentOnly)
    {
      int wStart = wHtml.indexOf(TAG_BODY);
      int wEnd = wHtml.lastIndexOf(TAG_BODY_END);
      // Only the exact "<body>" tag is found. Without both tags in that order, the whole HTML is
      // returned, trimmed.
      if (wStart > -1 && wEnd > wStart)
      {
        wHtml = wHtml.substring(wStart + TAG_BODY.length(), wEnd);
      }
      wHtml = wHtml.trim();
    }
    return wHtml;
  }
}
