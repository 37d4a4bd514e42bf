// Stand-in for the note service Android SDK's session: signs in and out over LocalNoteStore.
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;


/**
 * The app's session with the note service. There is one per process; the signed-in user lives in
 * the {@link LocalNoteStore}, so it is kept across {@link #getInstance} calls.
 */
public class EvernoteSession {

    /** Request code of the sign-in activity started by {@link #authenticate}. */
    public static final int REQUEST_CODE_OAUTH = 14390;

    /** Service the session talks to. */
    public enum EvernoteService {
        /** Test service. */
        SANDBOX,
        /** Live service. */
        PRODUCTION
    }

    private static EvernoteSession sInstance;

    private Context mContext;
    private String mConsumerKey;
    private String mConsumerSecret;
    private EvernoteService mService;
    private boolean mSupportAppLinkedNotebooks;
    private final ClientFactory mClientFactory = new ClientFactory(this);

    private EvernoteSession() {
    }

    /**
     * @param context                   a context of the app
     * @param consumerKey               the app's key
     * @param consumerSecret            the app's secret
     * @param service                   the service to use
     * @param supportAppLinkedNotebooks whether the app may write to a linked notebook
     * @return the session of the process, set up with these values
     */
    public static synchronized EvernoteSession getInstance(Context context, String consumerKey,
            String consumerSecret, EvernoteService service, boolean supportAppLinkedNotebooks) {
        if (sInstance == null) {
            sInstance = new EvernoteSession();
        }
        sInstance.mContext = context;
        sInstance.mConsumerKey = consumerKey;
        sInstance.mConsumerSecret = consumerSecret;
        sInstance.mService = service;
        sInstance.mSupportAppLinkedNotebooks = supportAppLinkedNotebooks;
        LocalNoteStore.getInstance(context);
        return sInstance;
    }

    /**
     * @return true when a user is signed in
     */
    public boolean isLoggedIn() {
        return getStore().isSignedIn();
    }

    /**
     * Opens the sign-in screen; an activity gets its result with {@link #REQUEST_CODE_OAUTH}.
     *
     * @param context the activity (or other context) that asks
     */
    public void authenticate(Context context) {
        LocalNoteStore.getInstance(context);
        Intent intent = new Intent(context, SignInActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_OAUTH);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Signs the user out.
     *
     * @param context a context of the app
     * @throws InvalidAuthenticationException when nobody is signed in
     */
    public void logOut(Context context) throws InvalidAuthenticationException {
        LocalNoteStore store = LocalNoteStore.getInstance(context);
        if (!store.isSignedIn()) {
            throw new InvalidAuthenticationException("Not signed in");
        }
        store.signOut();
    }

    /**
     * @return the factory of the signed-in account's clients
     */
    public ClientFactory getClientFactory() {
        return mClientFactory;
    }

    /**
     * @return the result of the sign-in, or null when nobody is signed in
     */
    public AuthenticationResult getAuthenticationResult() {
        LocalNoteStore store = getStore();
        if (!store.isSignedIn()) {
            return null;
        }
        return new AuthenticationResult(mSupportAppLinkedNotebooks && store.hasLinkedNotebooks());
    }

    LocalNoteStore getStore() {
        return LocalNoteStore.getInstance(null);
    }
}
