/*
 * Shows a date picker inside an AlertDialog and writes the chosen date into a TextView as text of
 * the form yyyy年MM月dd日. The constructor stores an initial date string. showDialog() inflates the
 * picker, and initPicker() turns that string, or today's date when it is null or empty, into the
 * picker's starting date. onDateChanged() then keeps dateText and the dialog title in step with
 * the picker, and the 设置 button copies dateText into the TextView. Text written this way can be
 * parsed again by parseDate() when it is handed to a new helper.
 */
package think.sdhcmap.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import think.sdhcmap.R;

public class DatePickerHelper implements DatePicker.OnDateChangedListener {
    private Activity activity;
    private AlertDialog dialog;
    /**
     * Latest formatted picker date; only onDateChanged writes it, and it is read when 设置 is
     * pressed.
     */
    private String dateText;
    private DatePicker datePicker;

    /**
     * first equal to "index" (case-insensitive) uses the first match; any other value uses the
     * last. side equal to "front" returns the text before the match; otherwise it returns the text
     * after it. Returns "" when at is absent. Only one character is skipped after the match, so at
     * is assumed to be one character long. Example: cutAt("a-b-c", "-", "last", "front") gives
     * "a-b".
     */
    public static String cutAt(String str, String at, String first, String side) {
        int idx = 0;
        if (first.equalsIgnoreCase("index")) { // 获取字符串出现的第一的位置
            idx = str.indexOf(at);
        } else { // 获取字符串最后一次出现的位置
            idx = str.lastIndexOf(at);
        }
        if (side.equalsIgnoreCase("front")) { // 获取at前面的字符串
            return idx != -1 ? str.substring(0, idx) : "";
        } else { // 获取at后面的字符串
            return idx != -1 ? str.substring(idx + 1, str.length()) : "";
        }
    }

    private String dateValue;

    public DatePickerHelper(Activity activity, String dateValue) {
        this.activity = activity;
        this.dateValue = dateValue;
    }

    /**
     * Splits text of the form Y年M月D日 at the first 日, then the first 年, then the first 月, so
     * anything after 日 is dropped, such as the trailing space that initPicker adds. A missing
     * marker makes cutAt return "", and Integer.valueOf then throws NumberFormatException. The
     * time of day stays at the current time.
     */
    private Calendar parseDate(String dateValue) {
        Calendar c = Calendar.getInstance();
        String yearMonthDay = DatePickerHelper.cutAt(dateValue, "日", "index", "front");
        String year = DatePickerHelper.cutAt(yearMonthDay, "年", "index", "front");
        String monthDay = DatePickerHelper.cutAt(yearMonthDay, "年", "index", "back");
        String month = DatePickerHelper.cutAt(monthDay, "月", "index", "front");
        String day = DatePickerHelper.cutAt(monthDay, "月", "index", "back");
        // The month is reduced by one for Calendar's zero-based months, so month text "5" becomes
        // 4. Calendar is lenient by default, so an out-of-range day such as 32 rolls into the next
        // month instead of failing.
        c.set(Integer.valueOf(year.trim()), Integer.valueOf(month.trim()) - 1, Integer.valueOf(day.trim()));
        return c;
    }

    /**
     * 显示对话框
     */
    public AlertDialog showDialog(final TextView textView) {
        LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.layout_datetime, null);

        datePicker = (DatePicker) view.findViewById(R.id.datepicker);//日期月份
        // Must run before the dialog is built, because it may replace an empty dateValue and the
        // dialog title below reads dateValue.
        initPicker(datePicker);// DatePicker onDateChanged接管
        dialog = new AlertDialog.Builder(activity).setTitle(dateValue)
                .setView(view)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        textView.setText(dateText);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        // DatePicker.init does not fire the listener, so this direct call produces the first
        // dateText and title. The arguments are ignored because onDateChanged reads the picker
        // itself. The call must come after show() has assigned dialog, which onDateChanged uses.
        onDateChanged(null, 0, 0, 0);
        return dialog;
    }


    public void initPicker(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        // Writes today's date back into dateValue in the Y年M月D日 form, so the dialog title shows
        // it.
        if (dateValue == null || "".equals(dateValue)) {
            // Calendar.MONTH 从0开始，parseDate 会减1
            dateValue = calendar.get(Calendar.YEAR) + "年"
                    + (calendar.get(Calendar.MONTH) + 1)
                    + "月"
                    + calendar.get(Calendar.DAY_OF_MONTH)
                    + "日"
                    + ' ';
        } else {
            calendar = parseDate(dateValue);
        }
        int inityear = calendar.get(Calendar.YEAR);
        int initmonth = calendar.get(Calendar.MONTH);
        int initday = calendar.get(Calendar.DAY_OF_MONTH);

        // Registers this helper as the change listener, so each later picker change reaches
        // onDateChanged.
        datePicker.init(inityear, initmonth, initday, DatePickerHelper.this);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Takes its values from the picker rather than from the arguments, which lets showDialog
        // call it with null and zeros.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        // MM and dd pad to two digits, so month index 4 becomes "05", and parseDate's
        // Integer.valueOf accepts the padding. The pattern uses the default locale.
        dateText = new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime());
        dialog.setTitle(dateText);
    }


}
