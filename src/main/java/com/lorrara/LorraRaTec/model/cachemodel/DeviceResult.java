/*
 * Describes one classroom terminal: its numeric id, Wi-Fi name, last login time string and
 * connection status, with the error fields inherited.
 */
package com.lorrara.LorraRaTec.model.cachemodel;

/**
 * 教室设备（中控终端）
 */
public class DeviceResult extends ErrorResult {

    private int id;

    private String wifi_name;

    private String login_time;

    //0未连接，1已连接
    private int login_status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWifi_name() {
        return wifi_name;
    }

    public void setWifi_name(String wifi_name) {
        this.wifi_name = wifi_name;
    }

    public String getLogin_time() {
        return login_time;
    }

    public void setLogin_time(String login_time) {
        this.login_time = login_time;
    }

    /**
     * Returns 0 both for a disconnected device and for a response that omits the field, because
     * the field is a primitive int.
     */
    public int getLogin_status() {
        return login_status;
    }

    public void setLogin_status(int login_status) {
        this.login_status = login_status;
    }
}
