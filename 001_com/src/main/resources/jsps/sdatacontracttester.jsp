<%@ page contentType="text/html; charset=UTF-8" import="java.util.Map,java.util.List" %>
<%@ include file="esc.jspf" %>
<%-- forwarded by /sdataadmin?jsp=contractTest: the request form and answer (sdatarequest.jspf),
     SetTestList (set of tests -> .test files of the specific test folder) --%>
<html><head><title>SData contract tester</title></head><body>
<h2>SData contract tester</h2>
<p><a href="/sdataadmin?jsp=contract">contracts</a> <a href="/sdataadmin?jsp=synchroTest">synchronization tester</a></p>
<%@ include file="sdatarequest.jspf" %>
<h3>Tests</h3>
<ul>
<% Map<?, ?> wTests = (Map<?, ?>) request.getAttribute("SetTestList");
   if (wTests != null) for (Map.Entry<?, ?> wSet : wTests.entrySet()) { %>
<li><%= esc(wSet.getKey()) %>: <%= esc(wSet.getValue()) %></li>
<% } %>
</ul>
</body></html>
