/*
 * Holds what a profile write needs: the callback, the target file and name, and dex metadata
 * chosen for the running API level. postResult delivers result codes and payloads to the callback
 * on the supplied executor through ProfileRunnable. openAssetStream opens an asset through its
 * file descriptor.
 */
package app.profile;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class ProfileSaver {
    public final ProfileCallback callback;
    public ProfileEntry[] entries;
    public final File file;
    public final byte[] dexMetadata;
    public final String name;

    public boolean done = false;
    public byte[] buffer;
    public final Executor executor;

    public ProfileSaver(AssetManager manager, Executor executor, ProfileCallback callback,
          String profileName, File profileInCache) {
        this.executor = executor;
        this.callback = callback;
        this.name = profileName;
        this.file = profileInCache;

        byte[] metadata = null;
        int apiVersion = Build.VERSION.SDK_INT;
        // Metadata exists only for API 26 through 33. Levels 31 to 33 share one set and 28 to 30
        // another, while 27 and 26 each have their own. Any level above 33 or below 26 leaves
        // dexMetadata null, e.g. API 34 gets null.
        if (apiVersion <= 33) {
            switch (apiVersion) {
                case 33:
                case 32:
                case 31:
                    metadata = ProfileTools.METADATA_API31;
                    break;
                case 30:
                case 29:
                case 28:
                    metadata = ProfileTools.METADATA_API28;
                    break;
                case 27:
                    metadata = ProfileTools.METADATA_API27;
                    break;
                case 26:
                    metadata = ProfileTools.METADATA_API26;
                    break;
                default:
            }
        }

        this.dexMetadata = metadata;
    }

    /** Returns null when the asset can't be opened through a file descriptor. */
    public final FileInputStream openAssetStream(AssetManager manager, String path) throws IOException {
        try {
            AssetFileDescriptor descriptor = manager.openFd(path);
            return descriptor.createInputStream();
        } catch (FileNotFoundException exception) {
            return null;
        }
    }

    public final void postResult(int resultCode, Serializable serializable) {
        ProfileRunnable runnable = new ProfileRunnable(this, resultCode, serializable);
        // The callback runs wherever the executor runs it, so it may not have happened yet when
        // postResult returns.
        executor.execute(runnable);
    }
}
