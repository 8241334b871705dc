/*
 * Click handler for the login dialog's button. It reads and trims both fields and rejects blanks
 * with a toast. Otherwise it disables the button and runs a LoginTask on a new thread, passing
 * this listener so the result tasks can reach the activity, button and dialog through its fields.
 */
package com.melrivik.fireplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

class LoginListener
        implements View.OnClickListener {
    final MainActivity activity;
    final EditText etEmail;
    final EditText etPassword;
    final Button btnLogin;
    /**
     * Dismissed by handleLoginResult on success.
     */
    final Dialog loginDialog;

    public LoginListener(MainActivity mainActivity, EditText emailInput, EditText passwordInput,
                    Button button, Dialog dialog) {
        activity = mainActivity;
        etEmail = emailInput;
        etPassword = passwordInput;
        btnLogin = button;
        loginDialog = dialog;
    }

    /**
     * A missing input field counts as empty, so either field may be null without a crash. Both
     * values are trimmed before checking.
     */
    public void onClick(View view) {
        String email;
        if (etEmail != null)
            email = etEmail.getText().toString().trim();
        else
            email = "";
        String password;
        if (etPassword != null)
            password = etPassword.getText().toString().trim();
        else
            password = "";
        // Blank input stops here, before the button is disabled, so nothing needs restoring.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(activity,
                    activity.L("\u8bf7\u8f93\u5165\u90ae\u7bb1\u548c\u5bc6\u7801", "Enter email and password"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled until one of the three result tasks runs on the UI thread.
        btnLogin.setEnabled(false);
        btnLogin.setText("\u767b\u5f55\u4e2d...");
        // Starts a fresh thread for each accepted click; the disabled button keeps a second
        // attempt from starting while one is in flight.
        new Thread(new LoginTask(this, email, password)).start();
    }
}
