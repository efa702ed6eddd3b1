<%@ page contentType="text/plain; charset=UTF-8" import="java.io.ByteArrayOutputStream, java.io.InputStream" %><%--
 posted to by the console's httppost (no URL or 0): answers the content type, the encoding (the
 Content-Encoding header, else the content type's charset) and the text posted --%><%
	String wEncoding = request.getHeader("Content-Encoding");
	if (wEncoding == null) wEncoding = request.getCharacterEncoding();
	if (wEncoding == null) wEncoding = "ISO-8859-1";
	ByteArrayOutputStream wData = new ByteArrayOutputStream();
	InputStream wIn = request.getInputStream();
	byte[] wBuffer = new byte[4096];
	for (int wLen; (wLen = wIn.read(wBuffer)) > 0;) wData.write(wBuffer, 0, wLen);
%>ContentType=[<%= request.getContentType() %>]
Encoding=[<%= wEncoding %>]
Text=[<%= wData.toString(wEncoding) %>]
