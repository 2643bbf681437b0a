/*
 * Sends a hand history to a remote hand-analysis endpoint and turns the JSON reply into a
 * SharkScopeAIAnalysis. It also posts user feedback on an earlier analysis as an XML document.
 * Both calls build their URL from urlProvider.getSecondaryText() and pass the raw reply body to
 * this client's SharkScopeResponseHandler. Failures surface as exceptions rethrown through
 * @SneakyThrows rather than as return values. requestAnalysis creates and closes its own HTTP
 * client on each call, so no connection state is kept between requests.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.translations.OverriddenLocale;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.WebRequests;
import com.ixmemex.evlador.util.XmlDocuments;
import com.evlador.parser.logger.Log;
import com.evlador.parser.model.PokerNetwork;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.util.Timeout;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * responseLog is created in the constructor rather than passed in, so each client instance owns
 * its own handler; the credentials and URL provider come from the caller.
 */
public class SharkScopeAIAnalysisClient
{
    private final SharkScopeResponseHandler responseLog;
    private final SharkScopeCredentials credentials;
    private final SharkScopeLabels urlProvider;

    /**
     * Five minutes in milliseconds (5 × 60 × 1000 = 300000), used only as the connection request
     * timeout in requestAnalysis.
     */
    public static final int ANALYSIS_TIMEOUT_MS = 5 * 60 * 1000; // 5 minutes
    /**
     * Filled with the base URL and the language code, for example base B and code de give
     * B/handanalysis?langCode=de; neither part is URL-encoded here.
     */
    public static final String HAND_ANALYSIS_URL_FORMAT = "%s/handanalysis?langCode=%s";
    /**
     * The app name and request id are URL-encoded as UTF-8 before substitution, while the base URL
     * is inserted as is.
     */
    public static final String FEEDBACK_URL_FORMAT = "%s/handanalysis/feedback?appname=%s&requestId=%s";

    SharkScopeAIAnalysisClient(SharkScopeCredentials credentials, SharkScopeLabels urlProvider)
    {
        this.credentials = credentials;
        this.urlProvider = urlProvider;
        this.responseLog = new SharkScopeResponseHandler();
    }

    /**
     * Returns the current override language code unchanged unless it equals the value of
     * OverriddenLocale.DEFAULT.getLocale(), in which case the literal en is sent instead.
     */
    private String getLanguageCode()
    {
        String lang = OverriddenLocale.getCurrentLanguageCode();
        if (lang.equals(OverriddenLocale.DEFAULT.getLocale()))
        {
            lang = "en";
        }
        return lang;
    }

