// Stand-in for the HTTP layer's request: a form POST sent with HttpURLConnection.
package netlib.core.http.request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpRequest {
    private final String mUrl;
    private final Map<String, String> mHeaders;
    private final String mBody;
    private final ResponseParser mParser;
    private Object mResponse;

    public HttpRequest(String url, Map<String, String> headers, String body, ResponseParser parser) {
        mUrl = url;
        mHeaders = headers;
        mBody = body;
        mParser = parser;
    }

    /** The body text of the answer, null when there was none. */
    public Object getResponse() {
        return mResponse;
    }

    /** Internal: sends the request; a network error or a status other than 200 leaves no answer. */
    public void send() {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(mUrl).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            for (Map.Entry<String, String> h : mHeaders.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(mBody.getBytes("UTF-8"));
            out.close();
            if (c.getResponseCode() == 200) {
                mResponse = mParser.parse(c.getInputStream());
            }
        } catch (IOException e) {
            mResponse = null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
