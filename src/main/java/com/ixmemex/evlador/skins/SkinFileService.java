/*
 * Fetches a list of skin descriptions and downloads single skin files from the configured base
 * URL. Each request is signed with a token built from the current Unix time in seconds and the
 * configured code, so every token belongs to the second it was made in. The shared singleton holds
 * no changing state, and each call creates its own client.
 */
package com.ixmemex.evlador.skins;

import com.ixmemex.evlador.AppConfig;
import com.ixmemex.evlador.sharkscope.SharkScopeClient3;
import com.ixmemex.evlador.sharkscope.SharkScopeCredentials;
import com.ixmemex.evlador.util.Digests;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SkinFileService {

    private static final SkinFileService instance = new SkinFileService();
    private static final String baseUrl = AppConfig.getProperty("skininfofile_url");
    private static final String apiCode = AppConfig.getProperty("skininfofile_code");

    private SkinFileService() {}

    public static SkinFileService getInstance() {
        return instance;
    }

    /**
     * Gson parses the response body as a JSON array of SkinFileInfo. Arrays.asList wraps that
     * array, so the returned list has a fixed size and is backed by the parsed array.
     */
    public List<SkinFileInfo> fetchSkinInfoList() {
        long nowInSeconds = new Date().getTime() / 1000;
        // The long is joined as text before hashing. For example, 12345678 ms gives 12345 seconds,
        // and the hash input is "12345" followed by apiCode.
        String token = Digests.sha1Hex(nowInSeconds + apiCode);
        String url = baseUrl + "skins?t=" + nowInSeconds + "&a=" + token;
        SharkScopeCredentials credentials = SharkScopeCredentials.create("SKININFO_USERNAME", "SKININFO_PASSWORD");
        SharkScopeClient3 client = new SharkScopeClient3();
        String skinInfoList = client.get(url, credentials);
        return Arrays.asList(new Gson().fromJson(skinInfoList, SkinFileInfo[].class));
    }

    public byte[] downloadSkinFile(final String filename) {
        // A blank filename and a malformed URI both fall into the catch below. They reach the
        // caller as checked exceptions that this method does not declare.
        try {
            if (StringUtils.isBlank(filename)) {
                throw new IOException("Filename empty.");
            }
            long nowInSeconds = new Date().getTime() / 1000;
            String token = Digests.sha1Hex(nowInSeconds + apiCode);
            String url = baseUrl + "skin_file?file=" + filename + "&t=" + nowInSeconds + "&a=" + token;
            SharkScopeClient3 client = new SharkScopeClient3();
            final URI uri = new URI(url);
            return client.download(uri);
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

}
