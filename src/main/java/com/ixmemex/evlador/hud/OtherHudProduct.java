/*
 * Describes other HUD products by product name, process name and a window title regular
 * expression, read from a CSV resource on the classpath. loadAll reads every record after the
 * header row into an unmodifiable list. Each instance compiles its title expression into a Pattern
 * once, at construction.
 */
package com.ixmemex.evlador.hud;

import com.csvreader.CsvReader;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import org.jetbrains.annotations.NotNull;

public final class OtherHudProduct {

  private final String productName;
  private final String processName;
  private final String windowTitle;
  private final Pattern windowTitlePattern;

  private OtherHudProduct(final String productName, final String processName, final String windowTitle) {
    this.productName = productName;
    this.processName = processName;
    this.windowTitle = windowTitle;
    // Because the pattern is compiled here, an invalid expression in the CSV fails while the list
    // is loading and is caught by loadAll's handler.
    this.windowTitlePattern = Pattern.compile(windowTitle);
  }

  public static ImmutableList<OtherHudProduct> loadAll() {
    try {
      final List<OtherHudProduct> list = new ArrayList<OtherHudProduct>();
      // Try-with-resources closes the reader whether reading succeeds or throws.
      try (final Reader reader = Resources.asCharSource(Resources.getResource("com/ixmemex/evlador/hud/hud_product_process_info.csv"),
          Charsets.UTF_8).openBufferedStream()) {
        final CsvReader csvReader = new CsvReader(reader);
        // The first row is taken as the headers, so records start at the second row.
        csvReader.readHeaders();
        while (csvReader.readRecord()) {
          // Columns are read by position, not by header name: 0 is the product name, 1 the process
          // name and 2 the title expression.
          final String productName = csvReader.get(0);
          final String windowTitle = csvReader.get(2);
          final String processName = csvReader.get(1);

          final OtherHudProduct otherHudProduct = new OtherHudProduct(productName, processName, windowTitle);
          list.add(otherHudProduct);
        }
      }
      return ImmutableList.copyOf(list);
    } catch (Exception e) {
      Log.error("Unable to load list of other hud products from " + "com/ixmemex/evlador/hud/hud_product_process_info.csv");
      throw new RuntimeException(e);
    }
  }

  public String getProductName() {
    return productName;
  }

  public String getProcessName() {
    return processName;
  }

  public String getWindowTitle() {
    return windowTitle;
  }

  @NotNull
  public Pattern getWindowTitlePattern() {
    return windowTitlePattern;
  }

  @Override
  public String toString() {
    return "OtherHudProduct{" + "productName='" + productName + '\'' + ", processName='" + processName + '\'' +
      ", windowTitle='" + windowTitle + '\'' + '}';
  }
}
