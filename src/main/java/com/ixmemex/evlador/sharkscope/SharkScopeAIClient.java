/*
 * Sends an anonymized hand history to the hand-analysis endpoint and parses the JSON reply into an
 * analysis with per-step critiques. It also posts user feedback on an earlier analysis as an XML
 * document. Both calls build their URL from the endpoint's API base, pass every response body
 * through the shared response handler, and log what they exchange. requestAnalysis opens its own
 * HTTP client with username and password headers, while sendFeedback goes through
 * SharkScopeClient.post.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.HttpUtil;
import com.ixmemex.evlador.util.XmlDocuments;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.util.Timeout;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SharkScopeAIClient {

    /**
     * Five minutes, applied only as the timeout for obtaining a connection from the client's pool.
     */
    public static final int TIMEOUT_MS = 300000;
    /**
     * Filled with the API base URL and the code from getLanguageCode.
     */
    public static final String HAND_ANALYSIS_URL_FORMAT = "%s/handanalysis?langCode=%s";
    /**
     * Filled with the API base URL, the URL-encoded application name and the URL-encoded request
     * id.
     */
    public static final String FEEDBACK_URL_FORMAT = "%s/handanalysis/feedback?appname=%s&requestId=%s";
    /**
     * Every response body from both requests passes through this handler before anything else uses
     * it.
     */
    private final SharkScopeResponseHandler sender;
    private final SharkScopeCredentials credentials;
    private final SharkScopeUrls endpoint;

    SharkScopeAIClient(SharkScopeCredentials credentials, final SharkScopeUrls endpoint) {
        this.credentials = credentials;
        this.endpoint = endpoint;
        this.sender = new SharkScopeResponseHandler();
    }

    /**
     * Returns the current language code, except that the automatic setting, when its locale value
     * compares equal, maps to "en" so the server receives a concrete language.
     */
    private String getLanguageCode() {
        String langToTranslate = OverriddenLocale.getCurrentLanguageCode();
        if (langToTranslate.equals(OverriddenLocale.AUTO.getLocale())) {
            langToTranslate = "en";
        }
        return langToTranslate;
    }

    /**
     * Returns null when the JSON has no top-level "Response" object. Throws IOException for a
     * non-200 status, or for a "GenericResponse" error whose "Response" text becomes the exception
     * message.
     */
    SharkScopeAIAnalysis requestAnalysis(final String anonymizedPokerStarsHand) throws IOException, ParseException {
        SharkScopeAIAnalysis playerActionList = null;
        final RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(Timeout.ofMilliseconds(TIMEOUT_MS))
                .build();
        // A new client is built per call and closed by try-with-resources when the method leaves,
        // including on exceptions.
        try (final CloseableHttpClient httpclient = HttpClients.custom().setDefaultRequestConfig(requestConfig).build()) {
            String url = String.format(HAND_ANALYSIS_URL_FORMAT, this.endpoint.getApiUrl(), this.getLanguageCode());
            final HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Accept", "application/json");
            // Only the username and password fields are read here; an access-token credential's
            // token is never sent by this method.
            httpPost.setHeader("Username", this.credentials.getUsername());
            httpPost.setHeader("Password", this.credentials.getPassword());
            httpPost.setHeader("User-Agent", HttpUtil.userAgent());
            httpPost.setHeader("iid", AppDiagnostics.getInstanceId());

            // The hand text goes in the body as text/plain.
            StringEntity requestEntity = new StringEntity(anonymizedPokerStarsHand, ContentType.TEXT_PLAIN);
            httpPost.setEntity(requestEntity);

            Log.info("AI Analysis request anonymized hand: \n -------------------------------------------------- \n" + anonymizedPokerStarsHand + "\n -------------------------------------------------- \n");

            final CloseableHttpResponse response = httpclient.execute(httpPost);

            // Any status other than 200, including other 2xx codes, is treated as a failure.
            if (response.getCode() != 200) {
                throw new IOException("HTTP error code: " + response.getCode() + ": " + response.getReasonPhrase());
            }

            final List<SharkScopeAIAction> actionList = new ArrayList<>();
            final String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            // Runs before the body is logged or parsed, so anything the handler throws skips both.
            this.sender.handle(responseBody);

            Log.info("AI Analysis response: \n -------------------------------------------------- \n" + responseBody + "\n -------------------------------------------------- \n");

            final JSONObject json = new JSONObject(responseBody);
            // Defaults kept when the reply omits a field: rating null, request id -1, an empty
            // summary and the game type "N/A".
            String rating = null;
            int requestId = -1;
            String handAnalysisSummary = "";
            String gameType = "N/A";
            if (json.has("Response")) {
                final JSONObject handAnalysisResponse = json.getJSONObject("Response");

                if (handAnalysisResponse.has("GenericResponse")) {
                    JSONObject errorResponse = handAnalysisResponse.getJSONObject("GenericResponse");
                    String exceptionMessage = errorResponse.getString("Response");
                    throw new IOException(exceptionMessage);
                }

                // Unlike the optional fields below, this object is required: org.json throws
                // JSONException if it is absent.
                final JSONObject response2 = handAnalysisResponse.getJSONObject("HandAnalysisResponse");

                if (response2.has("RequestId")) {
                    requestId = response2.getInt("RequestId");
                }
                if (response2.has("Rating")) {
                    rating = response2.getString("Rating");
                }
                if (response2.has("HandSummary")) {
                    handAnalysisSummary = response2.getString("HandSummary");
                }
                if (response2.has("GameType")) {
                    gameType = response2.getString("GameType");
                }
                if (response2.has("Actions")) {
                    final JSONObject actions = response2.getJSONObject("Actions");

                    // "Action" holds either a single object or an array of them
                    Object single = actions.get("Action");
                    // Any other value type leaves the list empty, and a missing "Action" key makes
                    // get throw JSONException; every item needs string "Step" and "Critique" keys.
                    if (single instanceof JSONArray) {
                        JSONArray array = (JSONArray) single;
                        for (int i = 0; i < array.length(); i++) {
                            final SharkScopeAIAction action = new SharkScopeAIAction();
                            JSONObject jsonObject = array.getJSONObject(i);
                            action.setStep(jsonObject.getString("Step"));
                            action.setCritique(jsonObject.getString("Critique"));
                            actionList.add(action);
                        }
                    } else if (single instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) single;
                        final SharkScopeAIAction action = new SharkScopeAIAction();
                        action.setStep(jsonObject.getString("Step"));
                        action.setCritique(jsonObject.getString("Critique"));
                        actionList.add(action);
                    }
                }
                // The anonymized hand text is passed as the last argument, so getOriginalResponse
                // on the result returns that hand rather than the JSON reply.
                playerActionList = new SharkScopeAIAnalysis(rating, actionList, requestId, handAnalysisSummary, gameType, anonymizedPokerStarsHand);
            }
        }
        return playerActionList;
    }

    /**
     * Returns true whenever it returns normally. Failures surface as the IOException from the
     * blank check or as whatever the post or the handler throws.
     */
    boolean sendFeedback(final String requestId,
                         final String feedbackResponse, final String originalAnalysisResponse, final String anonymizedPokerStarsHand) throws IOException {

        // Blank covers null, empty and whitespace-only ids.
        if (StringUtils.isBlank(requestId)) {
            throw new IOException("Request id cannot be null");
        }
        Log.info("Sending AI Hand Analysis feedback for id: " + requestId);
        // Both query values are URL-encoded as UTF-8, so spaces or ampersands in the app name or
        // id cannot break the query string.
        final String url = String.format(FEEDBACK_URL_FORMAT,
                this.endpoint.getApiUrl(),
                URLEncoder.encode(AppSettings.APP_NAME, StandardCharsets.UTF_8),
                URLEncoder.encode(requestId, StandardCharsets.UTF_8));

        // Builds a root element HandAnalysisVoteCasterRequest with the child text elements hand,
        // originalResponse and feedback, plus a useragent attribute.
        final Document document = XmlDocuments.newDocument();
        final Element requestElement = document.createElement("HandAnalysisVoteCasterRequest");
        requestElement.appendChild(XmlDocuments.createTextElement(document, "hand", anonymizedPokerStarsHand));
        requestElement.appendChild(XmlDocuments.createTextElement(document, "originalResponse", originalAnalysisResponse));
        requestElement.appendChild(XmlDocuments.createTextElement(document, "feedback", feedbackResponse));
        requestElement.setAttribute("useragent", HttpUtil.userAgent());
        document.appendChild(requestElement);

        String postBody = XmlDocuments.toXmlString(document);
        String resp = SharkScopeClient.post(postBody, url);
        this.sender.handle(resp);
        Log.info("AI Hand Analysis Feedback sent OK for id: " + requestId);
        return true;
    }

}
