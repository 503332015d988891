/*
 * Specializes Glide's RequestManager so that every builder it hands out is a GlideRequest rather
 * than the base RequestBuilder, letting callers chain the GlideRequest-specific options. The
 * as(Class) override is the one factory for builders. The base asBitmap, asGif, asDrawable, load,
 * download and asFile methods all build through as(), so their results are already GlideRequest
 * objects and the casts here only narrow the declared return type. Default options set on this
 * manager pass through setRequestOptions, which converts plain RequestOptions into GlideOptions
 * before storing them.
 */
package com.ralranix.agri.common.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {

    /**
     * Constructor for RequestManager. You can obtain a RequestManager via
     * {@link Glide#with(Context)}.
     */
    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        // All state is kept by the base class; the lifecycle decides when this manager's requests
        // are paused, resumed or cleared.
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Changing the builder type created here would make every cast below fail with
        // ClassCastException.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /** 需要apply的代理方法 */
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(RequestOptions requestOptions) {
        // The cast only narrows the return type so chained calls keep the GlideRequests type; the
        // options end up in setRequestOptions below.
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    /** 需要apply的代理方法 */
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /** 需要apply的代理方法 */
    @Override
    public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    // Below are generated methods that allow access to GlideOptions from GlideRequest.

    /** 生成的代理方法 */
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // The base method calls as(Bitmap.class) and then applies bitmap decoding, so the object
        // returned is the GlideRequest created above.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        // Each load overload starts from asDrawable(), so the result is typed Drawable whatever
        // the model is.
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<Drawable> load(Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<Drawable> load(Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<Drawable> load(File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<Drawable> load(Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    /** 生成的代理方法 */
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public GlideRequest<Drawable> load(URL url) {
        // Kept only because the base method is deprecated; it still loads through asDrawable().
        return (GlideRequest<Drawable>) super.load(url);
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<Drawable> load(byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<File> downloadOnly() {
        // downloadOnly, download and asFile build File-typed requests that yield the cached file
        // instead of a decoded image.
        return (GlideRequest<File>) super.downloadOnly();
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<File> download(Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    /** 生成的代理方法 */
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    /** 需要apply的代理方法 */
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // The stored default options always end up as a GlideOptions, so builders created
        // afterwards start from that type.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            // apply copies every setting of toSet onto a fresh GlideOptions.
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }
}
