/*
 * Drives CoreActivity's static share, mail, link, file, device and logging calls against a game
 * activity that AppRun starts under Robolectric. Each test reads back the results from the
 * activity's queue of started intents, the toast shadow, the log shadow or the file system.
 * AppRun.start takes the defines first and the app parameters second, and each test starts a fresh
 * game. Share and mail calls arrive wrapped in a chooser, so the chosen helper pops one started
 * intent per call and unwraps it.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.net.Uri;
import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Creates the named file with one character in it, so it exists and is not empty; the writer
     * is closed before the file is returned.
     */
    private static File write(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileWriter out = new FileWriter(file)) {
            out.write("x");
        }
        return file;
    }

    /**
     * Consumes one started activity, checks that it is a chooser and returns the intent it carries
     * under EXTRA_INTENT.
     */
    private static Intent chosen(Game game) {
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareMessageSharesTextAndAPhotoOfTheAppFoldersOnly() throws IOException {
        Game game = AppRun.start("", "amazon");
        File photo = write(game.getFilesDir(), "photo.png");

        // With an empty photo path only text is shared, and the subject extra holds "Game", not
        // the passed "subject".
        CoreActivity.shareMessage("hello", "", "subject");
        Intent text = chosen(game);
        assertEquals("text/plain", text.getType());
        assertEquals("hello", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Game", text.getStringExtra(Intent.EXTRA_SUBJECT));

        CoreActivity.shareMessage("hello", photo.getPath(), "subject");
        Intent withPhoto = chosen(game);
        Uri uri = withPhoto.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.zenvira.library.fileprovider/files/photo.png", uri.toString());
        assertEquals("image/*", withPhoto.getType());
        assertNotEquals(0, withPhoto.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A path outside the app's folders gets no content URI, so nothing is started and the
        // error toast appears instead.
        CoreActivity.shareMessage("hello", "/outside/photo.png", "subject");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("Error sharing message", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void facebookAndTwitterGoToTheFirstInstalledAppOfTheirList() throws Exception {
        Game game = AppRun.start("", "");
        // With no matching app installed the call only shows a toast.
        CoreActivity.shareMessageToFacebook("hi", null);
        assertEquals("Facebook app was not found.", ShadowToast.getTextOfLatestToast());

        // Each package gets an activity answering SEND of text/plain in the default category,
        // which is what the share lookup resolves against.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        for (String app : new String[] {"com.hootsuite.droid", "com.twitter.android"}) {
            ComponentName share = new ComponentName(app, app + ".Share");
            shadowOf(game.getPackageManager()).addActivityIfNotPresent(share);
            shadowOf(game.getPackageManager()).addIntentFilterForActivity(share, send);
        }
        // The other package is added first, yet the text goes to the second one, so the pick does
        // not follow the order of registration.
        CoreActivity.shareMessageToTwitter("tweet", null);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("tweet", sent.getStringExtra(Intent.EXTRA_TEXT));

        CoreActivity.shareMessageToTwitter("tweet", write(game.getFilesDir(), "shot.png").getPath());
        sent = shadowOf(game).getNextStartedActivity();
        assertEquals("content://com.zenvira.library.fileprovider/files/shot.png", sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void sendMailAttachesAnExistingFileAndSendsHtmlWhenAsked() throws IOException {
        Game game = AppRun.start("", "");
        File file = write(game.getCacheDir(), "save.txt");

        // With the html flag set the body arrives as a Spanned rather than raw markup, and a file
        // in getCacheDir maps to the provider's "cache" root.
        CoreActivity.sendMail("a@b.c", "Subject", "<b>bold</b>", file.getPath(), true);
        Intent mail = chosen(game);
        assertEquals("a@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
        assertEquals("content://com.zenvira.library.fileprovider/cache/save.txt", mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // An attachment that does not exist is left out, and with the flag cleared the body stays
        // a plain string; an empty address still produces a mail.
        CoreActivity.sendMail("", "Subject", "plain", file.getPath() + ".missing", false);
        mail = chosen(game);
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("plain", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksSettingsAndTheLaunchUri() {
        Game game = AppRun.start("", "");
        CoreActivity.openURL("https://example.com/");
        assertEquals(Uri.parse("https://example.com/"), shadowOf(game).getNextStartedActivity().getData());
        // Settings open for this app, which is named by a package: URI of its own package name.
        CoreActivity.openAppSettings();
        assertEquals("package:com.zenvira.library", shadowOf(game).getNextStartedActivity().getDataString());

        // The launch URI is handed out once: the first read returns it and the second returns an
        // empty string.
        game.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/3")));
        assertEquals("game://level/3", CoreActivity.getCustomURLData());
        assertEquals("", CoreActivity.getCustomURLData());
    }

    @Test
    public void copyFileToPublicNeedsThePermission() throws IOException {
        Game game = AppRun.start("", "");
        File file = write(game.getFilesDir(), "shot.png");
        // Without WRITE_EXTERNAL_STORAGE nothing is copied and the same path comes back.
        assertEquals(file.getPath(), CoreActivity.copyFileToPublic(file.getPath()));

        // Once the permission is granted and the storage root exists, the file is copied under
        // Android/data/<package>/ on that root and the new path is returned.
        shadowOf(game.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.os.Environment.getExternalStorageDirectory().mkdirs();
        String copy = CoreActivity.copyFileToPublic(file.getPath());
        assertTrue(copy.endsWith("/Android/data/com.zenvira.library/shot.png"));
        assertTrue(CoreActivity.fileExists(copy));
        // When the source does not exist, performCopy returns the source path as given.
        assertEquals("missing", CoreActivity.performCopy("missing", copy));
    }

    @Test
    public void deviceIdIsAStableMd5AndTheSafeAreaParses() {
        AppRun.start("", "");
        // The ID is 32 lowercase hex digits, the length of an MD5 digest in hex, and it is the
        // same on every call.
        String id = CoreActivity.getDeviceID();
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, CoreActivity.getDeviceID());
        assertEquals("1.0", CoreActivity.getAppVersion());

        // The property is read as x, y, width and height: 0,44,375,734 gives right 0 + 375 = 375
        // and bottom 44 + 734 = 778.
        System.setProperty("cocos2dx.safeArea", "0,44,375,734");
        assertEquals(new RectF(0, 44, 375, 778), CoreActivity.getSafeAreaRectF());
        // A non-number in the third place leaves right and bottom at zero, while left and top keep
        // the values already parsed.
        System.setProperty("cocos2dx.safeArea", "0,44,x,734");
        assertEquals(new RectF(0, 44, 0, 0), CoreActivity.getSafeAreaRectF());
        // With only two values the whole rectangle stays empty.
        System.setProperty("cocos2dx.safeArea", "0,44");
        assertEquals(new RectF(), CoreActivity.getSafeAreaRectF());
    }

    @Test
    public void theLoggingBridgeLogsOnlyWithTheLogDefine() {
        // Without the log define the bridge writes nothing.
        AppRun.start("", "");
        CoreActivity.d("Bridge", "quiet");
        assertTrue(ShadowLog.getLogsForTag("Bridge").isEmpty());

        // With the log define each of the five levels writes one entry.
        AppRun.start("log", "");
        CoreActivity.d("Bridge", "d");
        CoreActivity.i("Bridge", "i");
        CoreActivity.w("Bridge", "w");
        CoreActivity.e("Bridge", "e");
        CoreActivity.v("Bridge", "v");
        assertEquals(5, ShadowLog.getLogsForTag("Bridge").size());
    }
}
