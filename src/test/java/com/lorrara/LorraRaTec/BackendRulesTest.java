package com.lorrara.LorraRaTec;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import static com.lorrara.LorraRaTec.TestBackend.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rules of the backend replacement that the sign-in and account jobs rest on. */
public class BackendRulesTest {

    @Before
    public void setUp() {
        TestBackend.start();
    }

    private static JSONObject signIn(String password) {
        return call("oauth/token", "grant_type", "password", "username", "13800000000", "password", password);
    }

    @Test
    public void wrongPasswordIsRefusedAsInvalidGrant() {
        assertEquals("invalid_grant", signIn("wrong1").getString("error"));
    }

    @Test
    public void unknownOrExpiredTokenIsRefused() {
        assertEquals("invalid_token", call("user/update", "access_token", "nope").getString("error"));
        String token = signIn("abc123").getString("access_token");
        call("stub/expire", "access_token", token);
        assertEquals("401", call("user/update", "access_token", token).getString("error_code"));
    }

    @Test
    public void smsCheckRefusesAWrongCode() {
        JSONObject sent = call("sms/send", "mobile", "13800000000", "type", "resetpassword");
        String wrong = sent.getString("code").equals("000000") ? "111111" : "000000";
        assertEquals("20001", call("sms/check", "unique_id", sent.getString("unique_id"), "code", wrong, "type", "resetpassword")
                .getString("error_code"));
    }

    @Test
    public void refreshGivesAWorkingNewTokenAndEndsTheOldPair() {
        JSONObject first = signIn("abc123");
        JSONObject second = call("oauth/token", "grant_type", "refresh_token", "refresh_token", first.getString("refresh_token"));
        assertEquals("1", second.getString("uid"));
        assertNull(call("user/update", "access_token", second.getString("access_token")).getString("error"));
        assertEquals("invalid_grant", call("oauth/token", "grant_type", "refresh_token", "refresh_token",
                first.getString("refresh_token")).getString("error"));
    }
}
