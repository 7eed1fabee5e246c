/*
 * Shows a help form whose send button mails the typed message to the app's support address through
 * a plain-text ACTION_SEND chooser. The device model, manufacturer and API level are appended to
 * the message, and the screen finishes once the chooser opens. Messages under 25 characters
 * produce a toast instead. The screen also sets up the shared drawer, logs a content view, and
 * resizes the button to half the text field's width after the first layout.
 */
package com.tp52.superseries;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

public class ContactActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact);

        // Runs after setContentView so the toolbar and drawer it looks up exist.
        super.callBaseFunctions();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Contact Activity")
                .putContentType("View Activity"));

        //<editor-fold desc="Drawer Menu">
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // From API 20, this listener runs instead of the view's own inset handling, so the insets
        // are returned untouched and the drawer applies none of them itself.
        if (navigationView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            navigationView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                    return windowInsets;
                }
            });
        }

        // Set the current checkbox position if it is present
        if (navigationView != null ) {
            navigationView.setNavigationItemSelectedListener(this);
            // Highlights the contact entry in the drawer for this screen.
            navigationView.setCheckedItem(R.id.Contact_section);
        }
        //</editor-fold>

        // Enforce portrait mode only for phones.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // These are final so the click listener can capture them; they are read once, when the
        // screen is created.
        final String deviceName = android.os.Build.MODEL;
        final String deviceMan = android.os.Build.MANUFACTURER;
        final int version = android.os.Build.VERSION.SDK_INT;
        final EditText editHelpMessage = (EditText) findViewById(R.id.editHelpText);
        final Button btnSendMessage = (Button) findViewById(R.id.btnHelpSend);

        if(btnSendMessage != null){
            btnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The length counts every character, spaces included. For example, "help"
                    // fails this check, while any message of 25 or more characters passes.
                    if(editHelpMessage != null && editHelpMessage.getText().length() >= 25){

                        Intent mailer = new Intent(Intent.ACTION_SEND);
                        mailer.setType("text/plain");
                        mailer.putExtra(Intent.EXTRA_EMAIL, new String[]{"app@regatta-app.example"});
                        // The body is the typed message, then a blank line, then one line each for
                        // DEVICE, MANUFACTURER and API LEVEL.
                        mailer.putExtra(Intent.EXTRA_TEXT, editHelpMessage.getText().toString() + "\n\nDEVICE: " + deviceName + "\nMANUFACTURER: " + deviceMan + "\nAPI LEVEL: " + version);
                        mailer.putExtra(Intent.EXTRA_SUBJECT, "User help request");
                        startActivity(Intent.createChooser(mailer, "Select email application:"));
                        // Closes the form as the chooser opens, so Back leads to the previous
                        // screen, not the form.
                        finish();
                    }
                    else{
                        Toast.makeText(ContactActivity.this, "You must enter a descriptive message", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        if(editHelpMessage != null && btnSendMessage != null){
            // A 600 px text field gives a 299 px button. getWidth() is 0 before the first layout
            // pass, so the width is read once the field has been laid out.
            editHelpMessage.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division runs before the minus one, so an odd width of 601 px also
                    // gives 300 - 1 = 299 px.
                    int size = editHelpMessage.getWidth() / 2 - 1;
                    ((RelativeLayout.LayoutParams)btnSendMessage.getLayoutParams()).width = size;
                    // Changing the LayoutParams width in place does not trigger a new layout, so
                    // one is requested here.
                    btnSendMessage.requestLayout();
                }
            });
        }
    }

}
