/*
 * Confirms a new phone number by comparing the typed code with the code extra passed in by the
 * caller. A match shows a success toast and starts the home screen; any other input shows a
 * wrong-code toast and keeps this screen open.
 */
package com.menu.app.delivery.View;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.menu.app.delivery.R;

/**
 * The driver types the code that the server sent for the new number (the "code" extra).
 */
public class confirm_mobile extends AppCompatActivity {
    EditText code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_mobile);
        code = findViewById(R.id.code);
    }

    public void confirm(View view) {
        // The comparison is exact string equality, so extra spaces or a missing extra both count
        // as wrong; Change_mop supplies the code extra, as ChangePhoneTest shows.
        if (code.getText().toString().equals(getIntent().getStringExtra("code"))) {
            Toast.makeText(this, getResources().getString(R.string.phone_changed), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.wrong_code), Toast.LENGTH_LONG).show();
        }
    }
}
