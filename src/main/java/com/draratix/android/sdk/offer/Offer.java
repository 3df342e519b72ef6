/*
 * Defines the Offer contract and the parser that turns offer JSON into one. parse reads the shared
 * fields into an OfferModel, filling defaults for missing timeouts, orientation and URLs. It then
 * uses the type string to wrap that model in a WebTrafficOffer or an MraidOffer, or it returns the
 * model itself. Errors in the cancellation dialog only drop the dialog, but any other JSON or
 * runtime error is logged, reported through the given ClientErrorReporter with severity 2, and
 * returned as a Failure.
 */
package com.draratix.android.sdk.offer;

import com.draratix.android.sdk.analytics.ClientErrorReporter;
import com.draratix.android.sdk.footer.WebTrafficFooter;
import com.draratix.android.sdk.header.WebTrafficHeader;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.DraraTixProperties;
import com.draratix.android.sdk.utility.JsonUtils;
import com.draratix.android.sdk.utility.Result;
import com.draratix.android.sdk.utility.UrlUtils;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public interface Offer extends Serializable {
    int SCHEMA_VERSION = 0;

    /**
     * This is read with getString, so offer JSON without an id fails to parse.
     */
    String getId();

    /**
     * The type also picks the concrete class: "web_traffic" and "mraid" get wrappers, and any
     * other value stays an OfferModel.
     */
    String getType();

    String getCatalogFrameUrl();

    String getRewardToken();

    boolean isShowCloseButton();

    /**
     * The parser uses 8 when offer_initiation_timeout_in_seconds is missing or is not a number.
     */
    int getOfferInitiationTimeout();

    /**
     * This is ANY unless the field is exactly "portrait" or "landscape".
     */
    Orientation getAllowedOrientation();

    /**
     * The parser uses 1200 when webview_timeout is missing or is not a number.
     */
    int getWebviewTimeout();

    /**
     * This is null when the offer has no cancellation dialog or its dialog JSON is malformed.
     */
    ConfirmationDialog getCancellationDialog();

    String getUserAgent();

    /**
     * Consolidated parsing logic to create a new [Offer], while allowing the specific offer type to be
     * addressed via submodels within the offer.
     */
    final class OfferParser {
        /**
         * A stateless shared instance; parse keeps all its data in local variables.
         */
        public static final OfferParser INSTANCE = new OfferParser();

        private static final String FIELD_ID = "id";
        private static final String FIELD_TITLE = "title";
        private static final String FIELD_DESCRIPTION = "description";
        private static final String FIELD_TYPE = "type";
        private static final String FIELD_CATALOG_FRAME_URL = "catalog_frame_url";
        private static final String FIELD_REWARD_TOKEN = "reward_token";
        private static final String FIELD_SHOW_CLOSE_BUTTON = "show_close_button";
        private static final String FIELD_OFFER_INITIATION_TIMEOUT =
            "offer_initiation_timeout_in_seconds";
        private static final String FIELD_ALLOWED_ORIENTATION = "allowed_orientation";
        private static final String FIELD_WEBVIEW_TIMEOUT = "webview_timeout";
        private static final String FIELD_CONFIRMATION_DIALOG = "cancellation_dialog";
        private static final String FIELD_USER_AGENT = "user_agent";

        private static final String FIELD_SKIP_PROSCENIUM_SCREEN = "skip_proscenium";
        private static final String FIELD_SKIP_THANK_YOU_SCREEN = "skip_thank_you_screen";
        private static final String FIELD_HEADER = "web_traffic_header";
        private static final String FIELD_FOOTER = "footer";

        private static final String FIELD_PRELOAD_PLAYER_URL = "preload_player_url";
        private static final String FIELD_PRELOAD_MRAIDPAGE_READY_TIMEOUT =
            "preloaded_mraid_page_ready_timeout";

        /**
         * Used when the key is absent, and through offerInitiationTimeout it also becomes the
         * MRAID page-ready default.
         */
        private static final int OFFER_INITIATION_TIMEOUT_DEFAULT = 8;
        private static final int WEB_VIEW_TIMEOUT_DEFAULT = 1200;

        /**
         * @param jsonString a string containing a valid json offer
         * @param isPreload whether the offer is being preloaded
         * @param clientErrorController receives parsing errors
         */
        public final Result<Offer> parse(
            String jsonString,
            boolean isPreload,
            ClientErrorReporter clientErrorController) {
            // Any JSONException or RuntimeException below ends the parse as a Failure; the dialog
            // is the one part whose errors are caught locally.
            try {
                JSONObject offerJson = new JSONObject(jsonString);

                // getString throws when id is absent, which sends control to the JSONException
                // handler.
                String id = offerJson.getString(FIELD_ID);
                String title = JsonUtils.getStringOrNull(offerJson, FIELD_TITLE);
                String description = JsonUtils.getStringOrNull(offerJson, FIELD_DESCRIPTION);
                String type = offerJson.getString(FIELD_TYPE);
                UrlUtils urlUtils = UrlUtils.INSTANCE;
                // The URL is resolved through UrlUtils with the base URL plus
                // "/embedded_offers/player" as the default, along with the preload flag and the
                // reporter.
                String catalogFrameUrl = urlUtils.getFromOrCache(
                    offerJson,
                    FIELD_CATALOG_FRAME_URL,
                    DraraTixProperties.INSTANCE.getBaseUrl() + "/embedded_offers/player",
                    isPreload,
                    clientErrorController
                );
                String rewardToken = JsonUtils.getStringOrNull(offerJson, FIELD_REWARD_TOKEN);
                // optBoolean yields false when the key is missing.
                boolean showCloseButton = offerJson.optBoolean(FIELD_SHOW_CLOSE_BUTTON);
                int offerInitiationTimeout = offerJson.optInt(
                    FIELD_OFFER_INITIATION_TIMEOUT,
                    OFFER_INITIATION_TIMEOUT_DEFAULT
                );
                // Matching is exact and case-sensitive, so "Portrait" and a missing key both give
                // ANY.
                String allowedOrientationKey = offerJson.optString(FIELD_ALLOWED_ORIENTATION, "");
                Orientation allowedOrientation;
                if ("portrait".equals(allowedOrientationKey)) {
                    allowedOrientation = Orientation.PORTRAIT;
                } else if ("landscape".equals(allowedOrientationKey)) {
                    allowedOrientation = Orientation.LANDSCAPE;
                } else {
                    allowedOrientation = Orientation.ANY;
                }

                int webviewTimeout =
                    offerJson.optInt(FIELD_WEBVIEW_TIMEOUT, WEB_VIEW_TIMEOUT_DEFAULT);

                // The dialog is read as a string and then parsed again as its own JSON object.
                String cancellationDialogJson = JsonUtils.getStringOrNull(offerJson, FIELD_CONFIRMATION_DIALOG);
                Result<ConfirmationDialog> cancellationDialogResult;
                // A null or empty dialog string becomes a Failure here rather than an error for
                // the whole offer.
                if (cancellationDialogJson == null || cancellationDialogJson.length() == 0) {
                    cancellationDialogResult = new Result.Failure("String is null or empty", 0, null);
                } else {
                    try {
                        // All three keys are required; for example,
                        // {"message":"Leave?","exit":"Yes"} lacks continue, so getString throws.
                        JSONObject dialogJson = new JSONObject(cancellationDialogJson);
                        String messageText = dialogJson.getString("message");
                        String exitText = dialogJson.getString("exit");
                        String continueText = dialogJson.getString("continue");
                        cancellationDialogResult = new Result.Success<>(
                            new ConfirmationDialog(messageText, exitText, continueText));
                    } catch (JSONException exception) {
                        // The error is caught here so that a bad dialog drops only the dialog
                        // instead of failing the offer.
                        cancellationDialogResult = new Result.Failure(
                            "Exception parsing cancellation dialog", 0, exception);
                    }
                }
                // Any Failure, including the empty case, leaves the dialog null.
                ConfirmationDialog cancellationDialog = cancellationDialogResult instanceof Result.Success
                    ? ((Result.Success<ConfirmationDialog>) cancellationDialogResult).value : null;


                String userAgent = JsonUtils.getStringOrNull(offerJson, FIELD_USER_AGENT);
                // The base model is built for every type and is passed into the subtype wrappers
                // below.
                Offer baseOffer = new OfferModel(
                    id,
                    title,
                    description,
                    type,
                    catalogFrameUrl,
                    rewardToken,
                    showCloseButton,
                    offerInitiationTimeout,
                    allowedOrientation,
                    webviewTimeout,
                    cancellationDialog,
                    userAgent
                );

                // Types other than web_traffic and mraid, including ones with different casing,
                // return the base model.
                Offer offer = baseOffer;
                if ("web_traffic".equals(type)) {
                    // Both skip flags default to false when absent.
                    boolean noProscenium = offerJson.optBoolean(FIELD_SKIP_PROSCENIUM_SCREEN);
                    boolean noThankYouScreen =
                        offerJson.optBoolean(FIELD_SKIP_THANK_YOU_SCREEN);
                    // optJSONObject gives null for a missing or non-object value, and fromJson
                    // receives that null.
                    WebTrafficHeader header = WebTrafficHeader.Companion.fromJson(offerJson.optJSONObject(FIELD_HEADER));
                    WebTrafficFooter footer = WebTrafficFooter.Companion.fromJson(offerJson.optJSONObject(FIELD_FOOTER));
                    // footer title should match the header title
                    if (footer.shouldDisplayFooter) {
                        // This runs after both are parsed so the header's title is available; a
                        // hidden footer keeps its own title.
                        footer.title = header.title;
                    }
                    offer = new WebTrafficOffer(
                        baseOffer,
                        noProscenium,
                        noThankYouScreen,
                        header,
                        footer
                    );
                } else if ("mraid".equals(type)) {
                    // "about:blank" is the default player URL, passed with the same preload flag
                    // and reporter.
                    String preloadPlayerUrl = urlUtils.getFromOrCache(
                        offerJson,
                        FIELD_PRELOAD_PLAYER_URL,
                        "about:blank",
                        isPreload,
                        clientErrorController
                    );
                    // This falls back to the initiation timeout: for example, it is 10 when only
                    // offer_initiation_timeout_in_seconds is 10, and 8 when neither key is set.
                    int mraidPageReadyTimeout = offerJson.optInt(
                        FIELD_PRELOAD_MRAIDPAGE_READY_TIMEOUT,
                        offerInitiationTimeout
                    );

                    // The argument order is the timeout first, then the player URL.
                    offer = new MraidOffer(baseOffer, mraidPageReadyTimeout, preloadPlayerUrl);
                }

                // A parse that gets this far returns Success, even when the dialog was dropped.
                return new Result.Success<>(offer);
            } catch (JSONException jsonException) {
                DraraTixLog.e("Exception was thrown parsing Ad: ", jsonException);
                String message = jsonException.getMessage();
                Objects.requireNonNull(message);
                // The error is reported with the JSON parsing type and severity 2 before the
                // Failure is returned, so the caller still gets a result.
                clientErrorController.reportError(
                    DraraTixErrorType.HYPRErrorTypeJSONParsingFailure,
                    message,
                    2
                );

                // The Failure keeps the exception as its cause for the caller.
                return new Result.Failure(
                    "JSON Exception thrown while parsing ad",
                    0,
                    jsonException
                );
            } catch (RuntimeException exception) {
                DraraTixLog.e("Exception was thrown parsing Ad: ", exception);
                // An exception without a message is reported by its name.
                String message = Objects.toString(exception.getMessage(), exception.toString());
                // Runtime errors get the same error type and severity as JSON errors.
                clientErrorController.reportError(
                    DraraTixErrorType.HYPRErrorTypeJSONParsingFailure,
                    message,
                    2
                );

                return new Result.Failure(
                    "Runtime exception thrown while parsing ad",
                    0,
                    exception
                );
            }
        }
    }
}
