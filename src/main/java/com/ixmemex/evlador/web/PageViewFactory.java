/*
 * Starts the CEF runtime once per process and, for each screen, wires a new client. The page's
 * query messages reach that screen's handler, and requests to the bundled origin are answered from
 * packaged assets with the night theme applied. Both startup success and startup failure are
 * remembered under startCef's lock, so the runtime is probed only once. Each returned view owns
 * its client and browser, and closing the view disposes both.
 */
package com.ixmemex.evlador.web;

import com.evlador.parser.logger.Log;

import java.awt.Component;
import java.io.IOException;
import java.util.function.Function;

import org.cef.CefApp;
import org.cef.CefClient;
import org.cef.FocusSafeCefClient;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefCallback;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;
import org.cef.handler.CefRequestHandlerAdapter;
import org.cef.handler.CefResourceHandler;
import org.cef.handler.CefResourceHandlerAdapter;
import org.cef.handler.CefResourceRequestHandler;
import org.cef.handler.CefResourceRequestHandlerAdapter;
import org.cef.misc.BoolRef;
import org.cef.misc.IntRef;
import org.cef.misc.StringRef;
import org.cef.network.CefRequest;
import org.cef.network.CefResponse;

/**
 * Makes a screen's browser view in this process with JCEF: the page and its assets are served
 * from the bundled {@code https://pcp.invalid/} origin, and the page's {@code cefQuery} requests
 * go to the screen's handler. Returns null where the CEF runtime cannot be started (its native
 * libraries are not installed), and the screen then opens in the Electron shell's view.
 */
final class PageViewFactory {

    /**
     * Both fields are read and written only inside the synchronized startCef; once cefUnavailable
     * is set, startup is never tried again.
     */
    private static CefApp cefApp;
    private static boolean cefUnavailable;

    private PageViewFactory() {
    }

    /** A browser view for the screen's page, or null when there is no CEF runtime. */
    static PageView createForScreen(String screenName, String url, Function<String, String> handler) {
        CefApp app = startCef();
        if (app == null) {
            return null;
        }
        // Every screen gets its own client and router, so one screen's queries never reach another
        // screen's handler.
        CefClient client = FocusSafeCefClient.create(app);
        CefMessageRouter router = CefMessageRouter.create();
        router.addHandler(new CefMessageRouterHandlerAdapter() {
            @Override
            public boolean onQuery(CefBrowser browser, CefFrame frame, long queryId, String request,
                                   boolean persistent, CefQueryCallback callback) {
                // The handler runs synchronously inside the router callback, so its return value
                // is what completes the query.
                String reply = handler.apply(request);
                // No reply still completes the query, so the page does not wait for one.
                callback.success(reply == null ? "" : reply);
                // Returning true tells the router the query is handled.
                return true;
            }
        }, true);
        client.addMessageRouter(router);
        client.addRequestHandler(new CefRequestHandlerAdapter() {
            @Override
            public CefResourceRequestHandler getResourceRequestHandler(CefBrowser browser, CefFrame frame, CefRequest request,
                    boolean isNavigation, boolean isDownload, String requestInitiator, BoolRef disableDefaultHandling) {
                // Only bundled-origin URLs get the asset handler; returning null leaves every
                // other request to CEF's default loading.
                return WebResources.isPcpUrl(request.getURL()) ? ASSETS : null;
            }
        });
        Log.info("Screen '" + screenName + "' opens in the JCEF browser");
        // Both createBrowser flags are false, so the browser is windowed and not transparent.
        return new CefPageView(client, client.createBrowser(url, false, false));
    }

    private static synchronized CefApp startCef() {
        if (cefApp == null && !cefUnavailable) {
            try {
                // A false return and a thrown LinkageError, such as an absent native library, are
                // treated alike: cefApp stays null for this call and every later one.
                if (CefApp.startup(new String[0])) {
                    cefApp = CefApp.getInstance();
                } else {
                    cefUnavailable = true;
                }
            } catch (LinkageError | RuntimeException e) {
                cefUnavailable = true;
                Log.info("No CEF runtime here: " + e);
            }
        }
        return cefApp;
    }

    /** Serves the bundled assets of the synthetic origin. */
    private static final CefResourceRequestHandler ASSETS = new CefResourceRequestHandlerAdapter() {
        @Override
        public CefResourceHandler getResourceHandler(CefBrowser browser, CefFrame frame, CefRequest request) {
            // Makes a new handler per request, since AssetHandler holds the bytes and read offset
            // of a single response.
            return new AssetHandler();
        }
    };

    private static final class AssetHandler extends CefResourceHandlerAdapter {

        private byte[] bytes;
        private String mimeType;
        private int offset;

        @Override
        public boolean processRequest(CefRequest request, CefCallback callback) {
            String url = request.getURL();
            // The query string, '?' included, is passed on for theming. A URL ending "page.html?x"
            // gives "?x", and a URL with no '?' gives null.
            String name = WebResources.fileNameFromUrl(url);
            int queryStart = url.indexOf('?');
            try {
                bytes = WebResources.applyNightTheme(WebResources.loadAsset(name), name,
                        queryStart < 0 ? null : url.substring(queryStart));
            } catch (IOException e) {
                Log.error("Could not read the page asset " + name, e);
                // A read failure is not thrown to CEF; getResponseHeaders turns it into a 404 with
                // an empty body.
                bytes = null;
            }
            mimeType = WebResources.mimeType(name);
            // The whole asset is already in memory, so CEF can ask for the headers at once.
            callback.Continue();
            return true;
        }

        @Override
        public void getResponseHeaders(CefResponse response, IntRef responseLength, StringRef redirectUrl) {
            response.setMimeType(mimeType);
            response.setStatus(bytes == null ? 404 : 200);
            // Reporting the full length up front tells CEF how many body bytes to expect.
            responseLength.set(bytes == null ? 0 : bytes.length);
        }

        @Override
        public boolean readResponse(byte[] dataOut, int bytesToRead, IntRef bytesRead, CefCallback callback) {
            if (bytes == null || offset >= bytes.length) {
                bytesRead.set(0);
                return false;
            }
            // Copies in chunks of at most bytesToRead. A 10000-byte asset read 4096 at a time
            // yields 4096, 4096 and 1808 bytes, and the next call returns false to end the
            // response.
            int count = Math.min(bytesToRead, bytes.length - offset);
            System.arraycopy(bytes, offset, dataOut, 0, count);
            offset += count;
            bytesRead.set(count);
            return true;
        }
    }

    /** A screen's JCEF browser. */
    private static final class CefPageView implements PageView {

        private final CefClient client;
        private final CefBrowser browser;

        CefPageView(CefClient client, CefBrowser browser) {
            this.client = client;
            this.browser = browser;
        }

        @Override
        public Component getComponent() {
            return browser.getUIComponent();
        }

        @Override
        public void activate() {
        }

        @Override
        public void sendData(String json) {
            // The JSON text is inlined as a JavaScript object literal. The && guard skips the call
            // when the page has not yet defined pcpOnData, so such data is dropped.
            browser.executeJavaScript("window.pcpOnData && window.pcpOnData(" + json + ");", browser.getURL(), 0);
        }

        @Override
        public void print() {
            browser.print();
        }

        @Override
        public void close() {
            // Closes the browser with force, then disposes the client it was made from; since the
            // client belongs to this screen alone, other views are untouched.
            browser.close(true);
            client.dispose();
        }
    }
}
