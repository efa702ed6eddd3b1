<%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %>
<%@ include file="esc.jspf" %>
<%-- forwarded by /pools?action=tester and action=exec: poolList, the fields of the last call
     (poolid, alias, user, pass, spgmid, lang, xmlParam), spgmResult or error --%>
<html><head><title>Pool tester</title></head><body>
<h2>Pool tester</h2>
<p><a href="/pools?action=liste">pools</a></p>
<form method="post" action="/pools">
<input type="hidden" name="action" value="exec"/>
<table>
<tr><td>pool</td><td><select name="poolid">
<% List<?> wPoolIds = (List<?>) request.getAttribute("poolList");
   if (wPoolIds != null) for (Object wId : wPoolIds) { %>
<option<%= wId.equals(request.getAttribute("poolid")) ? " selected" : "" %>><%= esc(wId) %></option>
<% } %>
</select></td></tr>
<tr><td>alias</td><td><input name="alias" value="<%= esc(request.getAttribute("alias")) %>"/></td></tr>
<tr><td>user</td><td><input name="user" value="<%= esc(request.getAttribute("user")) %>"/></td></tr>
<tr><td>password</td><td><input type="password" name="pass" value="<%= esc(request.getAttribute("pass")) %>"/></td></tr>
<tr><td>language</td><td><input name="lang" value="<%= esc(request.getAttribute("lang")) %>"/></td></tr>
<tr><td>program</td><td><input name="spgmid" value="<%= esc(request.getAttribute("spgmid")) %>"/></td></tr>
<tr><td>XML parameters</td><td><textarea name="xmlParam" rows="10" cols="80"><%= esc(request.getAttribute("xmlParam")) %></textarea></td></tr>
</table>
<input type="submit" value="execute"/>
</form>
<% if (request.getAttribute("error") != null) { %><h3>Error</h3><pre><%= esc(request.getAttribute("error")) %></pre><% } %>
<% if (request.getAttribute("spgmResult") != null) { %><h3>Result</h3><pre><%= esc(request.getAttribute("spgmResult")) %></pre><% } %>
</body></html>
