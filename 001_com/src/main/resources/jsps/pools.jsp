<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.zenvonor.x3.shared.bundles.pool.IPool,com.zenvonor.x3.shared.bundles.services.IServiceCommX3" %>
<%@ include file="esc.jspf" %>
<%-- forwarded by /pools?action=liste: poolList (pool ids), serviceCommX3, poolresult (answer of the last pool action) --%>
<html><head><title>Pools</title></head><body>
<h2>Pools</h2>
<p><a href="/pools?action=tester">pool tester</a></p>
<% if (request.getAttribute("poolresult") != null) { %><h3>Result</h3><pre><%= esc(request.getAttribute("poolresult")) %></pre><% } %>
<table border="1">
<tr><th>pool</th><th>entries</th><th>actions</th></tr>
<%
	IServiceCommX3 wComm = (IServiceCommX3) request.getAttribute("serviceCommX3");
	List<?> wPoolIds = (List<?>) request.getAttribute("poolList");
	if (wPoolIds != null) for (Object wId : wPoolIds) {
		IPool wPool = wComm != null ? wComm.getPool(String.valueOf(wId)) : null;
		String[] wAliases = wPool != null ? wPool.getEntriesAliases() : new String[0];
%>
<tr><td><%= esc(wId) %></td><td><%= wPool != null ? wPool.getNbEntries() : 0 %></td>
<td><a href="/pools?action=pool&amp;exec=refresh&amp;poolid=<%= url(wId) %>">refresh</a></td></tr>
<%		for (String wAlias : wAliases) {
			String wLink = "/pools?action=pool&amp;poolid=" + url(wId) + "&amp;id=" + url(wAlias) + "&amp;exec=";
%>
<tr><td></td><td><%= esc(wAlias) %></td><td>
<a href="<%= wLink %>start">start</a> <a href="<%= wLink %>stop">stop</a>
<a href="<%= wLink %>lock">lock</a> <a href="<%= wLink %>unlock">unlock</a></td></tr>
<%		}
	} %>
</table>
</body></html>
