/*
 * Static helpers that show common dialogs and a popup menu. The OK/cancel, list and single-choice
 * helpers wrap AlertDialog.Builder and pass button and item taps to the caller's listeners. The
 * date, time and date-time helpers open MyDateTimePicker with one half hidden or none. The
 * platform date and time picker helpers open on the field's current text, rewrite the field and
 * report the choice through OnConfirmListener. A single popup menu is tracked in a static field,
 * so opening a new one closes the previous one.
 */
package com.seltevex.lwlib.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.TimePicker;

import com.seltevex.lwlib.utils.DateUtil;

import java.util.Date;

public class MyDialog {

    /**
     * The popup menu now shown, or null; static, so all callers share it.
     */
    private static PopupMenu popup = null;

    public static void showOkCancelDialog(Context context, String title, String content, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setPositiveButton("确认", okListener);
        dialog.setNegativeButton("取消", cancelListener);
        // Not cancellable, so back or an outside tap cannot close it and the user has to press one
        // of the two buttons.
        dialog.setCancelable(false);
        dialog.show();

    }

    public static void showListChooseDialog(Context context, String title, String[] items, DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        dialog.setItems(items,listener);
        // Back or an outside tap closes the list without calling the listener.
        dialog.setCancelable(true);
        dialog.show();
    }

    public static void showSingleChooseDialog(Context context, String title, String[] items, DialogInterface.OnClickListener itemListener, DialogInterface.OnClickListener okListener)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(title);
        // The first item starts checked. itemListener gets each selection and okListener gets the
        // confirm button.
        dialog.setSingleChoiceItems(items,0,itemListener);
        dialog.setPositiveButton("确定",okListener);
        dialog.show();
    }

    public static void showDateDialog(Context context, EditText input,String format) {
        MyDateTimePicker dialog = new MyDateTimePicker(context, input, format);
        dialog.hideTimePicker();
        dialog.show();
    }

    public static void showTimeDialog(Context context, TextView input, String format) {
        MyDateTimePicker dialog = new MyDateTimePicker(context, input, format);
        dialog.hideDatePicker();
        dialog.show();
    }

    public static void showDateTimeDialog(Context context, TextView input, String format) {
        MyDateTimePicker dialog = new MyDateTimePicker(context, input, format);
        dialog.show();
    }

    public static void showDatePickerDialog(Context context, final TextView edtDate, final OnConfirmListener listener){

        // Reads the date now in the field so the dialog opens on it; the month goes back to
        // 0-based for the picker, so a DateUtil month 5 opens as index 4.
        Date oldDate = DateUtil.parse(
                edtDate.getText().toString(),
                "yy-MM-dd");

        new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month,
                                  int dayOfMonth) {
                // The picker month is 0-based, so +1 gives DateUtil's 1-based month; December
                // arrives as 11 and becomes 12.
                Date date = DateUtil.date(year, month + 1, dayOfMonth);

                // 回调处理。
                edtDate.setText(DateUtil.format(date, "yyyy-MM-dd"));
                listener.onConfirm(date);
            }
        },
                DateUtil.getYear(oldDate),
                DateUtil.getMonth(oldDate) - 1,
                DateUtil.getDayOfMonth(oldDate)).show();
    }

    public static void showTimePickerDialog(Context context, final TextView edtTime, final OnConfirmListener listener){

        Date oldTime = DateUtil.parse(
                edtTime.getText().toString(),
                "HH:mm");

        // The final true argument shows a 24-hour clock.
        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The Date is built from only the hour and minute, and the field is rewritten in
                // the same HH:mm pattern it is read with, so the next open starts from this
                // choice.
                Date date = DateUtil.time(hourOfDay, minute);

                // 回调处理。
                edtTime.setText(DateUtil.format(date, "HH:mm"));
                listener.onConfirm(date);
            }
        },
                DateUtil.getHour(oldTime),
                DateUtil.getMinute(oldTime),
                true).show();
    }
    public static ProgressDialog showProgressDialog(Context context,String msg)
    {
        // Empty title and indeterminate progress; the caller keeps the returned dialog to dismiss
        // it.
        return ProgressDialog.show(context, "", msg, true);
    }

    public static void showPopupMenu(Context context, View view, String[] items, PopupMenu.OnMenuItemClickListener listener)
    {
        if(popup!=null)
        {
            closePopupMenu();
        }

        popup=new PopupMenu(context,view);
         Menu menu = popup.getMenu();

        // Items added by title alone share item id 0, so the listener has to tell choices apart by
        // title.
        for (int i = 0; i < items.length; i++)
            menu.add(items[i]);

        popup.setOnMenuItemClickListener(listener);
        // A menu closed by a choice or an outside tap is no longer tracked, so it does not keep
        // its screen alive.
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                // The check guards against a newer menu: the field may already hold a replacement
                // when an older menu reports its dismissal.
                if (popup == menu) popup = null;
            }
        });
         popup.show();
    }

    /**
     * Does nothing once the menu has been closed.
     */
    public static void closePopupMenu()
    {
        if (popup != null) popup.dismiss();
        popup=null;
    }
    public interface OnConfirmListener {
        void onConfirm(Date date);
    }
}
