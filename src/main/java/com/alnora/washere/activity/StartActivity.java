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
import android.support.v4.app.af;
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
import com.alnora.washere.image.cache.FileUtils;
import com.alnora.washere.model.UserProfile;
import com.alnora.washere.session.UserSession;
import com.alnora.washere.util.FontProvider;
import com.washere.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class StartActivity extends android.support.v7.app.e implements SignUpCallback
{

    public static ArrayList list;
    public static LinkedHashMap mapOne;
    public static LinkedHashMap mapTwo;
    public static LinkedHashMap mapThree;
    public static LinkedHashMap mapFour;
    public static LinkedHashMap mapFive;
    public static LinkedHashMap mapSix;
    public static SharedPreferences preferences;
    static android.support.v4.app.t fragmentManager;
    static Dialog alertDialog = null;
    /**
     * Only isRunning gets an explicit initializer. isInitialized starts false by default and
     * becomes true in onCreate.
     */
    public static boolean isInitialized, isRunning = false;
    private static StartActivity instance;
    private NewTagFragment tagFragment;
    private AlertManager homeFragment;

    public static void hideKeyboard(Activity activity)
    {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow()
                                            .getDecorView()
                                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Only one dialog is shown at a time. While alertDialog is set, later messages are dropped.
     * When clearOnDismiss is true, nothing is shown at all. Any NullPointerException, such as a
     * view missing from the layout, is swallowed and no dialog appears.
     */
    public static void showAlert(Activity activity, String message, boolean clearOnDismiss)
    {
       try
       {
           if( ! clearOnDismiss )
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
                   alertDialog.setCanceledOnTouchOutside(false);
                   alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                   alertDialog.show();
               }
           }
       }
       catch (NullPointerException nullPonter)
       {

       }
    }

    /**
     * Holds the first StartActivity created. Later instances never replace it, so it can point to
     * an activity that has been destroyed.
     */
    public static StartActivity getInstance()
    {
        return instance;
    }

    public int getVersionCode()
    {

        try
        {
            PackageInfo p = getPackageManager().getPackageInfo(getPackageName(), 0);
            // return the versionCode
            return p.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The app's own package always exists, so reaching this means something is badly
            // wrong, and it is rethrown unchecked.
            throw new RuntimeException("Could not get package name: " + e);
        }

    }

    @Override
    public void showSignUp()
    {
        // Finds the fragment by the "SignUp" tag used when the auth screen is added in onCreate.
        // If that fragment is not present, this does nothing.
        AuthFragment fragment = (AuthFragment) f().a("SignUp");
        if(fragment != null)
        {
            fragment.onSignUpCallback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_layout);
        fragmentManager = f();

        // The static maps and list are recreated on every onCreate, which drops anything a
        // previous instance stored in them.
        mapOne = new LinkedHashMap();
        mapTwo = new LinkedHashMap();
        mapThree = new LinkedHashMap();
        mapFour = new LinkedHashMap();
        mapFive = new LinkedHashMap();
        mapSix = new LinkedHashMap();
        list = new ArrayList();
        isInitialized = true;

        if (instance == null)
        {
            instance = this;
        }

        // To get or set shared preferences objects
        if (preferences == null)
        {
            preferences = getApplicationContext().getSharedPreferences("wasHere_sharedPreferences", 0);
        }

        String deviceId = null;
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // When the telephony device id is unavailable, ANDROID_ID is used instead.
        if (tm.getDeviceId() != null)
        {
            deviceId = tm.getDeviceId();
        }
        else
        {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // To set user login status
        UserSession.SessionPrefs = new UserProfile(preferences.getString("emailId", ""), preferences.getString("password", ""), preferences.getString("firstName", ""), preferences.getString("lastName", ""), preferences.getInt("userLoginStatus", 0), preferences.getInt("userId", -1), preferences.getInt("alertStatus", 1), deviceId);

        Intent sharingIntent = getIntent();
        String type = sharingIntent.getType();
        // A login status of 0 always shows the auth screen first. A shared image is handed to it
        // together with a NewTagFragment so it can go on to tagging afterwards.
        if (UserSession.SessionPrefs.getLoginStatus() == 0)
        {
            AuthFragment fragment = null;
            android.support.v4.app.af transaction = f().a();
            // If the type is an image but EXTRA_STREAM is missing, fragment stays null when it is
            // added below.
            if (sharingIntent != null && sharingIntent.getType() != null && sharingIntent.getType().indexOf("image/") != -1)
            {
                Uri imageFromGallery = sharingIntent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (imageFromGallery != null)
                {

                    tagFragment = new NewTagFragment();
                    fragment = new AuthFragment(null, tagFragment);
                    Bundle temp = new Bundle();
                    temp.putString("URI", imageFromGallery.toString());
                    temp.putString("whereFrom", "fromGallery");
                    fragment.b(temp);
                }
            }
            else
            {
                homeFragment = new AlertManager();
                fragment = new AuthFragment(homeFragment, null);
            }

            transaction.a(R.id.fragment_container, fragment, "SignUp");
            transaction.a();

        }

        else
        {

            if (sharingIntent != null && sharingIntent.getType() != null && sharingIntent.getType().indexOf("image/") != -1)
            {

                Uri imageFromGallery = sharingIntent.getParcelableExtra(Intent.EXTRA_STREAM);

                if (imageFromGallery != null)
                {
                    Bundle temp = new Bundle();
                    temp.putString("URI", imageFromGallery.toString());
                    temp.putString("whereFrom", "fromGallery");

                    android.support.v4.app.af transaction = f().a();
                    tagFragment = new NewTagFragment();
                    tagFragment.b(temp);
                    transaction.b(R.id.fragment_container, tagFragment, "newTag");
                    transaction.a();
                }

            }
            else if (sharingIntent != null && sharingIntent.getStringExtra("type") != null)
            {

                // The home screen, then settings, then editViewer are stacked. The last two go on
                // the back stack so that Back returns through them to home.
                if (sharingIntent.getStringExtra("type").equalsIgnoreCase("friendRequest"))
                {

                    android.support.v4.app.af transaction = f().a();
                    homeFragment = new AlertManager();

                    transaction.a(R.id.fragment_container, homeFragment, "Home");
                    transaction.a();

                    android.support.v4.app.af settingTransaction = f().a();

                    settingTransaction.b(R.id.fragment_container, new SettingsFragment(), "Setting");
                    settingTransaction.a((String) null);

                    settingTransaction.a();

                    android.support.v4.app.af transactionEdit = f().a();

                    transactionEdit.b(R.id.fragment_container, new EditViewerFragment(), "editViewer");
                    transactionEdit.a((String) null);
                    transactionEdit.a();
                }
                else if (sharingIntent.getStringExtra("type").equalsIgnoreCase("alert"))
                {

                    android.support.v4.app.af transaction = f().a();
                    homeFragment = new AlertManager();

                    transaction.a(R.id.fragment_container, homeFragment, "Home");
                    transaction.a();

                    android.support.v4.app.af alertTransaction = f().a();

                    alertTransaction.b(R.id.fragment_container, new AlertsFragment(), "alertScreen");
                    alertTransaction.a((String) null);

                    alertTransaction.a();

                }
            }
            else
            {
                // With no shared image or "type" extra, only the home fragment is shown.
                android.support.v4.app.af transaction = f().a();
                homeFragment = new AlertManager();
                transaction.b(R.id.fragment_container, homeFragment, "Home");
                transaction.a();
            }

        }
    }

    @Override
    protected void onDestroy()
    {
        try
        {
            // The cache directory is emptied every time this activity is destroyed. A failure is
            // only logged, so super.onDestroy still runs.
            FileUtils.clearDirectory(getCacheDir());
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
