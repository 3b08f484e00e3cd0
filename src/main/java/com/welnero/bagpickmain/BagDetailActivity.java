/*
 * Fills eleven read-only text fields from the string extras of the intent that opened it, one
 * extra per field except the two time fields, which each join two extras. The page keeps no state
 * beyond its views. On every resume it checks the application's find flag and closes itself when
 * that flag is "1".
 */
package com.welnero.bagpickmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.welnero.bagpick.R;

/**
 * Shows one bag record from the history list, read-only.
 */
public class BagDetailActivity extends Activity {

	/**
	 * One field per shown value, filled once in onCreate and never read back.
	 */
	private EditText etfltnr;
	private EditText etbagid;
	private EditText etotherfltnr;
	private EditText etetd;
	private EditText etpsrname;
	private EditText etarvcd;
	private EditText etstatus;
	private EditText etfstime;
	private EditText etendtime;
	private EditText ethftime;
	private EditText etgqcztime;
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bagdetail_activity);
		Intent intent = getIntent();
		// Set in onCreate before onResume first runs, since onResume reads the find flag from it.
		myApp=(MyApp)getApplication();
		setTitle("行李明细信息");
		etfltnr=(EditText)findViewById(R.id.editText_fltnr);
		etbagid=(EditText)findViewById(R.id.editText_bagid);
		etotherfltnr=(EditText)findViewById(R.id.editText_otherfltnr);
		etetd=(EditText)findViewById(R.id.editText_etd);
		etpsrname=(EditText)findViewById(R.id.editText_psrname);
		etarvcd=(EditText)findViewById(R.id.editText_arvcd);
		etstatus=(EditText)findViewById(R.id.editText_status);
		etfstime=(EditText)findViewById(R.id.editText_fstime);
		etendtime=(EditText)findViewById(R.id.editText_endtime);
		ethftime=(EditText)findViewById(R.id.editText_hftime);
		etgqcztime=(EditText)findViewById(R.id.editText_gqcztime);

		etfltnr.setText(intent.getStringExtra("fltnr"));
		etbagid.setText(intent.getStringExtra("bagid"));
		etotherfltnr.setText(intent.getStringExtra("ofltnr"));
		etetd.setText(intent.getStringExtra("depttm"));
		etpsrname.setText(intent.getStringExtra("psrname"));
		etarvcd.setText(intent.getStringExtra("arvcd"));
		//状态去掉首位标志
		etstatus.setText(intent.getStringExtra("status").substring(1));
		// The time and the "zj" extra are joined with no separator, so the second value follows
		// the time directly; the end-time field below is built the same way from "qrtime" and
		// "zx".
		etfstime.setText(intent.getStringExtra("fstime")+intent.getStringExtra("zj"));
		etendtime.setText(intent.getStringExtra("qrtime")+intent.getStringExtra("zx"));
		ethftime.setText(intent.getStringExtra("hftime"));
		etgqcztime.setText(intent.getStringExtra("gqcztime"));
	}

	@Override
	protected void onResume(){
		super.onResume();
		// onResume also runs right after onCreate, so a flag already at "1" closes the page before
		// the user sees it.
		if(myApp.getfindflag().equals("1")){
			finish();
		}
	}
}
