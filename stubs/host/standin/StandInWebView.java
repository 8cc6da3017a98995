// Stand-in for the WebView's page loading: Robolectric's WebView loads and runs nothing. Registered for every run
// in src/test/resources/robolectric.properties. It fetches an https page from the Facebook stand-in server and
// tells the WebViewClient that it started and finished; of scripts it runs just the one the screens load,
// window.HTMLOUT.processHTML('<html>'+document.body.innerHTML+'</html>').
package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@Implements(WebView.class)
public class StandInWebView extends ShadowWebView {
    @RealObject
    WebView realWebView;
    String body = "";

    @Implementation
    @Override
    protected void loadUrl(final String url) {
        super.loadUrl(url);
        if (url.startsWith("javascript:window.HTMLOUT.processHTML(")) {
            try {
                Object page = getJavascriptInterface("HTMLOUT");
                Method processHTML = page.getClass().getMethod("processHTML", String.class);
                processHTML.setAccessible(true);
                processHTML.invoke(page, "<html>" + body + "</html>");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        } else if (url.startsWith("https://")) {
            FacebookStandIn.ensureStarted();
            body = "";
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                int start = html.indexOf('>', html.indexOf("<body")) + 1;
                body = html.substring(start, html.lastIndexOf("</body>"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            final WebViewClient client = getWebViewClient();
            if (client == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    client.onPageStarted(realWebView, url, null);
                    client.onPageFinished(realWebView, url);
                }
            });
        }
    }
}
