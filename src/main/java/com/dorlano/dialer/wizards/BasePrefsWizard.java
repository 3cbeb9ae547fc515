/*
 * Fills its fields from intent extras, then on save writes them to default preferences and opens
 * SipHome. The server extra is cut at its first colon for display and joined back with the port
 * field when saved. The trimmed field values are what gets stored.
 */
package com.dorlano.dialer.wizards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.dorlano.dialer.R;
import com.dorlano.dialer.ui.SipHome;

/**
 * The account wizard: saves the account that SipLogin checked. "EXPERT" also lets the server and
 * port be edited; "BASIC" hides them.
 */
@SuppressWarnings("deprecation")
public class BasePrefsWizard extends Activity implements View.OnClickListener {
    private EditText usrid, pass, phone, server, port;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard);
        Intent intent = getIntent();
        usrid = (EditText) findViewById(R.id.w_usrid);
        pass = (EditText) findViewById(R.id.w_pass);
        phone = (EditText) findViewById(R.id.w_phone);
        server = (EditText) findViewById(R.id.w_server);
        port = (EditText) findViewById(R.id.w_port);
        usrid.setText(intent.getStringExtra("usrid"));
        pass.setText(intent.getStringExtra("pass"));
        phone.setText(intent.getStringExtra("phone"));
        // The server may come as "host:port"; the port has its own field.
        server.setText(String.valueOf(intent.getStringExtra("server")).split(":")[0]);
        port.setText(intent.getStringExtra("port"));
        // Any value but "EXPERT", including a missing extra, hides both fields; they keep their
        // intent values and are still saved.
        if (!"EXPERT".equals(intent.getStringExtra("wizard"))) {
            server.setVisibility(View.GONE);
            port.setVisibility(View.GONE);
        }
        findViewById(R.id.w_save).setOnClickListener(this);
    }

    public void onClick(View v) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("username", usrid.getText().toString().trim())
                .putString("password", pass.getText().toString().trim())
                .putString("phone", phone.getText().toString().trim())
                .putString("server", server.getText().toString().trim() + ":" + port.getText().toString().trim())
                .putString("opcod", getIntent().getStringExtra("opcod"))
                .putString("api", getIntent().getStringExtra("api"))
                .commit();
        // Finishes after starting SipHome so that Back does not return to the wizard.
        startActivity(new Intent(this, SipHome.class));
        finish();
    }
}
