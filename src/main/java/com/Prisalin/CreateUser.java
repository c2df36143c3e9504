/*
 * Handles sign-up. The four fields are checked as each loses focus, and again when the button is
 * pressed. The button then joins nick, email, password, several Globales values and the default
 * locale with "||||" and hands the string to MiTarea, which encrypts and posts it. The shared
 * response handler decrypts the JSON reply. A positive "user" id is written into row 1 of the
 * Usuario table and into Globales before Menu opens, while zero shows the server's error text. The
 * paso flag blocks a second post until a reply or failure resets it, and a granted account
 * permission lets onResume prefill the email.
 */
package com.Prisalin;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Prisalin.util.mInputFilter;
import com.Prisalin.util.mLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CreateUser extends Activity {

	/**
	 * Assigned only when a reply carries a positive user id; static, so every instance of this
	 * activity shares it.
	 */
	static MyDb db;
	EditText nick, email, contraseña, contraseñaRepetida;
	/**
	 * Double-submit guard: 0 lets the button post, 1 while a request is in flight. onSuccess and
	 * onFailure both set it back to 0.
	 */
	int paso;

	ImageView cargar;
	ImageView cargar1;

	/**
	 * Request code passed with the account permission request, both from the rationale dialog and
	 * from the direct request.
	 */
	public static final int REQUEST_CODE_ASK_PERMISSIONS = 10;
	public static final int REQUEST_CODE_ASK_PERMISSIONS_W = 110;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, so whatever it changes is in place when
		// the layout and strings load.
		ApplicationController.getInstance().setLeng();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which the else branch calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);

		// A value of -1 sends the user to PreInicio and closes this screen. In that case none of
		// the fields, listeners or the response handler below are set up.
		if (Globales.getIdioma() == -1) {
			Intent myIntent = new Intent(this, PreInicio.class);
			startActivity(myIntent);
			finish();
		} else {

			paso = 0;

			setContentView(R.layout.createuser);

			nick = (EditText) findViewById(R.id.editText1);
			email = (EditText) findViewById(R.id.EditText01);
			contraseña = (EditText) findViewById(R.id.editText2);
			contraseñaRepetida = (EditText) findViewById(R.id.EditText02);

			// When the confirmation loses focus it is compared with the password, and a match
			// clears an earlier error.
			contraseñaRepetida.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {

					if (!hasFocus) {

						if (!contraseña.getText().toString()
								.equals(contraseñaRepetida.getText().toString()))
							contraseñaRepetida.setError(getString(R.string.CreateUser_Error_4));
						else
							contraseñaRepetida.setError(null);
					}
				}
			});

			contraseña.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {

					if (!hasFocus) {

						if (contraseña.getText().toString().length() < 4)
							contraseña.setError(getString(R.string.CreateUser_Error_3));
						else
							contraseña.setError(null);

						// The mismatch is flagged only if the confirmation already holds text.
						// This way an untouched confirmation is not marked while the user is still
						// on the first field.
						if (!contraseña.getText().toString()
								.equals(contraseñaRepetida.getText().toString())
								&& !contraseñaRepetida.getText().toString().equals(""))
							contraseñaRepetida.setError(getString(R.string.CreateUser_Error_4));

					}
				}
			});

			email.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {

					if (!hasFocus) {

						if (!isEmail(email.getText().toString()))
							email.setError(getString(R.string.CreateUser_Error_2));
						else
							email.setError(null);

					}
				}
			});

			nick.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View v, boolean hasFocus) {

					if (!hasFocus) {

						if (!isNick(nick.getText().toString()))
							nick.setError(getString(R.string.CreateUser_Error_1));
						else
							nick.setError(null);

					}
				}
			});

			// The nick gets both this character filter and the length cap in the watcher below.
			nick.setFilters(new InputFilter[]{new mInputFilter()});

			nick.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

					// Example: 30 pasted characters are cut to the first 25, and the cursor is
					// moved to the end because setText resets it. setText re-enters onTextChanged,
					// but the shortened text no longer exceeds 25, so the recursion stops.
					if (nick.getText().toString().length() > 25) {
						nick.setText(nick.getText().toString().substring(0, 25));
						nick.setSelection(nick.getText().length());
					}

				}
			});

			Button b = (Button) findViewById(R.id.button1);
			b.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// The nick passes this check on length alone (at least 2). isNick is used only
					// to mark the field when this overall check fails.
					if (contraseña.getText().toString().equals(contraseñaRepetida.getText().toString())
							&& contraseña.getText().toString().length() >= 4
							&& isEmail(email.getText().toString())
							&& nick.getText().toString().length() >= 2) {

						if (((CheckBox) findViewById(R.id.CheckBox1))
								.isChecked()) {
							// Ignores further taps while paso is 1, i.e. until the handler
							// answers.
							if (paso == 0) {

								paso = 1;

								String datos = nick.getText().toString()
										+ "||||" + email.getText().toString()
										+ "||||" + contraseña.getText().toString()
										+ "||||" + Globales.getIdioma()
										+ "||||" + Globales.getApi() + "||||"
										+ Locale.getDefault().toString()
										+ "||||" + Globales.getGmt();

								// params[0] is the endpoint and params[1] the plain payload, which
								// MiTarea encrypts before posting.
								new MiTarea()
										.execute("https://www.trackapp.example/ceo/api/newpinpin.php",
												datos);

							}
						} else {
							MessageBox(getString(R.string.CreateUser_Error_Terminos));
						}
					} else {
						// Each failing field gets its own error marker, then one toast sums up the
						// failure.
						if (!contraseña.getText().toString()
								.equals(contraseñaRepetida.getText().toString()))
							contraseñaRepetida.setError(getString(R.string.CreateUser_Error_4));
						if (!isNick(nick.getText().toString()))
							nick.setError(getString(R.string.CreateUser_Error_1));
						if (!isEmail(email.getText().toString()))
							email.setError(getString(R.string.CreateUser_Error_2));
						if (contraseña.getText().toString().length() < 4)
							contraseña.setError(getString(R.string.CreateUser_Error_3));

						MessageBox(getString(R.string.CreateUser_Error_Boton));
					}
				}
			});

			TextView terminos = (TextView) findViewById(R.id.textView5);
			terminos.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					String url = "https://www.trackapp.example/terms/" + Globales.getIdioma();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

				}
			});

			// One handler serves every request. It is created here, before the button can start
			// MiTarea, which passes it to the client.
			HttpRespuesta = new AsyncHttpResponseHandler() {

				// Hides the overlay that MiTarea.onPreExecute shows, whatever the outcome.
				public void onFinish() {
					((RelativeLayout) findViewById(R.id.log))
							.setVisibility(View.INVISIBLE);
				}

				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					try {
						String mResult = new String(bytes, "UTF-8");

						mLog.SendLog("Resultado Login1-->", mResult);

						// The body arrives encrypted. If decryption or parsing fails, or "user" is
						// missing, the catch shows the generic error.
						mResult = Api.decrypt(mResult);

						mLog.SendLog("Resultado Login2-->", mResult);

						JSONObject jsonObj = new JSONObject(mResult);

						// A user of 0 means refused, with an error text from the server. Above 0
						// it is the new account id, and a negative value falls to the generic
						// error.
						if (jsonObj.getInt("user") == 0) {
							MessageBox(Convert(jsonObj.getString("error")));
						} else if (jsonObj.getInt("user") > 0) {

							db = ApplicationController.getInstance()
									.getDatabase();
							// Single quotes are doubled so the values stay inside the SQL literals
							db.execSQL("UPDATE Usuario SET nombre='"
									+ nick.getText().toString().replace("'", "''") + "', contraseña='"
									+ contraseña.getText().toString().replace("'", "''")
									+ "', recordar=1, id_usuario="
									+ jsonObj.getInt("user") + " WHERE id=1");
							Globales.setUsuario(nick.getText().toString());
							Globales.setContraseña(contraseña.getText().toString());
							Globales.setId_Usuario(jsonObj.getInt("user"));

							Intent myIntent = new Intent(CreateUser.this,
									Menu.class);
							startActivity(myIntent);

							Globales.setCerrar_Inicio(true);
							finish();
						} else {
							MessageBox(getString(R.string.Titulo_Inicio_Error_Grave));
						}

					} catch (Exception e) {
						MessageBox(getString(R.string.Titulo_Inicio_Error_Grave));
					}
					// Reached on every path through onSuccess, the catch included, so a refused
					// sign-up can be sent again.
					paso = 0;
				}

				public void onFailure(int i, Header[] headers, byte[] bytes,
									  Throwable throwable) {
					// Hides the overlay here too, then clears paso so the button works again.
					MessageBox(getString(R.string.Titulo_Inicio_Error_Grave));
					((RelativeLayout) findViewById(R.id.log))
							.setVisibility(View.INVISIBLE);
					paso = 0;
				}
			};

			//Obtener el mail del usuario
			int hasAccountsPermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.GET_ACCOUNTS);
			if (hasAccountsPermission != PackageManager.PERMISSION_GRANTED) {
				// When no rationale is due (first request, or the user chose not to be asked
				// again), an explanatory dialog appears first and its OK button makes the request.
				// The return then skips the direct request below; otherwise the request is made
				// straight away.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.GET_ACCOUNTS)) {
					Api.showMessageOKCancel(getString(R.string.need_contacts),
							this,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ActivityCompat.requestPermissions(CreateUser.this,
											new String[]{Manifest.permission.GET_ACCOUNTS},
											REQUEST_CODE_ASK_PERMISSIONS);
								}
							});

					return;
				}
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.GET_ACCOUNTS},
						REQUEST_CODE_ASK_PERMISSIONS);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		int hasAccountsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);

		// Checked on every resume, so after the user grants the permission the prefill happens the
		// next time the activity resumes.
		if (hasAccountsPermission == PackageManager.PERMISSION_GRANTED) {

			try
			{
				// With no accounts of this type the array is empty and accounts[0] throws. The
				// catch absorbs that and leaves the field as it was.
				Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
				// only into an empty field: what the user typed stays when the screen comes back
				if (email.getText().length() == 0)
					email.setText(accounts[0].name);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	AsyncHttpClient client;
	AsyncHttpResponseHandler HttpRespuesta;

	/**
	 * Encodes to UTF-8 and decodes with the same charset, so for ordinary text the result equals
	 * the input. If the charset is unsupported, the input is returned unchanged.
	 */
	private String Convert(String texto) {
		String resultado = null;
		try {
			byte[] txtInUtf8 = texto.getBytes("UTF-8");
			resultado = new String(txtInUtf8, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			resultado = texto;
		}

		return resultado;
	}

	public boolean isEmail(String correo) {
		Pattern pat = null;
		Matcher mat = null;
		// \w for word characters and \. for the dots (a bare w and . refused user@sub.domain.org and
		// accepted jo@gmail,com); with real dots the middle labels are optional, so user@gmail.com passes.
		// A hyphen may stand inside the local part, and a domain label may be a single character
		pat = Pattern
				.compile("^([0-9a-zA-Z]([-_.\\w]*[0-9a-zA-Z])*@([0-9a-zA-Z]([-\\w]*[0-9a-zA-Z])?\\.)+([a-zA-Z]{2,9}\\.)*[a-zA-Z]{2,4})$");
		mat = pat.matcher(correo);
		// find with ^ and $ in the pattern means the whole string must match, not just a
		// substring.
		if (mat.find()) {
			return (true);
		} else {
			return (false);
		}

	}

	public boolean isNick(String texto) {
		Pattern pat = null;
		Matcher mat = null;
		// Example: "ab" and "user_1" pass, while "a", "a.b" and 26 characters fail; this is the
		// same 25 limit as the text watcher.
		pat = Pattern.compile("^([0-9a-zA-Z_]{2,25})$");
		mat = pat.matcher(texto);
		if (mat.find()) {
			return (true);
		} else {
			return (false);
		}
	}

	/**
	 * onPreExecute runs on the UI thread and shows the spinning overlay. doInBackground only hands
	 * the post to AsyncHttpClient and returns 1 without waiting, so the reply arrives through
	 * HttpRespuesta, which also hides the overlay.
	 */
	private class MiTarea extends AsyncTask<String, Float, Integer> {
		protected void onPreExecute() {
			cargar = (ImageView) findViewById(R.id.imageView3);
			cargar1 = (ImageView) findViewById(R.id.imageView2);

			Animation anim = AnimationUtils.loadAnimation(CreateUser.this,
					R.anim.relog);
			Animation anim2 = AnimationUtils.loadAnimation(CreateUser.this,
					R.anim.contrariorelog);
			cargar.startAnimation(anim2);
			cargar1.startAnimation(anim);

			((RelativeLayout) findViewById(R.id.log))
					.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {

			// A new client replaces the field on each post, using the timeout from Globales.
			client = new AsyncHttpClient();
			client.setTimeout(Globales.getTimeOut());
			RequestParams paramet = new RequestParams();
			// The form carries a single key, data, holding only the encrypted payload.
			paramet.put("data", "" + Api.encrypt(params[1]));
			client.post(params[0], paramet, HttpRespuesta);

			return 1;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	private void MessageBox(String s) {
		Toast.makeText(this, s, Toast.LENGTH_LONG).show();
	}

	/**
	 * Non-cancellable prompt: accepting opens Menu and closes this screen, cancelling just
	 * dismisses it.
	 */
	public void Dialogo() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.Frase_Continuar_Sin_Red));
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.Aceptar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent myIntent = new Intent(CreateUser.this, Menu.class);
						startActivity(myIntent);
						finish();

					}
				});
		dialog.setNegativeButton(getString(R.string.Cancelar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
	}

	/**
	 * Same non-cancellable style, but with a single Cancelar button that only dismisses it.
	 */
	public void Dialogo2() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(getString(R.string.Frase_Continuar_Sin_Red_Ni_User));
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.Cancelar),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
	}

}
