// Stands in for the Nokia UI API's DeviceControl: a plain stand-in, there is no vibration motor.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void stopVibra() {
    }
}
