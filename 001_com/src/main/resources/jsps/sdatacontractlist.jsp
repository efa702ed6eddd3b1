<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map,java.util.List" %>
<%@ include file="esc.jspf" %>
<%-- forwarded by /sdataadmin?jsp=contract: listeContract (contract key -> adapter), listRequest (URLs
     of the adapters, their $schema and $template), listContractLoad (contract key, which
     action=loadcontract&folder=... loads -> its values), loadedContract (the contract of the folder parameter was loaded) --%>
<html><head><title>SData contracts</title></head><body>
<h2>SData contracts</h2>
<p><a href="/sdataadmin?jsp=contract&amp;action=refreshListcontract">refresh the list</a>
<a href="/sdataadmin?jsp=contract&amp;action=resetcontract">reset the contracts</a>
<a href="/sdataadmin?jsp=contractTest">contract tester</a> <a href="/sdataadmin?jsp=synchroTest">synchronization tester</a></p>
<% if (Boolean.TRUE.equals(request.getAttribute("loadedContract"))) { %>
<h3>Loaded</h3><p><%= esc(request.getParameter("folder")) %></p>
<% } %>
<h3>Contracts</h3>
<table border="1">
<% Map<?, ?> wContracts = (Map<?, ?>) request.getAttribute("listeContract");
   if (wContracts != null) for (Map.Entry<?, ?> wContract : wContracts.entrySet()) { %>
<tr><td><%= esc(wContract.getKey()) %></td><td><%= esc(wContract.getValue()) %></td></tr>
<% } %>
</table>
<h3>Requests</h3>
<ul>
<% List<?> wRequests = (List<?>) request.getAttribute("listRequest");
   if (wRequests != null) for (Object wUrl : wRequests) { %>
<li><a href="<%= esc(wUrl) %>"><%= esc(wUrl) %></a></li>
<% } %>
</ul>
<h3>Available contracts</h3>
<table border="1">
<% Map<?, ?> wAvailable = (Map<?, ?>) request.getAttribute("listContractLoad");
   if (wAvailable != null) for (Map.Entry<?, ?> wContract : wAvailable.entrySet()) { %>
<tr><td><a href="/sdataadmin?jsp=contract&amp;action=loadcontract&amp;folder=<%= url(wContract.getKey()) %>"><%= esc(wContract.getKey()) %></a></td>
<td><%= esc(wContract.getValue()) %></td></tr>
<% } %>
</table>
</body></html>
