/*
 * Validates the registration form on the UI thread and, only when every check passes, locks the
 * button and starts a RegisterTask. RegisterTask calls doRegisterRequest, and RegisterResultTask
 * passes the response to handleRegisterResult along with this listener's dialog and button. The
 * listener owns those views for the whole flow.
 */
package com.melrivik.fireplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

class RegisterListener
        implements View.OnClickListener {
    final MainActivity activity;
    final EditText etUsername;
    final EditText etEmail;
    final EditText etPassword;
    final EditText etPassword2;
    final Button btnRegister;
    /**
     * Handed on to handleRegisterResult through RegisterResultTask, together with btnRegister.
     */
    final Dialog regDialog;

    public RegisterListener(MainActivity mainActivity, EditText usernameInput, EditText emailInput,
                    EditText passwordInput, EditText password2Input, Button button, Dialog dialog) {
        activity = mainActivity;
        etUsername = usernameInput;
        etEmail = emailInput;
        etPassword = passwordInput;
        etPassword2 = password2Input;
        btnRegister = button;
        regDialog = dialog;
    }

    /**
     * Checks run in a fixed order. The first failure shows one toast and returns before the button
     * is disabled, so a rejected form leaves nothing to restore. A null email or password field
     * counts as empty; the username and confirmation fields are read directly.
     */
    public void onClick(View view) {
        // A null etUsername or etPassword2 would throw here, unlike the guarded email and password
        // fields.
        String username = etUsername.getText().toString().trim();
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
        String confirmPassword = etPassword2.getText().toString().trim();
        // Checked first, so for a blank username the blank-field toast is shown and none of the
        // later rules run.
        if (username.isEmpty() || email.isEmpty() || password.isEmpty()) {
            Toast.makeText(activity,
                    "请填写用户名、邮箱和密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // AccountTest shows which names pass: "amy_1.x-y@z" is accepted, while "amy 1", "小明" and
        // "" are rejected.
        if (!activity.isValidRegisterUsername(username)) {
            Toast.makeText(activity,
                    "用户名不能使用中文，只能使用英文、数字、_、.、-和@", Toast.LENGTH_LONG).show();
            return;
        }
        // Only Chinese characters are checked; the format of the address is left to the server.
        if (activity.containsChinese(email)) {
            Toast.makeText(activity,
                    "邮箱不能使用中文", Toast.LENGTH_SHORT).show();
            return;
        }
        // Compared after trimming, so passwords that differ only in surrounding spaces match.
        if (!password.equals(confirmPassword)) {
            Toast.makeText(activity,
                    "两次密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // Counts trimmed characters. For example, " 12345 " trims to 5 characters and is rejected.
        if (password.length() < 6) {
            Toast.makeText(activity,
                    "密码至少6位", Toast.LENGTH_SHORT).show();
            return;
        }
        // Locked only after every check passes. The result path must unlock it again after a
        // failed request.
        btnRegister.setEnabled(false);
        btnRegister.setText("注册中...");
        // The constructor takes email before username, unlike the field order in this class.
        new Thread(new RegisterTask(this, email, username, password)).start();
    }
}
