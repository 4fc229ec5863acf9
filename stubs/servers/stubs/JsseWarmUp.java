package stubs;

import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire run listener: makes one SunJSSE SSLEngine before any Robolectric sandbox exists, so the JDK's TLS classes
 * initialise with the JDK's providers. Without it, once Robolectric has made Conscrypt the first provider, the https
 * stand-in's first SSLEngine fails to initialise and every https connection is reset.
 */
public class JsseWarmUp extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(null, null, null);
        ctx.createSSLEngine();
    }
}
