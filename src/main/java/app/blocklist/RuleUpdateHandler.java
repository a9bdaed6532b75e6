package app.blocklist;

import analytics.AnalyticsLogger;

import api.ApiResponseMetadata;
import api.BaseApiService;
import api.RequestResult;
import api.ResponseUtilsKt;

import app.preferences.PreferenceRepository;

import json.JsonUtils;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import result.RetrievalResult;

import timber.log.Timber;

/**
 * The part both block/allow list retrievers share: turning a successful HTTP response into a
 * BlockAllowListDelta. The body is the usual envelope whose result.records holds from_version,
 * current_version, and the to_add and to_remove lists of {name, action} items.
 */
public abstract class RuleUpdateHandler extends BaseApiService {

    public final AnalyticsLogger analyticsProxy;

    public RuleUpdateHandler(PreferenceRepository preferenceRepository, AnalyticsLogger analyticsProxy) {
        super(preferenceRepository);
        Intrinsics.checkNotNullParameter(analyticsProxy, "analyticsProxy");
        this.analyticsProxy = analyticsProxy;
    }

    /**
     * A failed meta status, or records that don't hold a delta, count as a bad response: the
     * event badResponseEventName is logged and BAD_RESPONSE_CONTENT returned.
     */
    public final RetrievalResult<RequestResult, BlockAllowListDelta> handleRuleUpdate(Response response, String username, String requestName, String badResponseEventName) {
        Map<String, ?> bodyMap = ResponseUtilsKt.parseBodyToMap(response.body());
        ApiResponseMetadata metadata = ResponseUtilsKt.parseMetadata(bodyMap);
        BlockAllowListDelta delta = null;
        if (metadata.isSuccess()) {
            try {
                delta = parseDelta(bodyMap);
            } catch (RuntimeException e) {
                Timber.e(e, "Couldn't read the block/allow list delta from %s", requestName);
            }
        }
        if (delta == null) {
            analyticsProxy.logEvent(badResponseEventName);
            return new RetrievalResult.RequestOutcome<>(handleBadResponse(requestName, username, metadata));
        }
        Timber.i("Successfully called %s, url: '%s', username: '%s', delta: %s -> %s, %s to add, %s to remove", requestName, response.request().url(), username, delta.fromVersion, delta.currentVersion, delta.toAdd.size(), delta.toRemove.size());
        return new RetrievalResult.RetrievalSuccess<>(delta);
    }

    private static BlockAllowListDelta parseDelta(Map<String, ?> bodyMap) {
        Map result = JsonUtils.getMap("result", bodyMap);
        Map records = result != null ? JsonUtils.getMap("records", result) : null;
        if (records == null) {
            return null;
        }
        // Gson reads every JSON number as a Double.
        int fromVersion = ((Number) records.get("from_version")).intValue();
        int currentVersion = ((Number) records.get("current_version")).intValue();
        return new BlockAllowListDelta(fromVersion, currentVersion, parseItems((List) records.get("to_add")), parseItems((List) records.get("to_remove")));
    }

    private static ArrayList<BlockAllowListItem> parseItems(List items) {
        ArrayList<BlockAllowListItem> parsed = new ArrayList<>();
        for (Object item : items) {
            Map itemMap = (Map) item;
            parsed.add(new BlockAllowListItem((String) itemMap.get("name"), (String) itemMap.get("action")));
        }
        return parsed;
    }
}
