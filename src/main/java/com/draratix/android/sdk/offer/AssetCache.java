/*
 * Tracks the caching state of one media asset and exposes it as JSON in two forms. serialize
 * writes every field under its own keys, while getParameters builds a smaller parameter object
 * with other key names; for example, assetLength goes out as "Length" in one and as "asset_size"
 * in the other. The fields are public and mutable, and both methods read them at call time.
 */
package com.draratix.android.sdk.offer;

import com.draratix.android.sdk.parameters.ParameterProvider;
import com.draratix.android.sdk.preload.Serializable;

import java.util.HashSet;
import java.util.Set;

import kotlin.coroutines.Continuation;

import org.json.JSONException;
import org.json.JSONObject;

public final class AssetCache implements ParameterProvider, Serializable {
    public long assetLength;
    public int mediaDownloadFailures;
    public String lastCacheDate;
    public boolean cacheComplete;
    public String mediaAssetUrl;
    public Set<String> preloadedOffers;

    public AssetCache(String mediaAssetUrl) {
        this.mediaAssetUrl = mediaAssetUrl;
        // The set starts empty, and 3 is only its initial capacity.
        preloadedOffers = new HashSet<>(3);
    }

    @Override
    public JSONObject serialize() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Length", assetLength);
        jsonObject.put("media_download_failures", mediaDownloadFailures);
        jsonObject.put("LastCacheDate", lastCacheDate);
        jsonObject.put("CacheComplete", cacheComplete);
        jsonObject.put("mediaAssetURL", mediaAssetUrl);
        // JSONObject.wrap turns the set into a JSONArray, and a null set becomes JSONObject.NULL.
        jsonObject.put("PreloadedOffers", JSONObject.wrap(preloadedOffers));
        return jsonObject;
    }

    @Override
    public Object getParameters(Continuation<? super JSONObject> continuation) {
        try {
            JSONObject parameters = new JSONObject();
            // putOpt leaves out last_cache_date while it is null; the other three values are
            // primitives and are always present.
            parameters.putOpt("last_cache_date", lastCacheDate)
                .put("asset_complete", cacheComplete)
                .putOpt("asset_size", assetLength)
                .putOpt("asset_caching_failures", mediaDownloadFailures);
            return parameters;
        } catch (JSONException exception) {
            throw AssetCache.<RuntimeException>sneakyThrow(exception);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original exception propagates as it is.
        throw (T) thrown;
    }
}
