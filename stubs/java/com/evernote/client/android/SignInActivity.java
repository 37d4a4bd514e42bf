// Stand-in for the note service Android SDK's sign-in screen: signs in the user name typed there.
package com.evernote.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnenor.swr30.voicenote.R;

/**
 * A user name field (id {@code android.R.id.edit}) and a sign-in button (id
 * {@code android.R.id.button1}). The button signs the typed name in and finishes with
 * {@link #RESULT_OK}; with no network it finishes with {@link #RESULT_CANCELED}.
 */
public class SignInActivity extends Activity {

    private EditText mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mUserName = new EditText(this);
        mUserName.setId(android.R.id.edit);
        mUserName.setSingleLine(true);
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText(android.R.string.ok);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        layout.addView(mUserName);
        layout.addView(signIn);
        setContentView(layout);
    }

    private void signIn() {
        String name = mUserName.getText().toString().trim();
        if (name.isEmpty()) {
            return;
        }
        LocalNoteStore store = LocalNoteStore.getInstance(this);
        if (store.isNetworkConnected()) {
            store.signIn(name);
            Toast.makeText(this, R.string.esdk__evernote_login_successful, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
        } else {
            Toast.makeText(this, R.string.esdk__evernote_login_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
