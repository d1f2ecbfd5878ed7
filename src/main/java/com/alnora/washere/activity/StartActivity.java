/*
 * Sets up the app's entry state and chooses the first screen. onCreate resets the static maps that
 * other classes share, records the first instance, loads the shared preferences and builds
 * UserSession.session from stored values plus a device id. Logged-out users get an AuthFragment,
 * tagged "SignUp" and optionally carrying a shared image. Logged-in users get a new-tag screen for
 * a shared image, a stacked screen path for a "friendRequest" or "alert" type extra, or the home
 * AlertManager. showAlert keeps at most one dialog at a time in a static field, and onDestroy
 * empties the cache directory.
 */
package com.alnora.washere.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.washere.alert.AlertManager;
import com.alnora.washere.alert.AlertsFragment;
import com.alnora.washere.alert.AuthFragment;
import com.alnora.washere.alert.EditViewerFragment;
import com.alnora.washere.alert.NewTagFragment;
import com.alnora.washere.alert.SettingsFragment;
import com.alnora.washere.alert.SignUpCallback;
import org.apache.commons.io.FileUtils;
import com.alnora.washere.user.UserProfile;
import com.alnora.washere.model.friend.ContactEntry;
import com.alnora.washere.session.UserSession;
import com.alnora.washere.font.FontProvider;
import com.washere.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StartActivity extends android.support.v4.app.FragmentActivity implements SignUpCallback
{

    /**
     * These static collections are replaced with new, empty ones on every onCreate, so anything
     * stored in them before, or any reference held to an old one, no longer matches the current
     * maps.
     */
    public static ArrayList list;
    public static LinkedHashMap friendMap;
    public static LinkedHashMap<String, ContactEntry> notificationMap;
    public static LinkedHashMap alertMap;
    public static LinkedHashMap publicTagMap;
    public static LinkedHashMap privateTagMap;
    public static LinkedHashMap friendIdMap;
    public static SharedPreferences preferences;
    static android.support.v4.app.FragmentManager fragmentManager;
    static Dialog alertDialog = null;
    /**
     * Only isRunning has an explicit initializer; isInitialized starts false by default and
     * becomes true in onCreate.
     */
    public static boolean isInitialized, isRunning = false;
    /**
     * Assigned only while null, so getInstance keeps returning the first StartActivity created in
     * the process, even after it is recreated.
     */
    private static StartActivity instance;
    private NewTagFragment tagFragment;
    private AlertManager homeFragment;

    /**
     * Static counterpart of a keyboard hide that works for any activity, using its decor view's
     * window token.
     */
    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow()
                                            .getDecorView()
                                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Only one dialog is shown at a time. While alertDialog is set, later messages are dropped.
     * When clearOnDismiss is true, OK also clears the back stack. Any NullPointerException, such as a
     * view missing from the layout, is swallowed and no dialog appears.
     */
    public static void showAlert(Activity activity, String message, boolean clearOnDismiss)
    {
       try
       {
               if (alertDialog != null)
               {
               }
               else
               {
                   FontProvider fontProvider = new FontProvider(activity);
                   alertDialog = new Dialog(activity);
                   alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                   alertDialog.setContentView(R.layout.dialog_for_alert );
                   TextView title = (TextView) alertDialog.findViewById(R.id.title);
                   title.setTypeface(fontProvider.getHeadingTypeface());
                   TextView messageText = (TextView) alertDialog.findViewById(R.id.message);
                   messageText.setTypeface(fontProvider.getBodyTypeface());
                   messageText.setText(message);
                   Button ok = (Button) alertDialog.findViewById(R.id.buttonOk);
                   ok.setTypeface(fontProvider.getHeadingTypeface());
                   ok.setOnClickListener(new DismissDialogListener(clearOnDismiss));
                   // Touching outside does not close the dialog, which leaves the OK button as the
                   // on-screen way out.
                   alertDialog.setCanceledOnTouchOutside(false);
                   // The window background is made transparent so only the custom layout's own
                   // background is visible.
                   alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                   alertDialog.show();
               }
       }
       catch (NullPointerException nullPonter)
       {

       }
    }

    public static StartActivity getInstance()
    {
        return instance;
    }

    /**
     * Looks up this app's own package, so NameNotFoundException is not expected; if it occurs, it
     * is rethrown unchecked.
     */
    public int getVersionCode()
    {

        try
        {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // return the versionCode
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException("Could not get package name: " + e);
        }

    }

    /**
     * Implements SignUpCallback by forwarding to the AuthFragment added under the tag "SignUp".
     * When no such fragment exists, as on the logged-in paths, nothing happens.
     */
    @Override
    public void onLicenseAccepted()
    {
        AuthFragment fragment = (AuthFragment) getSupportFragmentManager().findFragmentByTag("SignUp");
        if(fragment != null)
        {
            fragment.acceptTerms();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_layout);
        fragmentManager = getSupportFragmentManager();

        friendMap = new LinkedHashMap();
        notificationMap = new LinkedHashMap();
        alertMap = new LinkedHashMap();
        publicTagMap = new LinkedHashMap();
        privateTagMap = new LinkedHashMap();
        friendIdMap = new LinkedHashMap();
        list = new ArrayList();
        isInitialized = true;

        if (instance == null)
        {
            instance = this;
        }

        // To get or set shared preferences objects
        if (preferences == null)
        {
            // Loaded once per process in private mode and then reused from the static field by
            // later onCreate calls.
            preferences = getApplicationContext().getSharedPreferences("wasHere_sharedPreferences", Context.MODE_PRIVATE);
        }

        String deviceId = null;
        // The telephony device id is preferred; when it is null, the Settings.Secure ANDROID_ID is
        // used instead.
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getDeviceId() != null)
        {
            deviceId = tm.getDeviceId();
        }
        else
        {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // To set user login status
        UserSession.session = new UserProfile(preferences.getString("emailId", ""), preferences.getString("password", ""), preferences.getString("firstName", ""), preferences.getString("lastName", ""), preferences.getInt("userLoginStatus", 0), preferences.getInt("userId", -1), preferences.getInt("alertStatus", 1), deviceId);

        Intent sharingIntent = getIntent();
        String type = sharingIntent.getType();
        // The login status comes from the "userLoginStatus" preference, which defaults to 0 when
        // it was never stored, so a first run always takes the sign-up branch.
        if (UserSession.session.getLoginStatus() == 0)
        {
            AuthFragment fragment = null;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // If the type is an image but EXTRA_STREAM is missing, the plain auth screen is shown.
            if (sharingIntent != null && sharingIntent.getType() != null && sharingIntent.getType().indexOf("image/") != -1)
            {
                Uri imageFromGallery = sharingIntent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (imageFromGallery != null)
                {

                    // The gallery image's URI goes into the AuthFragment's arguments, and the
                    // NewTagFragment is passed to it in place of a home fragment.
                    tagFragment = new NewTagFragment();
                    fragment = new AuthFragment(null, tagFragment);
                    Bundle arguments = new Bundle();
                    arguments.putString("URI", imageFromGallery.toString());
                    arguments.putString("whereFrom", "fromGallery");
                    fragment.setArguments(arguments);
                }
            }
            // Reached when nothing was shared or the image extra was absent; the AuthFragment then
            // gets a new AlertManager and no tag fragment.
            if (fragment == null)
            {
                homeFragment = new AlertManager();
                fragment = new AuthFragment(homeFragment, null);
            }

            // The "SignUp" tag is the one onLicenseAccepted looks up.
            transaction.add(R.id.fragment_container, fragment, "SignUp");
            transaction.commit();

        }

        else
        {

            if (sharingIntent != null && sharingIntent.getType() != null && sharingIntent.getType().indexOf("image/") != -1)
            {

                Uri imageFromGallery = sharingIntent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (imageFromGallery != null)
                {
                    Bundle arguments = new Bundle();
                    arguments.putString("URI", imageFromGallery.toString());
                    arguments.putString("whereFrom", "fromGallery");

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    tagFragment = new NewTagFragment();
                    tagFragment.setArguments(arguments);
                    // The shared image opens the new-tag screen directly, with the URI and origin
                    // in its arguments and nothing added to the back stack.
                    transaction.replace(R.id.fragment_container, tagFragment, "newTag");
                    transaction.commit();
                }

            }
            else if (sharingIntent != null && sharingIntent.getStringExtra("type") != null)
            {

                // The type extra is compared ignoring case; a value other than "friendRequest" or
                // "alert" adds no fragment at all.
                if (sharingIntent.getStringExtra("type").equalsIgnoreCase("friendRequest"))
                {

                    // Three separate commits build a stack: Home is added, Settings replaces it
                    // and EditViewer replaces Settings, both on the back stack. Back therefore
                    // goes from EditViewer to Settings, then to Home.
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    homeFragment = new AlertManager();

                    transaction.add(R.id.fragment_container, homeFragment, "Home");
                    transaction.commit();

                    FragmentTransaction settingTransaction = getSupportFragmentManager().beginTransaction();

                    settingTransaction.replace(R.id.fragment_container, new SettingsFragment(), "Setting");
                    settingTransaction.addToBackStack(null);

                    settingTransaction.commit();

                    FragmentTransaction transactionEdit = getSupportFragmentManager().beginTransaction();

                    transactionEdit.replace(R.id.fragment_container, new EditViewerFragment(), "editViewer");
                    transactionEdit.addToBackStack(null);
                    transactionEdit.commit();
                }
                else if (sharingIntent.getStringExtra("type").equalsIgnoreCase("alert"))
                {

                    // Home is committed first, so Back from the alerts screen, which is pushed on
                    // the back stack, returns to it.
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    homeFragment = new AlertManager();

                    transaction.add(R.id.fragment_container, homeFragment, "Home");
                    transaction.commit();

                    FragmentTransaction alertTransaction = getSupportFragmentManager().beginTransaction();

                    alertTransaction.replace(R.id.fragment_container, new AlertsFragment(), "alertScreen");
                    alertTransaction.addToBackStack(null);

                    alertTransaction.commit();

                }
            }
            else
            {
                // With no shared image and no type extra, the home AlertManager fills the
                // container through replace.
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                homeFragment = new AlertManager();
                transaction.replace(R.id.fragment_container, homeFragment, "Home");
                transaction.commit();
            }

        }
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // Deletes everything inside the app cache directory but keeps the directory; an
            // IOException is printed and super.onDestroy still runs.
            FileUtils.cleanDirectory(getCacheDir());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
