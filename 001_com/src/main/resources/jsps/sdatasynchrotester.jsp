<%@ page contentType="text/html; charset=UTF-8" %>
<%@ include file="esc.jspf" %>
<%-- forwarded by /sdataadmin?jsp=synchroTest: the request form and answer (sdatarequest.jspf), for
     the synchronization queries of a contract ($syncDigest, $syncSource, $syncTarget) --%>
<html><head><title>SData synchronization tester</title></head><body>
<h2>SData synchronization tester</h2>
<p><a href="/sdataadmin?jsp=contract">contracts</a> <a href="/sdataadmin?jsp=contractTest">contract tester</a></p>
<%@ include file="sdatarequest.jspf" %>
</body></html>
