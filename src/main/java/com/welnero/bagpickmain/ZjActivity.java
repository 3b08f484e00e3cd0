/*
 * Shows the logged-in user's name as the title and opens PassEdit from its one button, reading
 * only the user name from the application.
 */
package com.welnero.bagpickmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welnero.bagpick.R;

/**
 * Check-in main screen: the user's name as its title and the button to the password page.
 */
public class ZjActivity extends Activity {
	private Button btnpass;
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zj);
		myApp=(MyApp) this.getApplication();
		// Same title source as ZxActivity, so both main screens show who is logged in.
		setTitle(myApp.getusername());
		btnpass=(Button)findViewById(R.id.button1);
		btnpass.setOnClickListener(click1);
	}

	private View.OnClickListener click1 = new View.OnClickListener(){
		public void onClick(View v) {
			//密码修改
			Intent intent = new Intent(ZjActivity.this, PassEdit.class);
			startActivity(intent);
		}
	};
}
