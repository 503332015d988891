/*
 * Fetches osmdroid map tiles online through an XagTileDownloader, as a tile module provider. The
 * current online tile source sits in an AtomicReference, so setTileSource can swap it while
 * TileLoader reads it from the pool threads. A source that is not an OnlineTileSourceBase is
 * stored as null, which makes every load return null. loadTile builds the tile URL, skips URLs
 * that UrlBackoff still holds back, calls downloadTile, and then records success or failure in the
 * backoff. The optional filesystem cache is handed to the downloader on each call and detached
 * together with the provider.
 */
package com.ralranix.geo.xstation.ui.map;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.ralranix.agri.operation.session.exception.CommandTimeoutException;

import java.util.concurrent.atomic.AtomicReference;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.BitmapPool;
import org.osmdroid.tileprovider.MapTileRequestState;
import org.osmdroid.tileprovider.modules.CantContinueException;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.TileSystem;
import org.osmdroid.util.UrlBackoff;

public class XagMapTileDownloader extends MapTileModuleProviderBase {
    private final AtomicReference<OnlineTileSourceBase> mTileSource;
    private final TileLoader mTileLoader;
    /**
     * Per-URL backoff: a failed URL is pushed back with next, and a successful one is cleared with
     * remove.
     */
    private final UrlBackoff mUrlBackoff;
    /**
     * Null when the one-argument constructor is used, so detach checks it, and the downloader
     * receives it as it is.
     */
    private final IFilesystemCache mFilesystemCache;
    /**
     * Not final, because setTileDownloader may replace it; each downloadTile call reads the
     * current value.
     */
    private XagTileDownloader mTileDownloader;

    public XagMapTileDownloader(ITileSource pTileSource) {
        this(pTileSource, (IFilesystemCache)null);
    }

    public XagMapTileDownloader(ITileSource pTileSource, IFilesystemCache aFilesystemCache) {
        // Thread count and pending queue size come from the global osmdroid Configuration when the
        // provider is built.
        this(pTileSource, aFilesystemCache, Configuration.getInstance().getTileDownloadThreads(), Configuration.getInstance().getTileDownloadMaxQueueSize());
    }

    public XagMapTileDownloader(ITileSource pTileSource, IFilesystemCache aFileSystemCache, int pThreadPoolSize, int pPendingQueueSize) {
        super(pThreadPoolSize, pPendingQueueSize);
        this.mTileSource = new AtomicReference<>();
        this.mTileLoader = new TileLoader();
        this.mUrlBackoff = new UrlBackoff();
        this.mTileDownloader = new XagTileDownloader();
        this.mFilesystemCache = aFileSystemCache;
        // Goes through setTileSource so that a non-online source ends up stored as null.
        this.setTileSource(pTileSource);
    }

    public XagMapTileDownloader.TileLoader getTileLoader() {
        return this.mTileLoader;
    }

    public void detach() {
        super.detach();
        if (this.mFilesystemCache != null) {
            // The cache is detached after the superclass has stopped its workers.
            this.mFilesystemCache.onDetach();
        }

    }

    public int getMinimumZoomLevel() {
        OnlineTileSourceBase tileSource = this.mTileSource.get();
        // With no online source, the minimum zoom is reported as 0 and the maximum falls back to
        // TileSystem's limit.
        return tileSource != null ? tileSource.getMinimumZoomLevel() : 0;
    }

    public int getMaximumZoomLevel() {
        OnlineTileSourceBase tileSource = this.mTileSource.get();
        return tileSource != null ? tileSource.getMaximumZoomLevel() : TileSystem.getMaximumZoomLevel();
    }

    public ITileSource getTileSource() {
        return (ITileSource)this.mTileSource.get();
    }

    public void setTileSource(ITileSource pTileSource) {
        // Any other source type, or null, clears the reference, so loadTile returns null for every
        // tile.
        if (pTileSource instanceof OnlineTileSourceBase) {
            this.mTileSource.set((OnlineTileSourceBase)pTileSource);
        } else {
            this.mTileSource.set(null);
        }

    }

