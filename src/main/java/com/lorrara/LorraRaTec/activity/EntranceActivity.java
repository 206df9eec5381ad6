/*
 * Shows the signed-out entry screen and sends a tap on its login button to the login screen and a
 * tap on its register button to phone registration; the screen also registers itself so the
 * application's exit() can close it.
 */
package com.lorrara.LorraRaTec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.BaseActivity;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;

/**
 * 未登录时的入口：登录、注册
 */
public class EntranceActivity extends BaseActivity implements View.OnClickListener {
    private Button mButtonLogin;//登录
    private Button mButtonRegister;//注册

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrance);
        // Registering here lets LorraRaTecApplication.exit() finish this screen together with
        // every other registered one.
        LorraRaTecApplication.getInstatnce().addActivity(this);
        mButtonLogin = (Button) findViewById(R.id.entrance_activity_button_login);
        mButtonRegister = (Button) findViewById(R.id.entrance_activity_button_register);
        // Both buttons share this activity as their listener, so onClick tells them apart by view
        // id.
        mButtonLogin.setOnClickListener(this);
        mButtonRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.entrance_activity_button_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.entrance_activity_button_register:
                startActivity(new Intent(this, PhoneRegisterActivity.class));
                break;
        }
    }
}
