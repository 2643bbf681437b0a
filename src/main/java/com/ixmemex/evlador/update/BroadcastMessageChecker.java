/*
 * Fetches broadcast messages as JSON for this product, major version and chosen locale, and shows
 * each unread one in its own dialog. run calls fetchMessages, which tries up to three times; it
 * then drops messages whose ids appear in a comma-separated preference and posts the rest to the
 * Swing event thread. Each dialog gets this checker so it can call markMessageRead, which adds the
 * id to that same preference. Later checks then skip it.
 */
package com.ixmemex.evlador.update;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.gui.WindowHelper;
import com.ixmemex.evlador.gui.dialogs.BroadcastMessageDialog;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppConstants;
import com.ixmemex.evlador.util.ThreadFactories;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evlador.parser.commonslangrepackaged.StringUtils;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.config.RequestConfig;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClientBuilder;
import org.apache.hc.core5.http.ClassicHttpResponse;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.ParseException;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.util.Timeout;
import org.jetbrains.annotations.NotNull;

public class BroadcastMessageChecker implements Runnable {

  private static final String productCode = AppConfig.getInstance().getAppName();

  /**
   * Serializes markMessageRead calls on this instance, so two dialogs closing together cannot both
   * read the old list and lose an id.
   */
  private final Object lock = new Object();

  private String currentMessage;

  /**
   * Every call builds a new checker and executor, so the lock is not shared between checks.
   */
  public static void startCheck() {
    ExecutorService executor = Executors.newSingleThreadExecutor(ThreadFactories.named("Broadcast Message Check Thread"));
    executor.execute(new BroadcastMessageChecker());
  }

  /**
   * Appends the id, so "3,7" plus 9 gives "3,7,9", and a blank preference plus 9 gives "9". An id
   * already present is appended again; parseReadIds folds such duplicates into one map key.
   */
  public void markMessageRead(int id) {
    synchronized (lock) {
      Log.info("Setting broadcast message with id:" + id + " to read.");

      final String broadcastMessagesReadIds =
          Preferences.getString(UserDefaults.USER_BROADCAST_MESSAGES_READ_IDS);

      final String messagesReadIdsList;

      if (StringUtils.isNotBlank(broadcastMessagesReadIds)) {
        messagesReadIdsList = broadcastMessagesReadIds + "," + id;
      }
      else {
        messagesReadIdsList = id + "";
      }

      Preferences.setString(UserDefaults.USER_BROADCAST_MESSAGES_READ_IDS, messagesReadIdsList);
    }
  }

  @NotNull
  private static String buildUrl() {
    // Produces the broadcaster_url property followed by a query with productCode,
    // majorVersionNumber and languageCode, in that order.
    String updatesUrl = AppConfig.getProperty("broadcaster_url");
    updatesUrl = updatesUrl + "?productCode=" + productCode;
    updatesUrl = updatesUrl + "&majorVersionNumber=" + AppConstants.majorVersionNumber;
    updatesUrl = updatesUrl + "&languageCode=" + Preferences.getString(UserDefaults.OVERRIDDEN_LOCALE);
    return updatesUrl;
  }

  /**
   * A fetch failure that outlasts the retries is logged and ends the check with no dialogs.
   */
  public void run() {
    List<BroadcastMessage> messages;

    try {
      messages = fetchMessages();
    }
    catch (Exception e) {
      Log.error("Cannot get broadcast messages: " + e.getMessage());
      return;
    }

    // The read ids are loaded once, before the loop, so ids marked read while this run is in
    // progress do not change its choices.
    final Map<Integer, Boolean> messagesReadIds = parseReadIds(
        Preferences.getString(UserDefaults.USER_BROADCAST_MESSAGES_READ_IDS));

    int numMessagesChecked = 0;
    if (messages != null && !messages.isEmpty()) {
      for (BroadcastMessage message : messages) {
        if (!messagesReadIds.containsKey(message.getId())) {
          numMessagesChecked++;

          Log.info("Showing broadcast message with id: " + message.getId());

          // Each unread message is posted as its own event-thread task, so three unread messages
          // open three dialogs.
          SwingUtilities.invokeLater(() -> showMessage(message));
        }
      }
    }

    // Counts the messages scheduled for display, not all those received.
    if (numMessagesChecked == 0) {
      Log.info("No new broadcast messages received.");
    }
    else {
      Log.info(numMessagesChecked + " new broadcast messages received.");
    }

  }

