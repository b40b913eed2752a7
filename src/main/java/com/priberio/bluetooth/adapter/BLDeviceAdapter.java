/*
 * Fills a list of nearby Bluetooth devices. The adapter keeps the caller's BlueDevice list rather
 * than a copy, so changes to that list appear once the caller notifies the adapter. Each row shows
 * the device name, its address and a distance estimated from RSSI, or a fallback label when the
 * device has no name. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.priberio.bluetooth.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberio.bluetooth.manager.BlueDevice;
import com.pelnerel.suyuan.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BLDeviceAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<BlueDevice> mOriginalValues = new ArrayList<>();
    /**
     * Prints at least one integer digit and exactly two decimals, e.g. 3.1623 becomes "3.16".
     */
    DecimalFormat df = new DecimalFormat("######0.00");

    public BLDeviceAdapter(Context context, ArrayList<BlueDevice> mOriginalValues) {
        this.context = context;
        this.mOriginalValues = mOriginalValues;

    }


    @Override
    public int getCount() {
        return mOriginalValues.size();
    }

    @Override
    public Object getItem(int position) {
        return mOriginalValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. Otherwise its holder is read
        // back from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_available_service_list, null);
            viewHolder.tv_service_name = (TextView) convertView.findViewById(R.id.tv_service_name);
            viewHolder.iv_service_logo = (ImageView) convertView.findViewById(R.id.iv_service_logo);


            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // 获取蓝牙设备
        BluetoothDevice mBluetoothDevice = mOriginalValues.get(position).device;
        // A null device leaves a recycled row showing the content it had before.
        if (mBluetoothDevice != null) {
            // 获取信号强度
            int rssi = mOriginalValues.get(position).rssi;



            if (mBluetoothDevice.getName() != null && !mBluetoothDevice.getName().equals("")) {

                // 根据信号强度估算距离（米）
                double power = (Math.abs(rssi) - 59) / 20.0;
                double distance = Math.pow(10, power);

                String format = df.format(distance);

                viewHolder.tv_service_name.setText(mBluetoothDevice.getName() + "(" + mBluetoothDevice.getAddress() + ")  " + format + "m");


            } else {

                //如果没有获取到设备名字，显示未知设备
                viewHolder.tv_service_name.setText("未知设备");
            }
            viewHolder.iv_service_logo.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_bluetooth_image_blue_tooth_in_black));


        }
        return convertView;
    }

    class ViewHolder {

        TextView tv_service_name;
        ImageView iv_service_logo;

    }
}