    public void setTileDownloader(XagTileDownloader pTileDownloader) {
        this.mTileDownloader = pTileDownloader;
    }

    /**
     * A null, empty or unparseable HTTP date becomes null, which sends the overload below down its
     * no-server-date branch.
     */
    private long computeExpirationTime(String pDateString) {
        Long pDate = null;
        if (pDateString != null && pDateString.length() > 0) {
            try {
                pDate = Configuration.getInstance().getHttpHeaderDateTimeFormat().parse(pDateString).getTime();
            } catch (Exception e) {
                if (Configuration.getInstance().isDebugMapTileDownloader()) {
                    Log.d("OsmDroid", "Unable to parse expiration tag for tile, using default, server returned " + pDateString, e);
                }
            }
        }

        return this.computeExpirationTime(pDate);
    }

    /**
     * An override duration wins outright, giving now plus the override. Otherwise the extended
     * duration is added to the server date, for example date D with 3600000 gives D + 3600000, or
     * to the one-week fallback.
     */
    protected long computeExpirationTime(Long pDateInMs) {
        Long expirationOverideDuration = Configuration.getInstance().getExpirationOverrideDuration();
        long now = System.currentTimeMillis();
        long expiration;
        if (expirationOverideDuration != null) {
            expiration = expirationOverideDuration;
        } else {
            expiration = Configuration.getInstance().getExpirationExtendedDuration();
            if (pDateInMs != null) {
                return pDateInMs + expiration;
            } else {
                // no server date: one week from now plus the extended duration
                return now + 604800000L + expiration;
            }
        }
        return now + expiration;
    }

    protected String getName() {
        return "Online Tile Download Provider";
    }

    protected String getThreadGroupName() {
        return "downloader";
    }

    public boolean getUsesDataConnection() {
        return true;
    }

    protected class TileLoader extends MapTileModuleProviderBase.TileLoader {
        protected TileLoader() {
            super();
        }

        /**
         * Returns null for a missing source, an empty URL or a URL still in backoff, without
         * trying the network.
         */
        public Drawable loadTile(long aTile) throws CantContinueException {
            OnlineTileSourceBase tileSource = mTileSource.get();
            if (tileSource == null) {
                return null;
            } else {
                String tileURLString = tileSource.getTileURLString(aTile);
                if (TextUtils.isEmpty(tileURLString)) {
                    return null;
                } else if (mUrlBackoff.shouldWait(tileURLString)) {
                    return null;
                } else {
                    Drawable drawable = null;

                    // A CommandTimeoutException is printed and leaves drawable null, so it counts
                    // as a failure and lengthens that URL's backoff; CantContinueException
                    // propagates.
                    try {
                        drawable = downloadTile(aTile);
                    } catch (CommandTimeoutException e) {
                        e.printStackTrace();
                    }

                    if (drawable == null) {
                        mUrlBackoff.next(tileURLString);
                    } else {
                        mUrlBackoff.remove(tileURLString);
                    }

                    return drawable;
                }
            }
        }

        @Override
        protected void tileLoaded(MapTileRequestState pState, Drawable pDrawable) {
            // Removes the tile from the queues, reports completion to the callback with a null
            // drawable, and passes the loaded drawable to BitmapPool for asynchronous recycling.
            XagMapTileDownloader.this.removeTileFromQueues(pState.getMapTile());
            pState.getCallback().mapTileRequestCompleted(pState, (Drawable) null);
            BitmapPool.getInstance().asyncRecycle(pDrawable);
        }

        /**
         * Reads the tile source again, so a swap after loadTile built the URL reaches the
         * downloader as the new source.
         */
        protected Drawable downloadTile(long aTile) throws CantContinueException, CommandTimeoutException {
            return mTileDownloader.downloadTile(aTile, mFilesystemCache,
                    mTileSource.get());
        }
    }
}
