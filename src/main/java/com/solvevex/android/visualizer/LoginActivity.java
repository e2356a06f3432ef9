/*
 * Collects an account name and password in a form and returns them to the calling activity instead
 * of checking them itself. Sign In and Cancel both finish with RESULT_CODE_LOGIN. Only a valid
 * sign-in attaches the account, password and cameraID extras, so the caller tells the two outcomes
 * apart by whether result data is present.
 */
package com.solvevex.android.visualizer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.solvevex.android.visualizer.databinding.ActivityLoginBinding;

public class LoginActivity extends BaseActivity {

    public static int RESULT_CODE_LOGIN = 9;
    private ActivityLoginBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        init();
    }

    private void init() {
        // Set up the login form.
        setFinishOnTouchOutside(false);
        // Returning true consumes every editor action on the account field, and only Next moves
        // focus to the password.
        binding.account.setOnEditorActionListener((textView, id, keyEvent) -> {
            if (id == EditorInfo.IME_ACTION_NEXT) {
                binding.password.requestFocus();
            }
            return true;
        });
        binding.password.setOnEditorActionListener((textView, id, keyEvent) -> {
            // Submits on the custom login action id or on IME_NULL, which an Enter key produces.
            // Other actions return false and fall through to default handling.
            if (id == R.id.login || id == EditorInfo.IME_NULL) {
                attemptLogin();
                return true;
            }
            return false;
        });

        binding.buttonSignIn.setOnClickListener(view -> attemptLogin());
        binding.buttonCancel.setOnClickListener(view -> {
            setResult(RESULT_CODE_LOGIN);
            finish();
        });

    }

    private void attemptLogin() {
        // Reset errors.
        binding.account.setError(null);
        binding.password.setError(null);

        // Store values at the time of the login attempt.
        String accountString = binding.account.getText().toString();
        String passwordString = binding.password.getText().toString();

        // Both fields are checked before stopping, so both errors can show at once. focusView ends
        // on the last field that failed, which is the password when both fail.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid account.
        if (TextUtils.isEmpty(accountString) || binding.account.length() < 4) {
            // The length check rejects non-empty accounts that are too short; for example, a
            // three-character account gets this error.
            binding.account.setError(getString(R.string.error_field_account));
            focusView = binding.account;
            cancel = true;
        }

        // Check for a non-empty password.
        if (TextUtils.isEmpty(passwordString)) {
            binding.password.setError(getString(R.string.error_field_password));
            focusView = binding.password;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Return the entered credentials to the caller.
            String cameraId = getIntent().getStringExtra("cameraID");
            // cameraID is returned unchanged, and it is null if the caller did not supply one.
            Intent intent = new Intent();
            intent.putExtra("account", accountString);
            intent.putExtra("password", passwordString);
            intent.putExtra("cameraID", cameraId);
            setResult(RESULT_CODE_LOGIN, intent);
            finish();
        }
    }
}
