/*
 * Collects Bluetooth devices into one list that every instance of this adapter shares, because the
 * list is a static field handed to the superclass. AddDevice keeps at most one device per name and
 * ignores devices whose name is null or empty.
 */
package com.smart.campus2.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class BathroomAdapter extends ArrayAdapter<BluetoothDevice> {

    private static List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
    private LayoutInflater mInflater;

    public BathroomAdapter(Context context) {
        super(context, 0, devices);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The loop walks the list until it finds a device with an equal name, ignoring case. If it
     * reaches the end first, it appends the new device and notifies the view. On the next check
     * the new device matches itself, and the loop breaks.
     */
    public void AddDevice(BluetoothDevice device) {
        int i = 0;
        while(device.getName() != null && !TextUtils.isEmpty(device.getName())) {
            if(i >= devices.size()) {
                devices.add(device);
                notifyDataSetChanged();
            }

            if(devices.get(i).getName().equalsIgnoreCase(device.getName()))
                break;

            i++;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
