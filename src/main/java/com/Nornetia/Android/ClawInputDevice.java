package com.Nornetia.Android;

import android.view.InputDevice;

// The gamepad in use: its device and id.
public class ClawInputDevice
{
    public InputDevice mDevice;
    public int mDeviceId;

    public ClawInputDevice(InputDevice device, int deviceId)
    {
        mDevice = device;
        mDeviceId = deviceId;
    }
}
