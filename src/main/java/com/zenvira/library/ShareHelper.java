/*
 * Shares text or a file to a chosen installed app by building an ACTION_SEND intent aimed at the
 * first package that matches a list of name prefixes. setContext must run before any share call,
 * because buildShareIntent and the share methods use the stored context for the FileProvider, the
 * package manager and startActivity. getInstance hands out one lazily created shared instance.
 */
package com.zenvira.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public class ShareHelper {
  private static ShareHelper instance = null;

  protected ShareHelper() {
  }

  public static synchronized ShareHelper getInstance() {
    if (instance == null)
      instance = new ShareHelper();
    return instance;
  }

  /**
   * Returns null when no matching activity's package starts with any filter. Filters are tried in
   * order, so an earlier filter wins even if a later filter's app comes first in the query result.
   */
  private Intent buildShareIntent(String[] filters, String content, String path) {
    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
    // With a path, the type is wildcard and the file goes in as a content stream the chosen app may
    // read. Without one, the intent is plain text.
    if (path != null && path.length() > 0) {
      File file = new File(path);
      // The authority is the app's package name plus .fileprovider, which has to match a
      // FileProvider declared for the app.
      Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
      shareIntent.setType("*/*");
      shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
      shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    } else {
      shareIntent.setType("text/plain");
    }
    if (content != null && content.length() > 0) {
      shareIntent.putExtra(Intent.EXTRA_TEXT, content);
    }

    PackageManager pm = context.getPackageManager();
    List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

    for (int i = 0; i < filters.length; i++) {
      for (ResolveInfo app : activityList) {
        String name = app.activityInfo.packageName;
        if (name != null && name.startsWith(filters[i])) {
          shareIntent.setPackage(name);
          return shareIntent;
        }
      }
    }
    return null;
  }

  public boolean shareToFacebook(String content, String path) {
    final String[] filters = { "com.facebook.katana" };
    boolean hasImage = (path != null && path.length() > 0);
    // When a file is shared the text is dropped. The type is narrowed to image/png only after the
    // package lookup has run with the wildcard type.
    Intent intent = buildShareIntent(filters, hasImage ? null : content, path);
    if (intent != null) {
      if (hasImage) {
        intent.setType("image/png");
      }
      context.startActivity(intent);
      return true;
    }
    Logger.debug("ShareHelper", "Facebook App not found.");
    return false;
  }

  public boolean shareToTwitter(String content, String path) {
    // Listed in priority order: the first prefix with an installed match is used.
    final String[] filters = { "com.twitter.android", "com.handmark.tweetcaster", "com.twidroid", "com.seesmic",
        "com.levelup.touiteur", "com.hootsuite.droid" };
    Intent intent = buildShareIntent(filters, content, path);
    if (intent != null) {
      context.startActivity(intent);
      return true;
    }
    Logger.debug("ShareHelper", "Twitter App not found.");
    return false;
  }

  private Context context;

  public void setContext(Activity context) {
    this.context = context;
  }
}
