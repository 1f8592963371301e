package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

/**
 * Stand-in for play-services-auth's GoogleSignIn (not served by any registry). The sign-in UI's
 * result names the account in its extras (EXTRA_ID, EXTRA_NAME, EXTRA_PHOTO); the account signed
 * in last is kept for the process, as the device keeps it, so silent sign-in works after it.
 */
public final class GoogleSignIn {
    public static final String EXTRA_ID = "googleSignInId";
    public static final String EXTRA_NAME = "googleSignInName";
    public static final String EXTRA_PHOTO = "googleSignInPhoto";

    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /** Whether the account holds the permissions asked for (none beyond signing in here). */
    public static boolean hasPermissions(GoogleSignInAccount account) {
        return account != null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR)));
        }
        String photo = data.getStringExtra(EXTRA_PHOTO);
        lastAccount = GoogleSignInAccount.zaa(id, null, null, data.getStringExtra(EXTRA_NAME), null, null,
                photo == null ? null : Uri.parse(photo), Long.MAX_VALUE, id, new HashSet<>());
        return Tasks.forResult(lastAccount);
    }
}
