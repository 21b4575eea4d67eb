/*
 * Edits the user's profile (name, surname, email, postal code and gender), persisted in the
 * default SharedPreferences and reported to eMMa. onActivityCreated wires the views, then opens
 * the preferences, then calls loadData, which fills the fields and selects the stored gender.
 * Saving flows from the button through checkData validation to saveData. saveData writes the
 * preferences, registers the user with eMMa once under a firstTime flag, and sends the extra user
 * info on every successful save.
 */
package com.velnovan.byhours.gui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnovan.byhours.R;
import com.velnovan.byhours.gui.utils.GuiUtil;
import com.emma.android.eMMa;

import java.util.HashMap;
import java.util.Map;

public class MyDataFragment extends Fragment implements View.OnClickListener,TextView.OnEditorActionListener {
	
	private Button btnSend;
	private ImageView imgWoman, imgMan;
	private EditText etxtName, etxtSurname, etxtEmail, etxtPostal;
	private SharedPreferences prefs;
	/**
	 * 2 means woman and 1 means man; set by the image clicks and read by saveData and both
	 * tracking methods.
	 */
	private int gender;

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.misdatos, container, false);

		
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initComponets();
		
		// Must be assigned before loadData, which reads every value from it.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		
		loadData();
	}
	
	private void initComponets(){
		
		btnSend = (Button) getView().findViewById(R.id.btn_savedata);
		imgWoman = (ImageView) getView().findViewById(R.id.woman);
		imgWoman.setOnClickListener(this);
		imgMan = (ImageView) getView().findViewById(R.id.man);
		imgMan.setOnClickListener(this);
		etxtName = (EditText) getView().findViewById(R.id.etxt_name);
		etxtSurname = (EditText) getView().findViewById(R.id.etxt_surname);
		etxtEmail = (EditText) getView().findViewById(R.id.etxt_mail);
		etxtPostal = (EditText) getView().findViewById(R.id.etxt_cp);
		etxtPostal.setOnEditorActionListener(this);
		etxtPostal.setOnClickListener(this);
		
		btnSend.setOnClickListener(this);
	
	}
	
	private void loadData(){
		String nombre = prefs.getString("name", "");
		String ape = prefs.getString("surname", "");
		String email = prefs.getString("email", "");
		String cod = prefs.getString("cp", "");
			
		
		
		etxtName.setText(nombre);
		etxtSurname.setText(ape);
		etxtEmail.setText(email);
		etxtPostal.setText(cod);
		
		// A profile that was never saved defaults to 2, so woman is selected. performClick runs
		// onClick, which swaps the images, sets gender and hides the keyboard.
		if(prefs.getInt("gender", 2)==2){
			imgWoman.performClick();
		}else{
			imgMan.performClick();
		}
		
		
		// Login tracking happens only once a name has been stored, and it uses the field values
		// just loaded.
		if(!nombre.equalsIgnoreCase("")){
			trackLoginToeMMa();
		}
	}
	
	/**
	 * Returns true only when all four fields contain text; whitespace alone counts as text.
	 */
	public boolean checkEmpty(){
		
		return	(!etxtName.getText().toString().equals("")&&
				!etxtSurname.getText().toString().equals("")&&
				!etxtEmail.getText().toString().equals("")&&
				!etxtPostal.getText().toString().equals("")
				);
	}

	@Override
	public void onClick(View v) {
		
		GuiUtil.hideKeyBoard(getActivity());
		
		switch (v.getId()) {
		case R.id.woman:
			imgMan.setImageResource(R.drawable.hombreoff);
			imgWoman.setImageResource(R.drawable.mujeron);
			gender = 2;
			break;
		case R.id.man:
			imgMan.setImageResource(R.drawable.hombreon);
			imgWoman.setImageResource(R.drawable.mujeroff);
			gender = 1;
			break;
		case R.id.btn_savedata:
			checkData();
			break;

		default:
			break;
		}
		
	}
	
	private void trackLoginToeMMa(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", etxtName.getText().toString());
		map.put("surname", etxtSurname.getText().toString());
		map.put("cp", etxtPostal.getText().toString());
		map.put("gender", ""+gender);
		
		// The email text is passed as both string arguments, together with the other profile
		// fields.
		eMMa.loginUserID(getActivity(), etxtEmail.getText().toString(), etxtEmail.getText().toString(), map);
		Log.d("track","enviamos track de login "+map);

		
	
	}
	
	private void trackRegisterToeMMa(){
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", etxtName.getText().toString());
		map.put("surname", etxtSurname.getText().toString());
		map.put("mail", etxtEmail.getText().toString());
		map.put("gender", ""+gender);
		map.put("CP", etxtPostal.getText().toString());
		eMMa.trackExtraUserInfo(getActivity(), map);
		Log.d("track","enviamos track de userextrainfo cp "+map);
		
		
	}
	
	private void checkData(){
		if ( checkEmpty()&&
				!checkSpaces(etxtEmail.getText().toString())&&
				!checkSpaces(etxtPostal.getText().toString())&&
				checkEmail(etxtEmail.getText().toString())	
				) {
			
			saveData();
		} else {
			Toast.makeText(getActivity(),R.string.wrongdata, Toast.LENGTH_SHORT).show();
		}
	}
	
	private boolean checkSpaces(String string) {
		// True when the string contains a plain space character; tabs and other whitespace are not
		// checked.
		return !(string.indexOf(" ") == -1);
	}


	private boolean checkEmail(String string) {
		// Only checks that both characters appear somewhere, in any order, so "a.b@c" passes.
		return (string.indexOf("@") != -1 && string.indexOf(".") != -1);
	}
	
	private void saveData(){

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("name", ""+etxtName.getText());
		editor.putString("surname", ""+etxtSurname.getText());
		editor.putString("email", ""+etxtEmail.getText());
		editor.putString("cp", ""+etxtPostal.getText());
		editor.putInt("gender", gender);
		// commit writes synchronously, so the values are stored before the toast and tracking
		// calls.
		editor.commit();

		GuiUtil.showImageToast(getResources().getString(R.string.saved),
				R.drawable.confirmacion, getActivity());
		/**
		 * Registro en eMMa
		 */
		
		if(prefs.getBoolean("firstTime", true)){
			// Runs only while firstTime is unset or true; clearing it below means later saves skip
			// registration.
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", etxtName.getText().toString());
			map.put("surname", etxtSurname.getText().toString());
			map.put("CP", etxtPostal.getText().toString());
			map.put("gender", ""+gender);
			eMMa.registerUserID(getActivity(),etxtEmail.getText().toString(), etxtEmail.getText().toString(), map);
			Log.d("track","enviamos track de registro "+map);
			editor.putBoolean("firstTime", false);
			editor.commit();
			
		}
		// Sent on every successful save, after registration when it happens.
		trackRegisterToeMMa();
		
	}	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true consumes the editor action, so only the keyboard is hidden and the
		// default IME action is not run.
		GuiUtil.hideKeyBoard(getActivity());
		
		return true;
	}


	
}