    @SneakyThrows
    protected SharkScopeAIAnalysis requestAnalysis(String hand, PokerNetwork pokerNetwork, long gameNumber)
    {
        SharkScopeAIAnalysis result = null;

        RequestConfig config = RequestConfig.custom()
                .setConnectionRequestTimeout(Timeout.ofMilliseconds(ANALYSIS_TIMEOUT_MS))
                .build();

        try (CloseableHttpClient httpClient = HttpClients.custom()
                .setDefaultRequestConfig(config)
                .build())
        {
            String requestUrl = String.format(HAND_ANALYSIS_URL_FORMAT, urlProvider.getSecondaryText(), getLanguageCode());
            HttpPost httpPost = new HttpPost(requestUrl);
            httpPost.setHeader(HttpHeaders.ACCEPT, "application/json");
            httpPost.setHeader("Username", credentials.getUsername());
            httpPost.setHeader("Password", credentials.getPassword());
            httpPost.setHeader("User-Agent", WebRequests.getUserAgent());
            httpPost.setHeader("iid", AppDiagnostics.getInstanceId());
            final StringEntity requestEntity = new StringEntity(hand, ContentType.TEXT_PLAIN);
            httpPost.setEntity(requestEntity);
            // The whole hand text is written to the log, so whatever the caller passes as the hand
            // ends up in the log output.
            Log.info("AI Analysis request anonymized hand: \n -------------------------------------------------- \n" + hand + "\n -------------------------------------------------- \n");
            CloseableHttpResponse response = httpClient.execute(httpPost);
            // Any status other than 200, including other 2xx codes, counts as failure, and the
            // body is not read.
            if (response.getCode() != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP error code: " + response.getCode() + ": " + response.getReasonPhrase());
            }

            List<SharkScopeAIAction> actions = new ArrayList<>();
            // The body is decoded as UTF-8 and handed to the response handler before parsing, so
            // the handler also sees bodies that later fail as JSON.
            String message = EntityUtils.toString(response.getEntity(), "UTF-8");
            responseLog.handle(message);
            Log.info("AI Analysis response: \n -------------------------------------------------- \n" + message + "\n -------------------------------------------------- \n");

            JSONObject apiResponse = new JSONObject(message);

            // Defaults kept when the matching key is missing: rating null, request id -1, empty
            // summary and game type N/A.
            String rating = null;
            int reqId = -1;
            String summary = "";
            String gameType = "N/A";

            // With no top-level Response object the method returns null.
            if (apiResponse.has("Response"))
            {
                JSONObject innerResponse = apiResponse.getJSONObject("Response");
                if (innerResponse.has("GenericResponse"))
                {
                    // An error reply nests its text at Response.GenericResponse.Response, and that
                    // text becomes the exception message, so no analysis is built.
                    throw new IOException(innerResponse.getJSONObject("GenericResponse").getString("Response"));
                }

                JSONObject handAnalysisResponse = innerResponse.getJSONObject("HandAnalysisResponse");
                if (handAnalysisResponse.has("RequestId")) reqId = handAnalysisResponse.getInt("RequestId");
                if (handAnalysisResponse.has("Rating")) rating = handAnalysisResponse.getString("Rating");
                if (handAnalysisResponse.has("HandSummary")) summary = handAnalysisResponse.getString("HandSummary");
                if (handAnalysisResponse.has("GameType")) gameType = handAnalysisResponse.getString("GameType");
                if (handAnalysisResponse.has("Actions"))
                {
                    // Action is a JSON array when there are several actions and a single object
                    // when there is one. Both shapes are handled; any other value leaves the
                    // action list empty.
                    Object actionObject = handAnalysisResponse.getJSONObject("Actions").get("Action");
                    if (actionObject instanceof JSONArray)
                    {
                        JSONArray array = (JSONArray) actionObject;
                        for (int i = 0; i < array.length(); i++)
                        {
                            SharkScopeAIAction action = new SharkScopeAIAction();
                            JSONObject actionResponse = array.getJSONObject(i);
                            action.setStep(actionResponse.getString("Step"));
                            action.setCritique(actionResponse.getString("Critique"));
                            actions.add(action);
                        }
                    }
                    else if (actionObject instanceof JSONObject)
                    {
                        SharkScopeAIAction action = new SharkScopeAIAction();
                        JSONObject actionResponse = (JSONObject) actionObject;
                        action.setStep(actionResponse.getString("Step"));
                        action.setCritique(actionResponse.getString("Critique"));
                        actions.add(action);
                    }
                }

                // The sixth argument is an empty string, and the timestamp is the moment the reply
                // was parsed, not when the request was sent.
                result = new SharkScopeAIAnalysis(rating, actions, reqId, summary, gameType, "", new DateTime());
                result.setPokerNetwork(pokerNetwork);
                result.setGameNumber(gameNumber);
            }
        }

        return result;
    }

    /**
     * Only ever returns true; any failure is thrown instead, so a normal return means the XML post
     * completed.
     */
    @SneakyThrows
    boolean sendFeedback(String requestId, String feedback, String originalResponse, String hand)
    {
        // A null, empty or whitespace-only id is rejected before any XML is built or any network
        // call is made.
        if (StringUtils.isBlank(requestId))
        {
            throw new IOException("Request id cannot be null");
        }
        Log.info("Sending AI Hand Analysis feedback for id: " + requestId);

        String requestUrl = String.format(
                FEEDBACK_URL_FORMAT,
                urlProvider.getSecondaryText(),
                URLEncoder.encode(AppConstants.APP_NAME, StandardCharsets.UTF_8),
                URLEncoder.encode(requestId, StandardCharsets.UTF_8));

        // The posted document has a HandAnalysisVoteCasterRequest root holding hand,
        // originalResponse and feedback text elements plus a useragent attribute.
        Document document = XmlDocuments.newDocument();

        Element rootElement = document.createElement("HandAnalysisVoteCasterRequest");

        Element rootHand = XmlDocuments.createTextElement(document, "hand", hand);
        rootElement.appendChild(rootHand);

        Element rootOriginalResponse = XmlDocuments.createTextElement(document, "originalResponse", originalResponse);
        rootElement.appendChild(rootOriginalResponse);

        Element rootFeedback = XmlDocuments.createTextElement(document, "feedback", feedback);
        rootElement.appendChild(rootFeedback);

        rootElement.setAttribute("useragent", WebRequests.getUserAgent());
        document.appendChild(rootElement);

        // The reply is passed only to the response handler; its content does not affect the return
        // value.
        String xml = SharkScopeXmlClient.postXml(XmlDocuments.toXmlString(document), requestUrl);
        responseLog.handle(xml);
        Log.info("AI Hand Analysis Feedback sent OK for id: " + requestId);
        return true;
    }
}
