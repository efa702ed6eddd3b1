<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map,java.util.List" %>
<%@ include file="esc.jspf" %>
<%-- forwarded by /stubs?action=liste: liststubs (stub name -> [date, documentation URL, WSDL URL]);
     gen=success / del=success after a generation / deletion --%>
<html><head><title>Stubs</title></head><body>
<h2>Stubs</h2>
<% if ("success".equals(request.getParameter("gen"))) { %><p>Stub generated.</p><% } %>
<% if ("success".equals(request.getParameter("del"))) { %><p>Stub deleted.</p><% } %>
<table border="1">
<tr><th>stub</th><th>date</th><th>documentation</th><th>WSDL</th><th></th></tr>
<% Map<?, ?> wStubs = (Map<?, ?>) request.getAttribute("liststubs");
   if (wStubs != null) for (Map.Entry<?, ?> wStub : wStubs.entrySet()) {
	List<?> wParams = (List<?>) wStub.getValue(); %>
<tr><td><%= esc(wStub.getKey()) %></td><td><%= esc(wParams.get(0)) %></td>
<td><a href="<%= esc(wParams.get(1)) %>">html</a></td><td><a href="<%= esc(wParams.get(2)) %>">wsdl</a></td>
<td><form method="post" action="/stubs"><input type="hidden" name="action" value="delete"/>
<input type="hidden" name="StubId" value="<%= esc(wStub.getKey()) %>"/><input type="submit" value="delete"/></form></td></tr>
<% } %>
</table>
<h3>Generate a stub</h3>
<form method="post" action="/stubs">
<input type="hidden" name="action" value="generate"/>
stub <input name="StubId"/> WSDL URL <input name="Url" size="60"/>
<input type="submit" value="generate"/>
</form>
</body></html>