  /**
   * The map serves as a set of ids. Tokens are trimmed, and a token that fails to parse is logged
   * and skipped, so "3, x,7" gives {3, 7}.
   */
  private Map<Integer, Boolean> parseReadIds(String broadcastMessagesReadIdsCsv) {
    final Map<Integer, Boolean> messageIdsRead = new HashMap<>();

    if (StringUtils.isNotBlank(broadcastMessagesReadIdsCsv)) {
      final String[] split = broadcastMessagesReadIdsCsv.split(",");

      for (int i = 0; i < split.length; i++) {
        try {
          messageIdsRead.put(Integer.parseInt(split[i].trim()), true);
        }
        catch (Exception e) {
          Log.error("Cannot parse broadcast id(s) read from user preferences: " + e.getMessage());
        }
      }
    }

    return messageIdsRead;
  }

  private void showMessage(BroadcastMessage message) {
    final BroadcastMessageDialog dialog = new BroadcastMessageDialog(this, message);
    dialog.pack();
    dialog.setResizable(false);
    WindowHelper.packAndShow(dialog);
  }

  /**
   * Makes at most three attempts. After each failure it sleeps 2521 ms before logging and
   * counting, so the third failure still waits before the exception is rethrown. The 15-second
   * limits cover connecting and leasing a connection.
   */
  private List<BroadcastMessage> fetchMessages() throws IOException {
    String url = buildUrl();
    int retryCount = 0;
    CloseableHttpClient httpClient = HttpClientBuilder.create().build();
    HttpGet httpGet = new HttpGet(url);
    httpGet.setConfig(RequestConfig.custom()
        .setConnectTimeout(Timeout.of(15, TimeUnit.SECONDS))
        .setConnectionRequestTimeout(Timeout.of(15, TimeUnit.SECONDS))
        .build());

    do {
      Log.info("Retrieving broadcast messages if any...");
      try {
        // The handler turns the response into a list inside execute. A bad status or empty body
        // raises an IOException here, which the catch below treats like a network error.
        return httpClient.execute(httpGet, BroadcastMessageChecker::parseResponse);
      }
      catch (Exception e) {
        try {
          Thread.sleep(2521);
        }
        catch (InterruptedException e1) {
          // ignore
        }
        Log.error("Broadcast message retrieval failed: " + e.getMessage());
        if (++retryCount >= 3) {
          throw e;
        }
      }
    }
    while (true);
  }

  /**
   * Any status of 300 or above is rejected, so a 404 becomes "Unexpected response status: 404" and
   * is retried.
   */
  private static List<BroadcastMessage> parseResponse(final ClassicHttpResponse response) throws IOException {
    int responseCode = response.getCode();
    HttpEntity entity = response.getEntity();

    if (responseCode >= 300) {
      throw new IOException("Unexpected response status: " + responseCode);
    }
    if (entity != null) {
      try {
        String responseBody = EntityUtils.toString(entity, StandardCharsets.UTF_8);

        return parseMessages(responseBody);
      }
      catch (ParseException e) {
        throw new IOException("Failed to parse response content", e);
      }
    }
    else {
      throw new IOException("Response contains no content");
    }
  }

  /**
   * The body must be a top-level JSON array; Gson maps each element onto BroadcastMessage.
   */
  private static List<BroadcastMessage> parseMessages(String broadcastMessageResponseJsonStr) {
    final Gson gson = new GsonBuilder().create();

    final BroadcastMessage[] broadcastMessages = gson
        .fromJson(broadcastMessageResponseJsonStr, BroadcastMessage[].class);

    return Arrays.asList(broadcastMessages);
  }

  // Clears the read ids and runs a check.

  public static void main(String[] args) {
    // startCheck runs the fetch on its own executor thread, so main returns before the check
    // finishes.
    Preferences.setString(UserDefaults.USER_BROADCAST_MESSAGES_READ_IDS, "");
    BroadcastMessageChecker.startCheck();
  }
}
