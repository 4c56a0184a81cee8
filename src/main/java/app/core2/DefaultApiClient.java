package app.core2;

import app.api.ApiClient;

/**
 * A concrete ApiClient with no added behavior.
 */
public final class DefaultApiClient extends ApiClient {}
