/*
 * Issues GET requests to SharkScope with up to three attempts and records each exchange in an
 * audit file. requestJson sets Accept, the credential headers for the auth type, User-Agent and an
 * instance id, and writes a timestamped request line to the audit log. Each attempt then builds a
 * fresh client through createHttpClient and hands the response to readStringResponse. getBytes
 * follows the same path without credentials, through readBytesResponse. The static lastRequestTime
 * is set before execution and read by both readers to log elapsed milliseconds. The audit file is
 * deleted once when the class loads and only appended to afterwards.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.FeatureFlags;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.HttpUtil;
import com.google.common.base.Charsets;
import com.google.common.io.FileWriteMode;
import com.google.common.io.Files;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.URI;

import lombok.SneakyThrows;
import org.apache.commons.io.FileUtils;
import org.apache.hc.client5.http.ClientProtocolException;
import org.apache.hc.client5.http.HttpResponseException;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.HttpHost;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.Timeout;
import org.joda.time.DateTime;

/**
 * Client for making requests to SharkScope servers
 */
public class SharkScopeHttpClient {

  /**
   * Shared by all instances and both request methods. requestJson sets it on each attempt, while
   * getBytes sets it once before its loop.
   */
  private static long lastRequestTime = 0;//milliseconds, measured by System.currentTimeMillis()

  /**
   * Used only as the connection-request timeout in createHttpClient.
   */
  private final int timeoutSeconds = 30;

  /**
   * Makes the audit file path get logged once per class load, on the first append.
   */
  private static boolean logAuditCreation = true;

  static {
    // Runs once when the class loads, so each run starts with a fresh audit file that
    // appendAuditLog then grows.
    FileUtils.deleteQuietly(AppSettings.AUDIT_LOG_FILE);
  }

  /**
   * URI.create throws IllegalArgumentException for a malformed string before any request is made.
   */
  public String getJson(String url, SharkScopeCredentials credentials) throws IOException {
    URI uri = URI.create(url);
    return requestJson(uri, credentials);
  }

  /**
   * Request JSON response and return it as a String
   */
  public String requestJson(URI uri, SharkScopeCredentials credentials) throws IOException {
    Log.info(uri.toString());
    HttpGet request = new HttpGet(uri);
    request.addHeader("Accept", "application/json");
    // The switch has no default, so any other auth type sends no credential headers.
    switch (credentials.getAuthType()) {
      case USERPWD:
        request.addHeader("Username", credentials.getUsername());
        request.addHeader("Password", credentials.getPassword());
        break;
      case ACCESS_TOKEN:
        request.addHeader("Accesstoken", credentials.getAccessToken());
        break;
    }
    request.addHeader("User-Agent", HttpUtil.userAgent());
    request.addHeader("iid", AppDiagnostics.getInstanceId());

    // Written once per call, not per attempt; the reader appends status, time and size to complete
    // the line.
    appendAuditLog(new DateTime().toString("yyyy-MM-dd HH:mm:ss.SSS ") + " " + request + " ");

    // Any exception counts as a failed attempt, including a status of 300 or more raised by
    // readStringResponse. The third failure is rethrown; earlier ones sleep 5 seconds, so at most
    // about 10 seconds are spent waiting. An interrupt during the sleep is swallowed and the next
    // attempt starts at once.
    int maxAttempts = 3;
    int attempt = 0;
    while (true) {
      ++attempt;
      Log.info("Making SharkScope server request. Attempt " + attempt + " of " + maxAttempts);

      try {
        try (CloseableHttpClient client = createHttpClient()) {
          lastRequestTime = System.currentTimeMillis();
          return client.execute(request, SharkScopeHttpClient::readStringResponse);
        }
      } catch (Exception e) {
        Log.warning("Failed to reach SharkScope server: " + e);
        if (attempt >= maxAttempts) {
          Log.error(e);
          throw e;
        }
        try {
          Thread.sleep(5000);
        } catch (InterruptedException ie) {
          // NOP
        }
      }
    }
  }

