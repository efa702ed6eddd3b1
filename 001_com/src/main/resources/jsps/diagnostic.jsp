<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map" %>
<%@ include file="esc.jspf" %>
<%-- forwarded by /diag?action=services: listService (service name -> description);
     by /diag?action=resources: ListMemCache, ListLocalCache and their trees NodeListMemCache,
     NodeListLocalCache (HTML list items calling loadRsrcFrame(id) and unselectRsrc()) --%>
<html><head><title>Diagnostic</title>
<script type="text/javascript">
function loadRsrcFrame(aId) { document.getElementById("rsrc").src = "/diag?action=load&rsrcId=" + encodeURIComponent(aId); }
function unselectRsrc() { document.getElementById("rsrc").src = "/diag?action=load"; }
</script>
</head><body>
<h2>Diagnostic</h2>
<p><a href="/diag?action=services">services</a> <a href="/diag?action=resources">resources</a></p>
<% Map<?, ?> wServices = (Map<?, ?>) request.getAttribute("listService");
   if (wServices != null) { %>
<h3>Services</h3>
<table border="1">
<% for (Map.Entry<?, ?> wService : wServices.entrySet()) { %>
<tr><td><%= esc(wService.getKey()) %></td><td><%= esc(wService.getValue()) %></td></tr>
<% } %>
</table>
<% } %>
<% if (request.getAttribute("NodeListMemCache") != null || request.getAttribute("NodeListLocalCache") != null) { %>
<h3>Resources</h3>
<p>memory: <%= ((Map<?, ?>) request.getAttribute("ListMemCache")).size() %>,
local: <%= ((Map<?, ?>) request.getAttribute("ListLocalCache")).size() %></p>
<table><tr><td valign="top">
<ul><%= request.getAttribute("NodeListMemCache") %><%= request.getAttribute("NodeListLocalCache") %></ul>
</td><td valign="top"><iframe id="rsrc" name="rsrc" width="600" height="400" src="/diag?action=load"></iframe></td></tr></table>
<% } %>
</body></html>
