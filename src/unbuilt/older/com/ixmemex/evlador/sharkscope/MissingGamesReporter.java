/*
 * Uploads a missing-tournaments XML report as a gzipped object to an S3 bucket using a signed PUT.
 * reportMissingGames builds an object key from the stored SharkScope username, or "unknown_user",
 * plus the current epoch milliseconds. signRequest HMAC-SHA1s a string made of the method, content
 * type, date, x-amz headers and resource path under the configured secret and base64-encodes the
 * result. The body is compressed by gzipString. Every failure, including a status outside 200 to
 * 210, ends as MissingTournamentsResponseException after the XML is logged.
 */
package com.ixmemex.evlador.sharkscope;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.preferences.Preferences;
import com.ixmemex.evlador.preferences.UserDefaults;
import com.ixmemex.evlador.util.AppDiagnostics;
import com.ixmemex.evlador.util.AppSettings;
import com.ixmemex.evlador.util.HttpUtil;
import com.google.common.io.BaseEncoding;
import com.evlador.parser.logger.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.Lombok;
import org.apache.commons.lang3.SystemUtils;
import org.apache.hc.client5.http.classic.methods.HttpPut;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.io.entity.ByteArrayEntity;
import org.jetbrains.annotations.NotNull;

/**
 * Reports missing games to SharkScope by uploading the gzipped XML to its S3 bucket.
 */
public class MissingGamesReporter extends TournamentReporter {

  /**
   * Both values are read from AppConfig when the class loads. The key id is sent in the
   * Authorization header, and the secret is used only as the HMAC key.
   */
  public static final String awsKeyId = AppConfig.getProperty("sharkscope_aws_key_id");
  public static final String awsSecretAccessKey = AppConfig.getProperty("sharkscope_secret_access_key");

  @Override
  @NotNull
  public void reportMissingGames(String reportMissingTournamentsXML) {

    String mediaType = "application/octet-stream";
    String storageClass = "REDUCED_REDUNDANCY";
    // Mac hosts report "desktopmac" and others "desktop". The same value must appear in the signed
    // string and in the x-amz-meta-application header.
    String appName = SystemUtils.IS_OS_MAC ? "desktopmac" : "desktop";

    try(CloseableHttpClient httpClient = HttpClients.createDefault()) {

      String bucketName = "ss-missinggames";
      String host = bucketName + ".s3.amazonaws.com";
      String username = Preferences.getString(UserDefaults.SHARK_SCOPE_USERNAME);
      if (username == null || username.trim().isEmpty()) {
        username = "unknown_user";
      }
      // For a user "u1" at epoch millisecond 1000, the key is "u1-1000-direct.xml.gz".
      String objectKey = username + "-" + new Date().getTime() + "-direct.xml.gz";

      String url = "https://" + host + "/" + objectKey;

      // Create an instance of HttpPut.
      HttpPut httpPut = new HttpPut(url);

      // The English locale keeps day and month names in the fixed header form. The one dateValue
      // is used in both the signature and the Date header, so they match.
      SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
      String dateValue = dateFormat.format(new Date());

      // assemble string for request signing
      String stringToSign = "PUT\n" +
                            "\n" +
                            mediaType + "\n" +
                            dateValue + "\n" +
                            "x-amz-meta-application:" + appName + "\n" +
                            "x-amz-meta-username:" + username + "\n" +
                            "x-amz-storage-class:" + storageClass + "\n" +
                            "/" + bucketName + "/" + objectKey;

      // The signed text must match the sent headers exactly. The empty line stands for the absent
      // Content-MD5, and the x-amz headers are listed lowercase in alphabetical order before the
      // /bucket/key resource, as the S3 HMAC-SHA1 scheme expects.
      String signature = signRequest(stringToSign);
      String authHeaderValue = "AWS " + awsKeyId + ":" + signature;

      httpPut.setHeader("Host", host);
      httpPut.setHeader("Date", dateValue);
      httpPut.setHeader("Content-type", mediaType);
      httpPut.setHeader("Authorization", authHeaderValue);
      httpPut.setHeader("x-amz-storage-class", storageClass);
      httpPut.setHeader("x-amz-meta-application", appName);
      httpPut.setHeader("x-amz-meta-username", username);
      httpPut.setHeader("username", username);
      httpPut.setHeader("application", AppSettings.APP_NAME);
      httpPut.setHeader("User-Agent", HttpUtil.userAgent());
      httpPut.setHeader("iid", AppDiagnostics.getInstanceId());

      byte[] compressedBytes = gzipString(reportMissingTournamentsXML);
      HttpEntity entity = new ByteArrayEntity(compressedBytes, 0, compressedBytes.length, ContentType.APPLICATION_OCTET_STREAM);
      httpPut.setEntity(entity);

      // Only codes 200 through 210 count as success; any other code logs the code and the XML,
      // then throws.
      int responseCode = httpClient.execute(httpPut).getCode();
      if (responseCode < 200 || responseCode > 210) {
        Log.error("HTTP response code: " + responseCode);
        Log.error("XML submitted to reportmissinggames:");
        Log.error(reportMissingTournamentsXML);
        throw new MissingTournamentsResponseException();
      }
    } catch (Exception ex) {
      // Rethrows the exception raised above unchanged so it is not logged twice. Any other
      // exception, such as an IOException from the client or from gzip, is logged with the XML and
      // replaced by a new MissingTournamentsResponseException that carries no cause.
      if (ex instanceof MissingTournamentsResponseException) {
        throw (MissingTournamentsResponseException) ex;
      } else {
        Log.error("Cannot report missing tournaments, unexpected error: " + ex);
        Log.error("XML submitted to reportmissinggames:");
        Log.error(reportMissingTournamentsXML);
        throw new MissingTournamentsResponseException();
      }
    }
  }

  private String signRequest(String stringToSign) {
    // The secret's bytes come from String.getBytes() with the platform default charset, while
    // hmacSha1 encodes the signed text as UTF-8.
    return BaseEncoding.base64().encode(hmacSha1(stringToSign, awsSecretAccessKey.getBytes()));
  }

  private byte[] gzipString(String input) throws IOException {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    // Closing the gzip stream writes its trailer, which is why toByteArray is called only after
    // close.
    GZIPOutputStream gzipOut = new GZIPOutputStream(byteStream);
    gzipOut.write(input.getBytes(StandardCharsets.UTF_8));
    gzipOut.flush();
    gzipOut.close();
    byteStream.close();
    return byteStream.toByteArray();
  }

  private byte[] hmacSha1(String value, byte[] key) {
    try {
      String algorithm = "HmacSHA1";
      Mac mac = Mac.getInstance(algorithm);
      mac.init(new SecretKeySpec(key, algorithm));
      byte[] rawHmac = mac.doFinal(value.getBytes(StandardCharsets.UTF_8));
      return rawHmac;
    } catch (Throwable t) {
      // Any failure, such as an unavailable algorithm or an invalid key, is rethrown unchecked
      // through Lombok.sneakyThrow without wrapping.
      throw Lombok.sneakyThrow(t);
    }
  }

}