  @SneakyThrows
  private static byte[] readBytesResponse(ClassicHttpResponse httpResponse) {
    int responseCode = httpResponse.getCode();
    HttpEntity remoteFile = httpResponse.getEntity();
    if (responseCode >= 300) {
      throw new IOException("Unexpected response status: " + responseCode);
    } else if (remoteFile == null) {
      throw new IOException("Response contains no content");
    }
    long thisRequestTime = System.currentTimeMillis() - lastRequestTime;//elapsed time since this request
    appendAuditLog(responseCode + " " + thisRequestTime + "ms" + " ");
    if (responseCode >= 300) {
      appendAuditLog("0" + " bytes\n");
      throw new HttpResponseException(responseCode, httpResponse.getReasonPhrase());
    } else if (remoteFile == null) {
      throw new ClientProtocolException("Response contains no content");
    }
    byte[] content = EntityUtils.toByteArray(remoteFile);
    appendAuditLog((content != null ? content.length : "0") + " bytes\n");
    return content;
  }

  /**
   * Like readBytesResponse but decodes the body as UTF-8. The logged size is the string re-encoded
   * with the platform default charset.
   */
  @SneakyThrows
  private static String readStringResponse(ClassicHttpResponse httpResponse) {
    int responseCode = httpResponse.getCode();
    HttpEntity remoteFile = httpResponse.getEntity();
    if (responseCode >= 300) {
      throw new IOException("Unexpected response status: " + responseCode);
    } else if (remoteFile == null) {
      throw new IOException("Response contains no content");
    }
    long thisRequestTime = System.currentTimeMillis() - lastRequestTime;//elapsed time since this request
    appendAuditLog(responseCode + " " + thisRequestTime + "ms" + " ");
    if (responseCode >= 300) {
      appendAuditLog("0" + " bytes\n");
      throw new HttpResponseException(responseCode, httpResponse.getReasonPhrase());
    } else if (remoteFile == null) {
      throw new ClientProtocolException("Response contains no content");
    }
    String content = EntityUtils.toString(remoteFile, Charsets.UTF_8);
    appendAuditLog(content.getBytes().length + " bytes\n");
    return content;
  }

  public byte[] getBytes(URI uri) throws IOException {
    Log.info(uri.toString());
    HttpGet request = new HttpGet(uri);
    request.addHeader("User-Agent", HttpUtil.userAgent());
    request.addHeader("iid", AppDiagnostics.getInstanceId());

    appendAuditLog(new DateTime().toString("yyyy-MM-dd HH:mm:ss.SSS ") + " " + request + " ");

    // Set once before the loop, unlike in requestJson, so the time logged on a later attempt also
    // covers earlier attempts and their 2.5-second pauses.
    lastRequestTime = System.currentTimeMillis();

    // Same three-attempt policy as requestJson, but with a 2.5-second pause between attempts.
    int maxAttempts = 3;
    int attempt = 0;
    while (true) {
      ++attempt;
      Log.info("Making SharkScope server request. Attempt " + attempt + " of " + maxAttempts);

      try {
        try (CloseableHttpClient client = createHttpClient()) {
          return client.execute(request, SharkScopeHttpClient::readBytesResponse);
        }
      } catch (Exception e) {
        Log.warning("Failed to reach SharkScope server: " + e);
        if (attempt >= maxAttempts) {
          Log.error(e);
          throw e;
        }
        try {
          Thread.sleep(2500);
        } catch (InterruptedException ie) {
          // NOP
        }
      }
    }
  }

  /**
   * Builds a new client for each attempt with a 30-second connection-request timeout only. When
   * the feature flag is on, traffic goes through a proxy at localhost port 8888.
   */
  private CloseableHttpClient createHttpClient() {
    RequestConfig requestConfig = RequestConfig.custom()
                                               .setConnectionRequestTimeout(Timeout.ofSeconds(timeoutSeconds))
                                               .build();
    HttpClientBuilder builder = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig);

    if (FeatureFlags.CHARLES_PROXY_ENABLED) {
      builder.setProxy(new HttpHost("localhost", 8888));
    }
    return builder.build();
  }

  @SneakyThrows
  private static void appendAuditLog(String content) {
    try {
      if (logAuditCreation) {
        Log.info("Audit file created at: " + AppSettings.AUDIT_LOG_FILE.getAbsolutePath());
        logAuditCreation = false;
      }
      Files.asCharSink(AppSettings.AUDIT_LOG_FILE, Charsets.UTF_8, FileWriteMode.APPEND).write(content);
    } catch (IOException e) {
      Log.warning("Failed to write to SharkScope audit file: " + e.getMessage() + " - creating new file.");
      //noinspection ResultOfMethodCallIgnored
      AppSettings.AUDIT_LOG_FILE.createNewFile();
      Files.asCharSink(AppSettings.AUDIT_LOG_FILE, Charsets.UTF_8, FileWriteMode.APPEND).write(content);
    }
  }
}
