package com.velnenor.swr30.voicenote.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Represent a class to deal with the monkey test activity.
 */
public class MonkeyTestActivity extends Activity {

    /**
     * The activity name.
     */
    private static final String ACTIVITY_TEXT = "Preference Activity";

    /**
     * The button text to identify the eugene service activity.
     */
    private static final String BUTTON_TEXT_EUGENE = "Eugene Preference Activity";

    /**
     * The activity package name.
     */
    private static final String APP_PACKAGE = "com.velnenor.swr30.voicenote";

    /**
     * The package from the Eugene preference activity.
     */
    private static final String MAIN_SERVICE_PACKAGE_EUGENE = ".activity.VoiceNotePreferenceActivity";

    /**
     * The button text size.
     */
    private static final int BUTTON_TEXT_SIZE = 25;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle(ACTIVITY_TEXT);
        // Weight 1 lets the single button fill all of the vertical space in the layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Make the button to the eugene preference activity.
        Button button;
        // createButton always builds a Button, so this cast holds.
        button = (Button)createButton(MAIN_SERVICE_PACKAGE_EUGENE, BUTTON_TEXT_EUGENE);
        layout.addView(button, params);
        setContentView(layout);
    }

    /**
     * Create a button for the given task.
     * 
     * @param preferenceActivityToStart the operation to be used.
     * @param buttonText the text for the button.
     */
    private View createButton(final String preferenceActivityToStart, String buttonText) {

        Button button = new Button(this);
        button.setText(buttonText);
        // The size is in dip, so the text keeps the same physical size across screen densities.
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BUTTON_TEXT_SIZE);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startApp(APP_PACKAGE, preferenceActivityToStart);
            }
        });
        // These params are replaced when onCreate adds the button with its own params.
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        return button;
    }

    /**
     * Start to respective preference activity.
     * 
     * @param packageName the package name.
     * @param cls the activity class.
     */
    private void startApp(String packageName, String cls) {

        Intent intent = new Intent();
        // cls is relative and must start with a dot; APP_PACKAGE plus
        // ".activity.VoiceNotePreferenceActivity" gives the full class name.
        String className = packageName + cls;

        intent.setComponent(new ComponentName(packageName, className));

        // The component is explicit, so only that activity can match; if it does not exist,
        // startActivity throws ActivityNotFoundException.
        startActivity(intent);
    }
}
