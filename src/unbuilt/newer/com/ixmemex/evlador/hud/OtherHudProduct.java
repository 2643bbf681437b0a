/*
 * Describes another HUD product by its product name, process name and window-title regular
 * expression, loaded from a CSV resource on the classpath. loadOtherHudProducts reads the file on
 * each call and skips the header row. It builds one instance per record from its first three
 * columns and returns them as an immutable list. Any read or parse failure is logged and rethrown
 * as an unchecked exception.
 */
package com.ixmemex.evlador.hud;

import com.csvreader.CsvReader;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Resources;
import com.evlador.parser.logger.Log;

import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public final class OtherHudProduct {
    private final String productName;
    private final String processName;
    private final String windowTitle;
    private final Pattern windowTitlePattern;

    private OtherHudProduct(String productName, String processName, String windowTitle) {
        this.productName = productName;
        this.processName = processName;
        this.windowTitle = windowTitle;
        // The title is compiled when the instance is built, so a malformed pattern in the CSV
        // throws here, and loadOtherHudProducts turns that into its RuntimeException.
        this.windowTitlePattern = Pattern.compile(windowTitle);
    }

    public static ImmutableList<OtherHudProduct> loadOtherHudProducts() {
        try {
            List<OtherHudProduct> productList = new ArrayList<>();
            URL resource = Resources.getResource("com/ixmemex/evlador/hud/hud_product_process_info.csv");
            try (Reader reader = Resources.asCharSource(resource, Charsets.UTF_8).openBufferedStream()) {
                CsvReader csvReader = new CsvReader(reader);
                // The first record is consumed as headers; the columns after it are read by
                // position, not by header name.
                csvReader.readHeaders();
                while (csvReader.readRecord()) {
                    String productName = csvReader.get(0);
                    String processName = csvReader.get(1);
                    String windowTitle = csvReader.get(2);
                    OtherHudProduct p = new OtherHudProduct(productName, processName, windowTitle);
                    productList.add(p);
                }
            }
            return ImmutableList.copyOf(productList);
        } catch (Exception e) {
            Log.error("Unable to load list of other hud products from com/ixmemex/evlador/hud/hud_product_process_info.csv");
            // A missing resource or a bad row aborts the whole load instead of returning a partial
            // list.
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
        return "OtherHudProduct{" +
                "productName='" + productName + '\'' +
                ", processName='" + processName + '\'' +
                ", windowTitle='" + windowTitle + '\'' +
                '}';
    }
}
