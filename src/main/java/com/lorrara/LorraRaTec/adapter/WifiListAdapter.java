/*
 * Feeds Wi-Fi scan results to an AdapterView, one row per network with its SSID and a
 * signal-strength icon. getView reuses a recycled row when it is given one. It looks up the child
 * views only when inflating a new row and stores them in that row's tag. It then maps the level
 * from WifiManagerUtils to one of four icons.
 */
package com.lorrara.LorraRaTec.adapter;

import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrara.LorraRaTec.R;
import com.lorrara.LorraRaTec.base.LorraRaTecApplication;
import com.lorrara.LorraRaTec.utils.WifiManagerUtils;

import java.util.ArrayList;

public class WifiListAdapter extends BaseAdapter {

    /**
     * Held by reference: getCount and getView read the caller's list directly.
     */
    private ArrayList<ScanResult> mWiFiList;//扫描出的所有wifi列表
    private LayoutInflater mInflater;

    public WifiListAdapter(LayoutInflater inflater, ArrayList<ScanResult> wifiList) {
        this.mWiFiList = wifiList;
        this.mInflater = inflater;
    }

    @Override
    public int getCount() {
        return this.mWiFiList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ScanResult, so callers need the list they
        // passed in to get the network.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflating with a null parent means the row's root layout params from XML are not
            // applied against the list.
            convertView = mInflater.inflate(R.layout.personal_device_maylist_item, null);
            holder = new ViewHolder();
            holder.deviceItemTitle = ((TextView) convertView.findViewById(R.id.device_item_tittle));
            holder.deviceItemSignalImg = ((ImageView) convertView.findViewById(R.id.device_item_signal_img));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ScanResult info = mWiFiList.get(position);
        holder.deviceItemTitle.setText(info.SSID);
        // Levels 0 to 3 map to wifi1 to wifi4. Any other level sets no image, so a recycled row
        // keeps the icon it showed last.
        switch (WifiManagerUtils.getInstance(LorraRaTecApplication.getContext()).getLevel(info)) {
            case 0:
                holder.deviceItemSignalImg.setImageResource(R.mipmap.wifi1);
                break;
            case 1:
                holder.deviceItemSignalImg.setImageResource(R.mipmap.wifi2);
                break;
            case 2:
                holder.deviceItemSignalImg.setImageResource(R.mipmap.wifi3);
                break;
            case 3:
                holder.deviceItemSignalImg.setImageResource(R.mipmap.wifi4);
                break;
        }

        return convertView;
    }

    /**
     * Carries the row's two child views in the row tag, so reused rows skip findViewById.
     */
    class ViewHolder {
        TextView deviceItemTitle;
        ImageView deviceItemSignalImg;
    }
}
