package com.ixmemex.evlador.sharkscope;

import com.evlador.parser.logger.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.io.support.ClassicRequestBuilder;

public class SharkScopeClient {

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
