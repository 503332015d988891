/*
 * Subclass of Glide's RequestOptions that serves as the app's options type. Only apply is
 * overridden, narrowing its return type so that chained calls stay typed as GlideOptions.
 */
package com.ralranix.agri.common.glide;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's RequestOptions type, as Glide's annotation processor names it beside GlideRequests:
 * GlideRequests keeps its default options as GlideOptions, copying plain RequestOptions into one.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @NonNull
    @Override
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideOptions) super.apply(options);
    }
}
