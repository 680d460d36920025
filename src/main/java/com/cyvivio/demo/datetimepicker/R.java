package com.cyvivio.demo.datetimepicker;

/**
 * Class containing references to application's resources
 */
public final class R {

    public static final class string {
        public static final int app_name = 0x7f070028;
    }

    public static final class layout {
        public static final int date_time_dialog = 0x7f030022;
        public static final int datepicker = 0x7f030023;
        public static final int datetimepicker = 0x7f030024;
        public static final int main = 0x7f030033;
        public static final int timepicker = 0x7f030041;
    }

    public static final class id {
        public static final int ButtonDemo = 0x7f0e0094;
        public static final int CancelDialog = 0x7f0e0071;
        public static final int ControlButtons = 0x7f0e006e;
        public static final int Date = 0x7f0e0095;
        public static final int DateTimeDialog = 0x7f0e006c;
        public static final int DateTimePicker = 0x7f0e006d;
        public static final int DateTimePickerVS = 0x7f0e0076;
        public static final int DatePicker = 0x7f0e0072;
        public static final int ResetDateTime = 0x7f0e0070;
        public static final int SetDateTime = 0x7f0e006f;
        public static final int SwitchToDate = 0x7f0e0074;
        public static final int SwitchToTime = 0x7f0e0075;
        public static final int Time = 0x7f0e0096;
        public static final int TimePicker = 0x7f0e00a4;
        public static final int ViewSwitchButtons = 0x7f0e0073;
    }

    public static final class drawable {
        public static final int icon = 0x7f02006b;
    }
}
