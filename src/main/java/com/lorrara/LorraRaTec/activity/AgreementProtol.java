/*
 * Shows a fixed agreement layout and registers itself with the application's activity list.
 */
package com.lorrara.LorraRaTec.activity;

import android.os.Bundle;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

public class AgreementProtol extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_protol);
		LorraRaTecApplication.getInstatnce().addActivity(this);
	}
}
