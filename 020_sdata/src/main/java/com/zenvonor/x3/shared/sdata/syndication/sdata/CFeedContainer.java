/*
 * Builds the paging and navigation data for an SData Atom feed. Subclasses produce the feed for a
 * request. The static fillFeedAtomElements then reads the feed's start index, page size and total,
 * and sets its id, title and links. Each paging URL comes from getPagingLink, which copies the
 * query parameters from the request's provider context and URL-encodes each value through append.
 * The feed's paging numbers must be set before the fill is called, and a total of -1 means the
 * count is unknown.
 */
package com.zenvonor.x3.shared.sdata.syndication.sdata;

import com.zenvonor.x3.shared.sdata.interfaces.request.IProviderContext;
import com.zenvonor.x3.shared.sdata.interfaces.request.IRequest;
import com.zenvonor.x3.shared.sdata.syndication.defs.CDefs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public abstract class CFeedContainer {
	/**
	 * Separates each query parameter after the leading startIndex in the paging URLs.
	 */
	private static String DELIMITERREQUESTPARAM = "&";

	/**
	 * Each subclass implements this to build the feed for one request, and it may throw any
	 * exception.
	 */
	public abstract CSDataFeed generateFeed(IRequest aRequest) throws Exception;

	/**
	 * Remplit l'id, le titre et les liens (self, schema, template, post et pagination) du flux.
	 * 
	 * @param aRequest
	 * @param alocation
	 * @param aFeed
	 */
	public static void fillFeedAtomElements(IRequest aRequest, String alocation, CSDataFeed aFeed) {
		int itemsPerPage = aFeed.getItemsPerPage();
		int startIndex = aFeed.getStartIndex();
		int totalResults = aFeed.getTotalResults();
		IProviderContext wContext = aRequest.getProviderContext();
		// The id is the paging URL of the current page, and the SELF link below reuses it, so the
		// id must be set first.
		aFeed.setId(getPagingLink(alocation, startIndex, itemsPerPage, wContext, aFeed));
		aFeed.setTitle(aRequest.getResourceKind());
		// Links are stored by rel name, so calling this method again replaces each link rather
		// than adding a duplicate.
		aFeed.getListLinks().put(
				CDefs.ESDataLinkRelDef.SELF.toString(),
				new CSDataLink(CDefs.ESDataLinkRelDef.SELF.toString(), "application/atom+xml;type=feed",
						CDefs.ESDataLinkRelDef.SELF.getTitle(), aFeed.getId()));
		aFeed.getListLinks().put(
				CDefs.ESDataLinkRelDef.SCHEMA.toString(),
				new CSDataLink(CDefs.ESDataLinkRelDef.SCHEMA.toString(), "text/xml",
						CDefs.ESDataLinkRelDef.SCHEMA.getTitle(), alocation + "/$schema"));
		aFeed.getListLinks().put(
				CDefs.ESDataLinkRelDef.TEMPLATE.toString(),
				new CSDataLink(CDefs.ESDataLinkRelDef.TEMPLATE.toString(), "application/atom+xml;type=entry",
						CDefs.ESDataLinkRelDef.TEMPLATE.getTitle(), alocation + "/$template"));
		aFeed.getListLinks().put(
				CDefs.ESDataLinkRelDef.POST.toString(),
				new CSDataLink(CDefs.ESDataLinkRelDef.POST.toString(), "application/atom+xml;type=entry",
						CDefs.ESDataLinkRelDef.POST.getTitle(), alocation));

		// When the page size is zero or negative, no FIRST, LAST, PREVIOUS or NEXT link is added,
		// though the id and the four links above still are.
		if (itemsPerPage > 0) {
			// index de début de la dernière page
			int last = 1 + (((aFeed.getTotalResults() + itemsPerPage - 1) / itemsPerPage) - 1) * itemsPerPage;

			aFeed.getListLinks().put(
					CDefs.ESDataLinkRelDef.FIRST.toString(),
					new CSDataLink(CDefs.ESDataLinkRelDef.FIRST.toString(), "application/atom+xml;type=feed",
							CDefs.ESDataLinkRelDef.FIRST.getTitle(), getPagingLink(alocation, 1, itemsPerPage,
									wContext, aFeed)));
			// Example: with 45 results and 20 per page, the page count is (45+19)/20=3, so
			// last=1+2*20=41. With a total of 0 the formula gives 1-20=-19, and Math.max raises it
			// to 1.
			if (totalResults != -1) { // <=> -1 = pas d'info sur le nombre
										// d'enregistrement
				aFeed.getListLinks().put(
						CDefs.ESDataLinkRelDef.LAST.toString(),
						new CSDataLink(CDefs.ESDataLinkRelDef.LAST.toString(), "application/atom+xml;type=feed",
								CDefs.ESDataLinkRelDef.LAST.getTitle(), getPagingLink(alocation,
										Math.max(1, last), itemsPerPage, wContext, aFeed)));
			}

			// PREVIOUS appears only after the first page, and its start is clamped to 1; for
			// example, startIndex 11 with 20 per page gives max(1,-9)=1.
			if (startIndex > 1) {
				aFeed.getListLinks().put(
						CDefs.ESDataLinkRelDef.PREVIOUS.toString(),
						new CSDataLink(CDefs.ESDataLinkRelDef.PREVIOUS.toString(), "application/atom+xml;type=feed",
								CDefs.ESDataLinkRelDef.PREVIOUS.getTitle(), getPagingLink(alocation,
										Math.max(1, startIndex - itemsPerPage), itemsPerPage, wContext, aFeed)));
			}
			// When the total is unknown (-1), a NEXT link is always emitted. Otherwise it is
			// emitted only while the next start does not exceed the total; for example, 21+20=41<=45
			// adds it.
			if ((startIndex + itemsPerPage) <= totalResults || totalResults == -1) {
				aFeed.getListLinks().put(
						CDefs.ESDataLinkRelDef.NEXT.toString(),
						new CSDataLink(CDefs.ESDataLinkRelDef.NEXT.toString(), "application/atom+xml;type=feed",
								CDefs.ESDataLinkRelDef.NEXT.getTitle(), getPagingLink(alocation,
										startIndex + itemsPerPage, itemsPerPage, wContext, aFeed)));
			}
		}
	}

	/**
	 * Construit l'URL de pagination avec les paramètres de la requête.
	 * 
	 * @param location
	 * @param startIndex
	 * @param count
	 * @param wContext
	 * @param aFeed
	 * @return
	 */
	private static String getPagingLink(String location, int startIndex, int count, IProviderContext wContext,
			CSDataFeed aFeed) {
		// The URL always starts with startIndex. Request parameters follow in a fixed order, each
		// value URL-encoded.
		StringBuffer sb = new StringBuffer(location);
		sb.append("?startIndex=" + startIndex);
		// When getPagingLink builds the feed id with a page size of zero or less, the count
		// parameter is left out.
		if (count > 0) {
			sb.append(DELIMITERREQUESTPARAM + "count=" + count);
		}

		// The where filter is dropped if the feed's wantLink refuses it or if the filter contains
		// the "$erpkey$" marker.
		if (wContext.getWhere() != null && wContext.getWhere().length() != 0 && aFeed.wantLink("where")
				&& !wContext.getWhere().contains("$erpkey$")) {
			append(sb, DELIMITERREQUESTPARAM + "where=", wContext.getWhere());
		}
		if (wContext.getOrderBy() != null && wContext.getOrderBy().length() != 0) {
			append(sb, DELIMITERREQUESTPARAM + "orderBy=", wContext.getOrderBy());
		}
		if (wContext.getSearch() != null && wContext.getSearch().length() != 0) {
			append(sb, DELIMITERREQUESTPARAM + "search=", wContext.getSearch());
		}
		if (wContext.getInclude() != null && wContext.getInclude().length() != 0 && aFeed.wantLink("include")) {
			append(sb, DELIMITERREQUESTPARAM + "include=", wContext.getInclude());
		}
		// includeSchema is written only when it is true, and then as "true".
		if (wContext.getIncludeSchema() == true) {
			append(sb, DELIMITERREQUESTPARAM + "includeSchema=", wContext.getIncludeSchema());
		}
		// A precedence of -1 means none was given, so the parameter is omitted.
		if (wContext.getPrecedence() != -1) {
			append(sb, DELIMITERREQUESTPARAM + "precedence=", wContext.getPrecedence());
		}
		if (wContext.getFormat() != null && wContext.getFormat().length() != 0) {
			append(sb, DELIMITERREQUESTPARAM + "format=", wContext.getFormat());
		}
		if (wContext.getLanguage() != null && wContext.getLanguage().length() != 0) {
			append(sb, DELIMITERREQUESTPARAM + "language=", wContext.getLanguage());
		}
		if (wContext.getVersion() != null && wContext.getVersion().length() != 0) {
			append(sb, DELIMITERREQUESTPARAM + "version=", wContext.getVersion());
		}
		return sb.toString();
	}

	/**
	 * Adds nothing, not even the name, for a null value. Otherwise it appends the name unchanged
	 * and the value's toString URL-encoded as UTF-8, where a space becomes '+'.
	 */
	private static void append(StringBuffer aStr, String name, Object aValue) {
		if (aValue != null) {
			aStr.append(name + URLEncoder.encode(aValue.toString(), StandardCharsets.UTF_8));
		}
	}
}
