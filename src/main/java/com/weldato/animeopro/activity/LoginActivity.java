/*
 * Login screen: when stored credentials exist it goes straight to HomeActivity, otherwise it shows
 * a ConnectFragment whose submit calls askConnection. askConnection passes the email and password
 * to Connect.getUserSalt and reacts through a callback: success opens HomeActivity in a cleared
 * task, while an error or a missing connection returns control to the form through deblockButton.
 */
package com.weldato.animeopro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weldato.animeopro.Connect;
import com.weldato.animeopro.R;
import com.weldato.animeopro.SharePreferencesManager;
import com.weldato.animeopro.Utils;
import com.weldato.animeopro.fragment.ConnectFragment;

public class LoginActivity extends Utils implements ConnectFragment.OnConnectFragmentListener {

    // ********************* Listener ********************** //

    @Override
    public void askConnection(String email, String password) {
        // Both failure callbacks call connectFragment.deblockButton; the no-connection case shows
        // the internet message first.
        Connect.getUserSalt(this, email, password, new Connect.ConnectCallback() {
            @Override
            public void error() {
                connectFragment.deblockButton();
            }
            @Override
            public void noConnection() {
                displayAMessage(LoginActivity.this, getString(R.string.internet_msg));
                connectFragment.deblockButton();
            }
            @Override
            public void success() {
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                // NEW_TASK with CLEAR_TASK leaves HomeActivity alone in a new task, so Back does
                // not return to the login screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    private ConnectFragment connectFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is added, so this comes ahead of
        // setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {
            ActionBar mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.hide();
            }
        }
        catch (Exception e) {
            e.getStackTrace();
        }

        fragmentManager = getSupportFragmentManager();

        autoConnection();
    }

    /** - Try an auto connection
     If login & password identified, automatic connection.
     If no login & / or password identified, manual authentication
     */
    private void autoConnection() {
        String login = SharePreferencesManager.getUsername(this);
        String password = SharePreferencesManager.getPassword(this);

        // Both values must be non-empty; if either is empty the login form is shown instead.
        if (login.length() > 0 && password.length() > 0) {
            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
            intent.putExtra("AUTO", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        else {
            displayConnectFragment();
        }
    }

    /**
     * askConnection's callbacks use connectFragment, which is assigned only here: the form that a
     * recreation restored, else a new one.
     */
    private void displayConnectFragment() {
        connectFragment = (ConnectFragment) fragmentManager.findFragmentById(R.id.fragment_container);
        // After a recreation the FragmentManager has already restored the form into the container,
        // so adding another would put a second one on top.
        if (connectFragment != null) {
            return;
        }
        connectFragment = new ConnectFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, connectFragment);
        transaction.commit();
    }
}
