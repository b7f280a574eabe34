// Stand-in for the Play Games sign-in activity (see GameHelper): signing in connects the stand-in
// player at once.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
    protected GameHelper mHelper = new GameHelper();

    public GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    protected void beginUserInitiatedSignIn() {
        getApiClient().connect();
        // Succeeds at once; the real helper calls this only after connecting.
        onSignInSucceeded();
    }

    protected void signOut() {
        getApiClient().disconnect();
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();
}
