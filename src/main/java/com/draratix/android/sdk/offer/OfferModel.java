/*
 * A plain, immutable Offer implementation: the parser's values are kept in public final fields,
 * and each getter returns its field unchanged. Web traffic and MRAID offers are built around one
 * of these.
 */
package com.draratix.android.sdk.offer;

public final class OfferModel implements Offer {

    /**
     * This is non-null when built by OfferParser, since parse fails without an id.
     */
    public final String id;
    public final String title;
    public final String description;
    /**
     * The parser compares this exactly against "web_traffic" and "mraid" to choose a subtype.
     */
    public final String type;
    public final String catalogFrameUrl;
    public final String rewardToken;
    /**
     * This is false when the JSON omits show_close_button.
     */
    public final boolean showCloseButton;
    /**
     * This is 8 unless the offer JSON sets offer_initiation_timeout_in_seconds; MRAID offers also
     * reuse it as their page-ready default.
     */
    public final int offerInitiationTimeout;
    /**
     * The parser only produces PORTRAIT, LANDSCAPE or ANY.
     */
    public final Orientation allowedOrientation;
    /**
     * This is 1200 unless the offer JSON sets webview_timeout.
     */
    public final int webviewTimeout;
    /**
     * This is null when the dialog JSON was missing, empty or lacked a required key.
     */
    public final ConfirmationDialog cancellationDialog;
    public final String userAgent;

    /**
     * Values are stored as given, with no checks. Defaults such as 8 and 1200 come from the
     * parser, and the title, description, dialog, reward token and user agent may be null.
     */
    public OfferModel(
        String id,
        String title,
        String description,
        String type,
        String catalogFrameUrl,
        String rewardToken,
        boolean showCloseButton,
        int offerInitiationTimeout,
        Orientation allowedOrientation,
        int webviewTimeout,
        ConfirmationDialog cancellationDialog,
        String userAgent) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
        this.catalogFrameUrl = catalogFrameUrl;
        this.rewardToken = rewardToken;
        this.showCloseButton = showCloseButton;
        this.offerInitiationTimeout = offerInitiationTimeout;
        this.allowedOrientation = allowedOrientation;
        this.webviewTimeout = webviewTimeout;
        this.cancellationDialog = cancellationDialog;
        this.userAgent = userAgent;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getCatalogFrameUrl() {
        return catalogFrameUrl;
    }

    @Override
    public String getRewardToken() {
        return rewardToken;
    }

    @Override
    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    @Override
    public int getOfferInitiationTimeout() {
        return offerInitiationTimeout;
    }

    @Override
    public Orientation getAllowedOrientation() {
        return allowedOrientation;
    }

    @Override
    public int getWebviewTimeout() {
        return webviewTimeout;
    }

    @Override
    public ConfirmationDialog getCancellationDialog() {
        return cancellationDialog;
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }
}
