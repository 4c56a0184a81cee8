/*
 * Concrete ApiClient subclass that adds no members of its own.
 */
package app.api;

public final class DefaultApiClient extends ApiClient {}
