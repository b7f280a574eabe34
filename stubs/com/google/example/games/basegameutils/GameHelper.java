// Stand-in for the Play Games sign-in helper, a sign-in service not rebuilt here. It never signs in
// by itself; BaseGameActivity signs the stand-in player in on the user's request.
package com.google.example.games.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    private final GoogleApiClient apiClient = new GoogleApiClient();

    /**
     * Ignored; the real helper caps automatic sign-in attempts.
     */
    public void setMaxAutoSignInAttempts(int max) {
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }
}
