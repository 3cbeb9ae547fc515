/*
 * Pin entry screen that checks a pin with the server before login. A tap on next validates the
 * input and the network, then runs the Validate task. Its result either shows a message or starts
 * SipLogin with the server, type and pin as extras. The account type is also committed to the
 * default preferences. The inputs are locked while a request runs and unlocked afterwards.
 */
package com.dorlano.dialer.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorlano.dialer.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class Welcome extends Activity implements View.OnClickListener{
	private Button next;
	private EditText opcode;
	private ProgressBar pb;
	private SharedPreferences pref;
	private  SharedPreferences.Editor editor ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new WhatsNewScreen(this). show();
		setContentView(R.layout.welcome);
		Intent intent= getIntent();
		pref=PreferenceManager.getDefaultSharedPreferences(this);
		editor=pref.edit();
		pb=(ProgressBar) findViewById(R.id.api_screenpb);
		opcode=(EditText) findViewById(R.id.opcode);
		next=(Button) findViewById(R.id.next);
		// The pin field is prefilled when the caller passes an "opcod" extra.
		if(intent.hasExtra("opcod")){
			opcode.setText(intent.getStringExtra("opcod"));
		}
		pb.setVisibility(View.GONE);
		next.setOnClickListener(this);
	}
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}



	@Override
	public void onClick(View v) {
		// A blank pin with a network shows "Invalid pin." without any request. Inputs are disabled
		// only once a request is started.
		if(isOnline()&&!opcode.getText().toString().trim().equals("")){
			new Validate().execute("");
			next.setEnabled(false);
			opcode.setEnabled(false);
		}
		else if(isOnline()){
			Toast.makeText(this, "Invalid pin.", Toast.LENGTH_LONG).show();
		}
		else
		{
			CustomAlertDialog.showAlert(this, null, null, "No network Found", "Please check your internet connection.", false, "", true, "", true, null);

		}

	}
	private class Validate extends AsyncTask<String, String, Opcode>{

		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected Opcode doInBackground(String... params) {
			Opcode op= new Opcode();
			try {
				// The pin is appended to R.string.serverurl after the fixed query "user=1&pwd=1".
				op=Balance.getCheckApi(Welcome.this, getResources().getString(R.string.serverurl)+ "?user=1&pwd=1&pin=" + opcode.getText().toString().trim());
			} catch (ParseException e) {
				op.setType("E");
			} catch (UnsupportedEncodingException e) {
				op.setType("E");
			} catch (ClientProtocolException e) {
				op.setType("E");
			} catch (IOException e) {
				op.setType("E");
			}catch (Exception e) {
				// Every exception marks the fresh Opcode with type "E", which onPostExecute
				// reports as blocked.
				op.setType("E");
			}
			return op;
		}
		protected void onPostExecute(Opcode result) {
			// Checked in this order: type "E" first, then a server text of "Invalid pin", then any
			// other non-null result counts as success.
			if(result!=null&&result.getType().equals("E")){
				Toast.makeText(Welcome.this, "Your status is blocked.", Toast.LENGTH_LONG).show();
			}
			else if(result!=null&&result.getServer().equals("Invalid pin")) {
				Toast.makeText(Welcome.this, "Invalid pin.", Toast.LENGTH_LONG).show();
			}
			else if(result!=null &&!result.getServer().equals("Invalid pin")){
				Intent intent= new Intent(Welcome.this,SipLogin.class);
				intent.putExtra("server", result.getServer());
				intent.putExtra("type", result.getType());
				intent.putExtra("pin", opcode.getText().toString().trim());
				// The type is stored here as well as passed as an extra; SipLogin commits it
				// again.
				editor.putString("acccount_type", result.getType());
				editor.commit();
				startActivity(intent);
				finish();

			}
			else if(result==null){
				Toast.makeText(Welcome.this, "Invalid pin.", Toast.LENGTH_LONG).show();
			}
			// Runs on every branch; after a success the activity is already finishing.
			pb.setVisibility(View.GONE);
			next.setEnabled(true);
			opcode.setEnabled(true);
				super.onPostExecute(result);
		}
	}

}
