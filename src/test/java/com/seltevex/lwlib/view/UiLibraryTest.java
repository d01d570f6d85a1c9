/*
 * Robolectric tests run each UI helper against a real Activity and check it through shadows. They
 * cover MyDialog's pickers writing into an EditText; the alert, list, progress and popup-menu
 * helpers calling back; the toast, load dialog and popup; and the two Wi-Fi adapters keeping at
 * most one row chosen. Listener callbacks record into calls. AlertDialog button clicks reach their
 * listeners only after idle runs the main looper.
 */
package com.seltevex.lwlib.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seltevex.lwlib.R;
import com.seltevex.lwlib.utils.DateUtil;
import com.seltevex.smartdevice.TestSupport;
import com.seltevex.smartdevice.adapter.AdapterForWifiAndIcon;
import com.seltevex.smartdevice.adapter.AdapterForWifiCheck;
import com.seltevex.smartdevice.view.MyLoadDialog;
import com.seltevex.smartdevice.view.MyPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UiLibraryTest {

    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so calls starts empty in every test.
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs every queued main-looper task, so posted button clicks and field writes happen
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MyDialog.OnConfirmListener confirm() {
        return new MyDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Date date) {
                calls.add(date);
            }
        };
    }

    private DialogInterface.OnClickListener click(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records the name joined to which. A button gives the name plus its negative
                // constant, such as "cancel-2"; a list item gives its index, such as "list1".
                calls.add(name + which);
            }
        };
    }

    @Test
    public void pickersWriteTheChosenValueIntoTheField() {
        EditText field = new EditText(activity);
        MyDialog.showDatePickerDialog(activity, field, confirm());
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The new, empty field opens the picker on the current year and month.
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR), shadowOf(date).getYear());
        assertEquals(now.get(Calendar.MONTH), shadowOf(date).getMonthOfYear());
        // Picker months are 0-based, so 1 is February, and 2024 is a leap year. The field shows
        // 2024-02-29, while the listener gets DateUtil.date(2024, 2, 29) with its 1-based month.
        date.updateDate(2024, 1, 29);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2024-02-29", field.getText().toString());
        assertEquals(DateUtil.date(2024, 2, 29), calls.get(0));

        // Text already in the field sets where the time picker opens: 07:05 gives hour 7 and
        // minute 5.
        field.setText("07:05");
        MyDialog.showTimePickerDialog(activity, field, confirm());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, shadowOf(time).getHourOfDay());
        assertEquals(5, shadowOf(time).getMinute());
        time.updateTime(21, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("21:30", field.getText().toString());

        MyDialog.showDateTimeDialog(activity, field, "yyyy/MM/dd HH:mm");
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2023, 11, 31);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(23);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentMinute(59);
        // Month 11, set above, is December, so the chosen values format through the given pattern
        // as 2023/12/31 23:59. The ok button also closes the dialog.
        picker.findViewById(R.id.ok_button).performClick();
        assertEquals("2023/12/31 23:59", field.getText().toString());
        assertFalse(picker.isShowing());

        MyDialog.showDateDialog(activity, field, "yyyy");
        // The clear button empties the field whatever its pattern.
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_button).performClick();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void dialogsCallTheirListeners() {
        MyDialog.showOkCancelDialog(activity, "t", "sure?", click("ok"), click("cancel"));
        AlertDialog okCancel = ShadowAlertDialog.getLatestAlertDialog();
        // Back and outside touches cannot close the ok/cancel dialog; only its buttons can.
        assertFalse(shadowOf(okCancel).isCancelable());
        okCancel.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        MyDialog.showListChooseDialog(activity, "t", new String[]{"a", "b"}, click("list"));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        MyDialog.showSingleChooseDialog(activity, "t", new String[]{"a", "b"}, click("pick"), click("done"));
        AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
        // The single-choice list opens with the first item checked. Only the done button is
        // pressed, so the pick listener records nothing.
        assertEquals(0, single.getListView().getCheckedItemPosition());
        single.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The expected order is cancel button, list item, then done; the ok listener never ran.
        assertEquals(Arrays.<Object>asList("cancel" + DialogInterface.BUTTON_NEGATIVE, "list1",
                "done" + DialogInterface.BUTTON_POSITIVE), calls);

        ProgressDialog progress = MyDialog.showProgressDialog(activity, "wait");
        assertTrue(progress.isShowing());

        View anchor = new View(activity);
        // A null item listener is accepted.
        MyDialog.showPopupMenu(activity, anchor, new String[]{"x", "y"}, null);
        PopupMenu first = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("y", first.getMenu().getItem(1).getTitle());
        MyDialog.showPopupMenu(activity, anchor, new String[]{"z"}, null);
        // Showing a second popup menu closes the first one.
        assertFalse(shadowOf(first).isShowing());
    }

    @Test
    public void toastsLoadDialogAndPopupShow() {
        CenterToast.show(activity, "hello");
        // TestSupport.lastToast is expected to give the text of the latest toast.
        assertEquals("hello", TestSupport.lastToast());

        MyLoadDialog load = new MyLoadDialog(activity);
        load.show("loading");
        assertEquals("loading", ((TextView) load.getDialog().findViewById(com.seltevex.smartdevice.R.id.text_info)).getText().toString());
        load.dismiss();
        assertFalse(load.isShowing());

        MyPopup popup = new MyPopup(new TextView(activity), 100, 100);
        popup.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        // With setEditDismiss(false), dismiss leaves the popup shown; setting it to true lets
        // dismiss close it.
        popup.setEditDismiss(false);
        popup.dismiss();
        assertTrue(popup.isShowing());
        popup.setEditDismiss(true);
        popup.dismiss();
        assertFalse(popup.isShowing());
    }

    @Test
    public void adaptersKeepOneRowChosen() {
        List<ScanResult> nets = new ArrayList<>();
        for (String ssid : new String[]{"a", "b", "c"}) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            r.level = -60;
            nets.add(r);
        }
        FrameLayout parent = new FrameLayout(activity);
        boolean[] checks = new boolean[3];
        AdapterForWifiCheck check = new AdapterForWifiCheck(activity, nets, checks);
        // Choosing row 1 and then row 2 leaves only row 2 checked and selectIndex at 2.
        check.getView(1, null, parent).findViewById(com.seltevex.smartdevice.R.id.layout_line).performClick();
        check.getView(2, null, parent).findViewById(com.seltevex.smartdevice.R.id.layout_line).performClick();
        assertArrayEquals(new boolean[]{false, false, true}, checks);
        assertEquals(2, check.selectIndex);
        // The row is passed back as convertView, which tests the holder path for recycled rows.
        // Choosing the already chosen row again clears every check and sets selectIndex to -1.
        View row = check.getView(2, null, parent);
        check.getView(2, row, parent).findViewById(com.seltevex.smartdevice.R.id.layout_line).performClick();
        assertArrayEquals(new boolean[3], checks);
        assertEquals(-1, check.selectIndex);

        boolean[] icons = new boolean[3];
        AdapterForWifiAndIcon withIcon = new AdapterForWifiAndIcon(activity, nets, icons);
        withIcon.getView(0, null, parent).findViewById(com.seltevex.smartdevice.R.id.layout_all).performClick();
        // A row fetched after the first choice already shows row 0 as chosen. Choosing row 0 again
        // keeps it chosen, unlike the check adapter.
        View chosen = withIcon.getView(0, null, parent);
        chosen.findViewById(com.seltevex.smartdevice.R.id.layout_all).performClick();
        assertArrayEquals(new boolean[]{true, false, false}, icons);
        assertEquals(0, withIcon.selectIndex);
        assertEquals(View.VISIBLE, chosen.findViewById(com.seltevex.smartdevice.R.id.image_left).getVisibility());
    }
}
