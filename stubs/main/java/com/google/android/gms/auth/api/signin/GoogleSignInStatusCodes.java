package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Stand-in for play-services-auth's GoogleSignInStatusCodes (not served by any registry): the
 * common status codes, SIGN_IN_REQUIRED among them.
 */
public final class GoogleSignInStatusCodes extends CommonStatusCodes {
}
