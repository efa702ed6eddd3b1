package com.zenvonor.x3.xdt.http.server.servlet;

import com.zenvonor.x3.xdt.common.core.XdtEnvironment;
import com.zenvonor.x3.xdt.common.core.connector.X3ProjectConfigHelper;
import com.zenvonor.x3.xdt.common.core.http.X3HttpClient2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Help servlet. Fetches the requested page via HTTP and delivers it to the client.
 * If no site list is given, the page is fetched below the location stored in the 'redir' cookie;
 * otherwise the sites of the list are tried in order.
 * It sets (or updates) the cookie 'redir' from the 'redir' request parameter or from the first listed site that replied.
 * Pages are read only from the sites of isHelpSite.
 */
public class HelpServlet extends HttpServlet {

    private static final long serialVersionUID = -2930320479032545515L;

    public static final String ALIAS = "/help";

    /**
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        final String path = req.getPathInfo();
        String redir = null;
        String msg = "Cannot find help content";
        String urlFromParam = req.getParameter("redir");
        String url = req.getParameter("l"); 		// Example: l='http://127.0.0.1:8081/help,http://127.0.0.1:8080/help'
        if (urlFromParam != null) {
            setRedir(resp, urlFromParam);
        }
        if (redir == null && url == null) {
            Cookie[] cookies = req.getCookies();
            if (cookies != null) {
                for (Cookie c: cookies) {
                    if (c.getName().equalsIgnoreCase("redir")) {
                        redir = c.getValue();
                        break;
                    }
                }
            }
        }
        if (redir != null) {
            msg = "Missing redirection. Cannot get " + path;
            X3HttpClient2 client = new X3HttpClient2();
            String base = URLDecoder.decode(redir, "UTF-8");
            URL u = new URL(new URL(base.endsWith("/") ? base : base + "/"), path.substring(1));
            InputStream in = isHelpSite(u) ? client.getInputStream(u.toString()) : null;
            if (in != null) {
                ServletOutputStream out = resp.getOutputStream();
                byte[] buf = new byte[512000];
                int count = 0;
                while ((count = in.read(buf)) > 0) {
                    out.write(buf, 0, count);
                }
                in.close();
                out.close();
                resp.setStatus(HttpServletResponse.SC_OK);
                resp.flushBuffer();
                return;
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
        } else if (url != null && !url.isEmpty()) {
            String[] urls = url.split(",");
            for (String u: urls) {
                msg = "Cannot get help content from " + u;
                if (u == null || u.isEmpty() || !isHelpSite(new URL(u)))
                    continue;
                X3HttpClient2 client = new X3HttpClient2();
                InputStream in = client.getInputStream(u);
                if (client.getStatusCode() == HttpServletResponse.SC_OK) {
                    setRedir(resp, u.substring(0, u.length() - path.length() + 1)); // Cut the suffix from the URL
                    ServletOutputStream out = resp.getOutputStream();
                    byte[] buf = new byte[512000];
                    int count = 0;
                    while ((count = in.read(buf)) > 0) {
                        out.write(buf, 0, count);
                    }
                    out.close();
                    in.close();
                    resp.setStatus(HttpServletResponse.SC_OK);
                    resp.flushBuffer();
                    return;
                } else {
                    if (in != null) in.close();
                }
            }
        }
        resp.sendError(HttpServletResponse.SC_NOT_FOUND, msg);
    }

    /**
     * The sites the plug-ins read help from: this machine (this server, the workbench help), the
     * online documentation hosts and the help URL set on a project of the workspace.
     */
    static boolean isHelpSite(URL url) {
        String host = url.getHost();
        if (host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1") || host.equalsIgnoreCase(XdtEnvironment.getLocalHostName()) //$NON-NLS-1$ //$NON-NLS-2$
                || host.equalsIgnoreCase(X3ProjectConfigHelper.SAGE_ONLINE_DOC_HOST)
                || host.equalsIgnoreCase(X3ProjectConfigHelper.SAGE_ONLINE_DOC_INTERNAL_HOST)) {
            return true;
        }
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
            String base = project.isOpen() ? X3ProjectConfigHelper.getBaseHelpUrl(project) : ""; //$NON-NLS-1$
            try {
                String authority = base.isEmpty() ? null : new URL(base).getAuthority();
                if (authority != null && authority.equalsIgnoreCase(url.getAuthority())) {
                    return true;
                }
            } catch (MalformedURLException e) {
                // not a site
            }
        }
        return false;
    }

    void setRedir(HttpServletResponse resp, String urlFromParam) throws UnsupportedEncodingException {
        String redir;
        redir = URLEncoder.encode(urlFromParam, "UTF-8");
        Cookie cookie = new Cookie("redir", redir);
        cookie.setPath("/");
        resp.addCookie(cookie);
    }
}
