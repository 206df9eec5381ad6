/*
 * Shows the static customer-service contact layout and registers the activity with the
 * application; the email recovery screen opens it.
 */
package com.lorrara.LorraRaTec.activity;

import android.os.Bundle;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

public class ContactCusServiceActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_cus_service);
        LorraRaTecApplication.getInstatnce().addActivity(this);
    }
}
