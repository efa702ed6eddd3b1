<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="esc.jspf" %>
<%-- forwarded by /diag?action=load: rsrc_name, rsrc_fullpath, rsrc_timestamp, rsrcIsDirectory,
     rsrcContentPath (web path of a file); session NodeId, rsrcIsSelected;
     by /diag?action=flush: flushed --%>
<html><head><title>Resource</title></head><body>
<% if (Boolean.TRUE.equals(request.getAttribute("flushed"))) { %>
<p>Resource <%= esc(session.getAttribute("NodeId")) %> flushed.</p>
<% } else if (Boolean.TRUE.equals(session.getAttribute("rsrcIsSelected"))) { %>
<table>
<tr><td>name</td><td><%= esc(request.getAttribute("rsrc_name")) %></td></tr>
<tr><td>path</td><td><%= esc(request.getAttribute("rsrc_fullpath")) %></td></tr>
<tr><td>date</td><td><%= esc(request.getAttribute("rsrc_timestamp")) %></td></tr>
<tr><td>directory</td><td><%= esc(request.getAttribute("rsrcIsDirectory")) %></td></tr>
<% if (request.getAttribute("rsrcContentPath") != null) { %>
<tr><td>content</td><td><a href="<%= esc(request.getAttribute("rsrcContentPath")) %>" target="_blank"><%= esc(request.getAttribute("rsrcContentPath")) %></a></td></tr>
<% } %>
</table>
<form method="post" action="/diag"><input type="hidden" name="action" value="flush"/><input type="submit" value="flush"/></form>
<% } else { %>
<p>No resource selected.</p>
<% } %>
</body></html>
