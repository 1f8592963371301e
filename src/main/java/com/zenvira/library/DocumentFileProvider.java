/*
 * Lets the user pick a folder with the system's document-tree picker and remembers it in the app's
 * shared preferences. setup only opens the picker; the activity has to pass its onActivityResult
 * arguments to handleActivityResult, which keeps read access to the tree and stores its URI under
 * one key. getSoundFolder reads that key later, so a pick made in an earlier run still applies.
 */
package com.zenvira.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * The folder sounds are read from: the one the user picked (ACTION_OPEN_DOCUMENT_TREE), kept
 * across restarts, else the app data folder.
 */
public abstract class DocumentFileProvider {
    /**
     * handleActivityResult ignores any result carrying another request code, so the picker's
     * result is told apart from other activities' results.
     */
    private static final int REQUEST_CODE = 4001;
    private static final String KEY = "sound_folder_uri";

    public static void setup(Context context) {
        // Only an Activity can start an activity for a result; any other context returns without
        // opening the picker.
        if (!(context instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A cancelled picker, another request code or a missing URI returns early and leaves any
        // stored folder as it was.
        if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri tree = data.getData();
        // A persistable read grant keeps access to the tree after a restart; if it is refused, the
        // failure is logged and the URI is still saved.
        try {
            activity.getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            Logger.error("DocumentFileProvider", "Failed to keep access to " + tree + ": " + e.getMessage());
        }
        preferences(activity).edit().putString(KEY, tree.toString()).apply();
    }

    public static DocumentFile getSoundFolder(Activity activity) {
        // Any stored URI is used as is, ahead of the app data folder.
        String tree = preferences(activity).getString(KEY, null);
        if (tree != null) {
            return DocumentFile.fromTreeUri(activity, Uri.parse(tree));
        }
        // The app data folder, as CoreActivity prepares it.
        File appData = activity.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable; in that case, or
        // when the folder is not writable, the internal files folder is used.
        if (appData == null || !appData.canWrite()) {
            appData = activity.getFilesDir();
        }
        return DocumentFile.fromFile(appData);
    }

    /**
     * handleActivityResult and getSoundFolder share this preferences file, so the saved URI is
     * found under KEY.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(AppUtils.getPreferencesName(context), Context.MODE_PRIVATE);
    }
}
