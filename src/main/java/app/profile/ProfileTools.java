/*
 * install runs synchronously on the caller's thread. It derives the profile path from the package
 * name, takes from ProfileSaver the metadata header for this ART release, then copies the asset
 * behind that header. Each path ends in saver.postResult, which uses the executor and callback
 * given to install; DEFAULT_CALLBACK only logs.
 */
package app.profile;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

/** Installs the app's baseline profile where ART reads it, and reports the outcome. */
public final class ProfileTools {
    public static final int RESULT_INSTALL_SUCCESS = 1;
    public static final int RESULT_ALREADY_INSTALLED = 2;
    public static final int RESULT_UNSUPPORTED_ART_VERSION = 3;
    public static final int RESULT_BASELINE_PROFILE_NOT_FOUND = 6;
    public static final int RESULT_IO_EXCEPTION = 7;
    public static final String PROFILE_ASSET = "dexopt/baseline.prof";

    // The profile format version each ART release reads, written in front of the profile.
    public static final byte[] METADATA_API26 = {'0', '0', '5', 0};
    public static final byte[] METADATA_API27 = {'0', '0', '9', 0};
    public static final byte[] METADATA_API28 = {'0', '1', '0', 0};
    public static final byte[] METADATA_API31 = {'0', '1', '5', 0};

    /**
     * Example: code 3 with data 30 logs "result 3: 30"; null data adds nothing after the code.
     */
    public static final ProfileCallback DEFAULT_CALLBACK =
            (resultCode, data) -> Log.d("ProfileInstaller", "result " + resultCode + (data != null ? ": " + data : ""));

    private ProfileTools() {
    }

    /** Without force, a profile that is already there is left as it is. */
    public static void install(Context context, Executor executor, ProfileCallback callback, boolean force) {
        // Example: package a.b gives /data/misc/profiles/cur/0/a.b/primary.prof.
        File profile = new File(new File("/data/misc/profiles/cur/0", context.getPackageName()), "primary.prof");
        AssetManager assets = context.getAssets();
        ProfileSaver saver = new ProfileSaver(assets, executor, callback, PROFILE_ASSET, profile);
        if (saver.dexMetadata == null) {
            saver.postResult(RESULT_UNSUPPORTED_ART_VERSION, Build.VERSION.SDK_INT);
            return;
        }
        // force skips only this existence check; the metadata check above still applies.
        if (!force && saver.file.exists()) {
            saver.postResult(RESULT_ALREADY_INSTALLED, null);
            return;
        }
        // openAssetStream may return null; try-with-resources skips closing a null resource, so
        // the check inside is reached without a NullPointerException.
        try (FileInputStream in = saver.openAssetStream(assets, saver.name)) {
            if (in == null) {
                saver.postResult(RESULT_BASELINE_PROFILE_NOT_FOUND, null);
                return;
            }
            // The whole asset is read before the output file is opened, so a failed read leaves an
            // existing profile untouched.
            saver.buffer = in.readAllBytes();
            try (FileOutputStream out = new FileOutputStream(saver.file)) {
                out.write(saver.dexMetadata);
                out.write(saver.buffer);
            }
            // Reached only after both writes and the output stream's close, so any earlier
            // IOException leaves done false.
            saver.done = true;
            saver.postResult(RESULT_INSTALL_SUCCESS, null);
        } catch (IOException e) {
            saver.postResult(RESULT_IO_EXCEPTION, e);
        }
    }
}
