package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Play Games' Player (play-services-games is not served by any registry): the id,
 * name and photo of a signed-in account.
 */
public class Player {
    private final String id;
    private final String name;
    private final String photoUrl;

    Player(GoogleSignInAccount account) {
        id = account.getId();
        name = account.getDisplayName();
        photoUrl = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
    }

    public String getPlayerId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    public String getHiResImageUrl() {
        return photoUrl;
    }

    public String getIconImageUrl() {
        return photoUrl;
    }
}
