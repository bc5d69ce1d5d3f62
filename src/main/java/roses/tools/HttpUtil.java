/*
 * Fetches HTTP resources into byte arrays, and checks and rewrites http/https URL strings into one
 * canonical form. The doGet and doPost overloads turn a string into a URL and then call connect,
 * which opens an HttpURLConnection and buffers the whole response body in memory. The regex
 * constants build, piece by piece, the single compiled URL_PATTERN. normalizeUrl reads that
 * pattern's capture groups by number to rebuild the address: lowercase scheme and host, a port
 * only when it is not the scheme's default, a path with repeated slashes collapsed, the query, and
 * optionally the fragment.
 */
package roses.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtil {

    /**
     * The constant name is passed as the request method string through toString in connect.
     */
    public static enum Method {
        GET, POST, DELETE, HEAD, OPTIONS, PUT, TRACE;
    }

    public static final String DIGIT = "\\p{Digit}";
    public static final String XDIGIT = "\\p{XDigit}";
    public static final String ALPHA = "\\p{Alpha}";
    public static final String ALNUM = "\\p{Alnum}";
    public static final String SAFE = "[$_\\.\\+-]";
    public static final String EXTRA = "[!\\*'\\(\\),~]";
    public static final String DIGITS = "(" + DIGIT + "{1,3})";
    public static final String ESCAPE = "(%(" + XDIGIT + "){2})";
    public static final String UNRESERVED = "(" + ALPHA + "|" + DIGIT + "|" + SAFE + "|" + EXTRA + ")";
    public static final String UCHAR = "(" + UNRESERVED + "|" + ESCAPE + ")";
    public static final String HSEGMENT = "(" + UCHAR + "|[;:@&=])*";
    public static final String AL_NUM = "(" + ALNUM + "|[_-])";
    public static final String AL_NUMS = "(" + AL_NUM + "*" + ALNUM + ")?";
    public static final String TOPLABEL = "(" + ALPHA + AL_NUMS + ")";
    public static final String DOMAINLABEL = "(" + ALNUM + AL_NUMS + ")";
    public static final String DOMAINLABELS = "(" + DOMAINLABEL + "\\.)*";
    public static final String HOSTNAME = "(" + DOMAINLABELS + TOPLABEL + ")";
    /**
     * Four dot-separated groups of one to three digits each, such as 10.0.0.1.
     */
    public static final String HOSTNUMBER = "((" + DIGITS + "\\.){3}" + DIGITS + ")";
    public static final String HOST = "(" + HOSTNAME + "|" + HOSTNUMBER + ")";
    public static final String PORT = "(:\\p{Digit}+)?";
    public static final String HOSTPORT = "(" + HOST + PORT + ")";
    public static final String HPATH = "(" + HSEGMENT + "(/" + HSEGMENT + ")*)";
    /**
     * The capture groups read by normalizeUrl are group 1 for the scheme and group 3 for the host
     * without its port. Group 16 is the port with its colon, group 18 is the path after its first
     * slash, group 20 is the query without '?', and group 22 is the fragment without '#'.
     */
    public static final String URL = "(\\w+)://" + HOSTPORT + "((?:/([^?#]*))?([?]([^#]*))?)?(#(.*))?";
    public static final Pattern URL_PATTERN = Pattern.compile(URL);

    /**
     * @see #doGet(URL)
     */
    public static byte[] doGet(String url) throws IOException {
        // new URL throws MalformedURLException, a subclass of IOException, for a string it cannot
        // parse.
        return doGet(new URL(url));
    }

    /**
     * @see #connect(URL, Method)
     */
    public static byte[] doGet(URL url) throws IOException {
        return connect(url, Method.GET);
    }

    /**
     * @see #doPost(URL)
     */
    public static byte[] doPost(String url) throws IOException {
        return doPost(new URL(url));
    }

    /**
     * @see #connect(URL, Method)
     */
    public static byte[] doPost(URL url) throws IOException {
        return connect(url, Method.POST);
    }

    /**
     * Connect to a resource.
     * 
     * @param url url of the resource to connect to
     * @param method HTTP-method to use for connection. Default value is
     *            <code>Method.GET</code>
     * 
     * @return byte[] content of the response from the connection
     */
    public static byte[] connect(URL url, Method method) throws IOException {
        // A null method falls back to GET.
        method = (method == null) ? Method.GET : method;
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method.toString());
        // Nothing is written as a request body, so doPost sends a POST with no body.
        conn.setDoOutput(false);
        conn.setDoInput(true);

        InputStream response = null;
        ByteArrayOutputStream output = null;
        int readBytes = 0;
        byte[] chunk = null;

        try {
            // getInputStream sends the request; HttpURLConnection throws IOException here for
            // error status codes.
            response = conn.getInputStream();

            output = new ByteArrayOutputStream();
            chunk = new byte[2048];

            while ((readBytes = response.read(chunk)) != -1) {
                // Only the readBytes actually read are copied, so a short final chunk adds no
                // stale bytes.
                output.write(chunk, 0, readBytes);
            }
        }
        catch (IOException e) {
            throw e;
        }
        finally {
            /* close streams */
            if (response != null) {
                response.close();
            }

            if (output != null) {
                output.close();
            }
        }

        // output cannot be null here, because any failure before its creation leaves through the
        // rethrow. Closing a ByteArrayOutputStream does not discard its bytes, so toByteArray
        // still works.
        return output.toByteArray();
    }

    public static String normalizeUrl(String url) throws MalformedURLException {
        return normalizeUrl(url, false);
    }

    public static String normalizeUrl(String url, boolean includeAnchor) throws MalformedURLException {

        // Only the uppercase escapes are decoded, before trimming and matching, so "%3a" stays as
        // it is.
        url = url.replaceAll("%3A", ":").replaceAll("%20", " ");

        StringBuffer normalized_url = new StringBuffer(1024);

        Matcher matcher = URL_PATTERN.matcher(url.trim());

        if (!matcher.matches()) {
            throw new MalformedURLException("The url is not a valid http or https address");
        }

        // The scheme is lowercased before the check, so "HTTP" is accepted.
        String protocol = matcher.group(1).toLowerCase();

        if (!protocol.equals("http") && !protocol.equals("https")) {
            throw new MalformedURLException("The url protocol must be http or https");
        }

        normalized_url.append(protocol);
        normalized_url.append("://");
        normalized_url.append(matcher.group(3).toLowerCase());

        /*
         * merge port into url if it is not protocol default port.
         */
        String port = matcher.group(16);

        // For example, ":80" with http or ":443" with https is dropped, while ":8080" is kept.
        if ((port != null) && !(protocol.equals("http") && port.equals(":80")) && !(protocol.equals("https") && port.equals(":443"))) {
            normalized_url.append(port);
        }

        normalized_url.append("/");

        /*
         * remove redundant '/' characters.
         */
        String path = matcher.group(18);

        if ((path != null) && (path.length() > 0)) {
            int pathLength = path.length();
            char[] pathChars = path.toCharArray();
            int c = 0;

            for (; (c < pathLength) && (pathChars[c] == '/'); c++) {
                /*
                 * skip beginning '/' chars.
                 */
            }

            boolean lastWasSlash = false;

            // A slash is emitted only when a non-slash character follows it, which collapses runs
            // and drops a trailing slash. For example, the path "//a//b/" becomes "a/b".
            for (; c < pathChars.length; c++) {
                if (lastWasSlash) {
                    if (pathChars[c] != '/') {
                        normalized_url.append('/');
                        normalized_url.append(pathChars[c]);
                        lastWasSlash = false;
                    }
                }
                else {
                    if (pathChars[c] == '/') {
                        lastWasSlash = true;
                    }
                    else {
                        normalized_url.append(pathChars[c]);
                    }
                }
            }
        }

        /*
         * add url params.
         */
        String params = matcher.group(20);

        // A bare "?" gives an empty group 20 and adds nothing.
        if (params != null && (params.length() > 0)) {
            normalized_url.append('?');
            normalized_url.append(params);
        }

        /*
         * add url anchor if enabled
         */
        if (includeAnchor) {
            String anchor = matcher.group(22);

            if ((anchor != null) && (anchor.length() > 0)) {
                normalized_url.append('#');
                normalized_url.append(anchor);
            }
        }

        return (normalized_url.toString());
    }
}
