/*
 * Fetches a list of skin files and single skin files over HTTP from a configured base URL. Each
 * request is signed the same way: the current Unix time in seconds is joined with the configured
 * code and SHA-1 hashed, and both the time and the hash go in the query string. listSkinFiles
 * decodes a JSON array into SkinFileInfo objects, while downloadSkinFile returns the raw bytes.
 * Callers share one eagerly created instance through getInstance.
 */
package com.ixmemex.evlador.skins;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.sharkscope.SharkScopeClient2;
import com.ixmemex.evlador.sharkscope.SharkScopeCredentials;
import com.ixmemex.evlador.util.Hashes;
import com.google.gson.Gson;
import lombok.SneakyThrows;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SkinInfoService {

    private static final SkinInfoService instance = new SkinInfoService();
    private static final String baseUrl = AppConfig.getProperty("skininfofile_url");
    private static final String skinCode = AppConfig.getProperty("skininfofile_code");

    private SkinInfoService() {
    }

    public static SkinInfoService getInstance() {
        return instance;
    }

    @SneakyThrows
    public List<SkinFileInfo> listSkinFiles() {
        // Seconds, not milliseconds; the same t goes into both the hash and the query string, so
        // the two always match.
        long t = new Date().getTime() / 1000;
        String auth = Hashes.sha1HexUtf8(t + skinCode);
        // Paths are appended straight onto baseUrl, so the configured value must already end with
        // a separator.
        String url = baseUrl + "skins?t=" + t + "&a=" + auth;
        SharkScopeCredentials creds = SharkScopeCredentials.create("SKININFO_USERNAME", "SKININFO_PASSWORD");
        String json = new SharkScopeClient2().getJson(url, creds);
        Gson gson = new Gson();
        SkinFileInfo[] skinFileInfoArray = gson.fromJson(json, SkinFileInfo[].class);
        // Arrays.asList gives a fixed-size list backed by the decoded array, so add or remove
        // throws UnsupportedOperationException.
        return Arrays.asList(skinFileInfoArray);

    }

    @SneakyThrows
    public byte[] downloadSkinFile(String filename) {
        // A null, empty or whitespace-only name is rejected before any request is built.
        if (StringUtils.isBlank(filename)) {
            throw new IOException("Filename empty.");
        }
        long t = new Date().getTime() / 1000;
        String auth = Hashes.sha1HexUtf8(t + skinCode);
        String url = baseUrl + "skin_file?file=" + filename + "&t=" + t + "&a=" + auth;
        // A filename with characters not allowed in a URI makes new URI throw URISyntaxException,
        // which escapes undeclared through SneakyThrows.
        return new SharkScopeClient2().getBytes(new URI(url));

    }

}
