package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.replayer.HandLoader;
import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;

public class SharkScopeClient {

  private static final SharkScopeClient INSTANCE = new SharkScopeClient();

  private volatile Runnable updateListener;

  public static SharkScopeClient getInstance() {
    return INSTANCE;
  }

  /** Runs after each hand that lookupHands sent has been analysed, on a background thread. */
  public void setUpdateListener(Runnable updateListener) {
    this.updateListener = updateListener;
  }

  /**
   * Sends the hands, one after another on the SharkScope executor, to SharkScope's AI hand analysis;
   * each analysis is saved with its hand. A hand that fails is logged and the rest go on.
   */
  public void lookupHands(List<Integer> handIds) {
    for (final Integer handId : handIds) {
      SharkScopeController.getInstance().getExecutor().submit(() -> {
        try {
          SharkScopeController.getInstance().analyzeHandLimited(HandLoader.loadHand(handId), new HashMap<>(), handId);
        } catch (Exception e) {
          Log.error("SharkScope could not analyse hand " + handId, e);
        }
        final Runnable listener = updateListener;
        if (listener != null) {
          listener.run();
        }
      });
    }
  }

  /** Reads a SharkScope JSON reply for the query URI. */
  public String query(URI uri, SharkScopeCredentials credentials) throws IOException {
    return new SharkScopeHttpClient().requestJson(uri, credentials);
  }

  /** Reads a JSON reply; transport errors are rethrown as they are. */
  @SneakyThrows
  public String fetchResponse(String url, SharkScopeCredentials credentials) {
    return new SharkScopeHttpClient().getJson(url, credentials);
  }

  /**
   * Posts the XML body, UTF-8 encoded, with the current service credentials. A new client is
   * created and closed for each call. IOException is logged and rethrown unchecked, so callers get
   * a RuntimeException rather than null.
   */
  public static String post(String xml, String path) {
    try {
      ClassicRequestBuilder post = SharkScopeUtil.createXmlRequest(path, SharkScopeService.getInstance().getCredentials());
      post.setEntity(new StringEntity(xml, StandardCharsets.UTF_8));
      try (CloseableHttpClient httpClient = SharkScopeUtil.createHttpClient()) {
        return httpClient.execute(post.build(), new SharkScopeResponseHandler2());
      }
    } catch (IOException e) {
      Log.error("Error performing SharkScope post", e);
      throw new RuntimeException(e);
    }
  }

}
