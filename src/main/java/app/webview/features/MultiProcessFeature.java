/*
 * Reports multi-process WebView only when the base flag is on and the MULTI_PROCESS feature is
 * supported. In that case the provider's statics give the answer.
 */
package app.webview.features;

import app.util.FileUtils;

/**
 * Multi-process support, as reported by the WebView provider's statics.
 */
public final class MultiProcessFeature extends TypedFeatureFlag {

    public MultiProcessFeature(String name, String name1, int count) {
        super(name, name1, count);
    }

    @Override
    public final boolean isEnabled()
    {
        if (!super.isEnabled()) {
            return false;
        }
        if (FileUtils.isFeatureSupported("MULTI_PROCESS")) {
            // When the feature is supported but its API is not enabled, the method throws instead
            // of returning false.
            if (!FeatureRegistry.multiProcessApi.isEnabled()) {
                throw new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
            }
            return WebViewFactory.provider.getStatics().isMultiProcessEnabled();
        }
        return false;
    }
}
