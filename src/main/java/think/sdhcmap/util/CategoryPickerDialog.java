/*
 * A themed AlertDialog that shows category strings as radio buttons spread across tabs, each tab
 * listing only the items whose text contains its keyword. onCreate inflates R.layout.task_dialog,
 * builds the tab specs with content factories, and adds the tabs in a fixed order. The "例行督察" tab
 * is added first, the "遥感" and "设施农用地" tabs only when some item contains that text, and the "整改销号"
 * tab last. A check in any tab writes the button's text into the shared selectedItem field. The
 * confirm and cancel buttons report through PickCallback and then dismiss the dialog.
 */
package think.sdhcmap.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;

import think.sdhcmap.R;

public class CategoryPickerDialog extends AlertDialog {
	private Context context;
	private String title;
	private PickCallback callback;
	private TextView titleView;
	private LinearLayout mainLayout;
	private String[] itemList;
	private TabHost tabHost;
	/**
	 * Stays null until some radio button is checked, so confirming with no choice passes null to
	 * the callback.
	 */
	private String selectedItem;//选中的
	/**
	 * Both button labels keep the layout's text unless confirmText is non-empty. Nothing in this
	 * class assigns either field, so both remain empty strings.
	 */
	private String confirmText = "";
	private String cancelText = "";

	/**
	 * The items array is kept by reference and read when tabs are added and built. It must be
	 * non-null with no null elements, since each element is tested with contains().
	 */
	public CategoryPickerDialog(Context context, String title, String[] items,
			PickCallback callback, int theme) {
		super(context, theme);
		this.title = title;
		this.itemList = items;
		this.context = context;
		this.callback = callback;
	}

	private String[] ownItems = new String[20];
	private String[] spareItems = new String[20];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_dialog);
		titleView = (TextView) this.findViewById(R.id.dilog_title);
		mainLayout = (LinearLayout) this.findViewById(R.id.mainline);
		tabHost = (TabHost) findViewById(R.id.tabHost);
		// setup() is required before adding tabs, because this TabHost is looked up by id rather
		// than hosted by a TabActivity.
		tabHost.setup();
		TabHost.TabSpec tabSpec4 = tabHost.newTabSpec("Tab4");
		// Builds a vertical RadioGroup holding one button per item whose text contains "遥感". The
		// other three factories differ only in their keyword, so an item matching several keywords
		// appears in several tabs.
		tabSpec4.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				RadioGroup mRadioGroup = new RadioGroup(context);
				ViewGroup.LayoutParams menuPara = new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mRadioGroup.setLayoutParams(menuPara);
				mRadioGroup.setOrientation(LinearLayout.VERTICAL);
				// Items that match no tab keyword get no radio button anywhere.
				for (int i = 0; i < itemList.length; i++) {
					if (itemList[i].contains("遥感")) {
						RadioButton radio = new RadioButton(context);
						radio.setText(itemList[i]);
						mRadioGroup.addView(radio, LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
					}
				}
				mRadioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								// Each tab has its own RadioGroup, so a button can stay checked in
								// one tab after a check in another tab has overwritten
								// selectedItem. The last check made in any tab wins.
								RadioButton rb = (RadioButton) findViewById(checkedId);
								selectedItem = rb.getText().toString();
							}
						});
				linearLayout.addView(mRadioGroup);
				return linearLayout;
			}
		});
		tabSpec4.setIndicator("全天候");

		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("Tab3");
		tabSpec3.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				RadioGroup mRadioGroup = new RadioGroup(context);
				ViewGroup.LayoutParams menuPara = new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mRadioGroup.setLayoutParams(menuPara);
				mRadioGroup.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < itemList.length; i++) {
					if (itemList[i].contains("设施农用地")) {
						RadioButton radio = new RadioButton(context);
						radio.setText(itemList[i]);
						mRadioGroup.addView(radio, LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
					}
				}
				mRadioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								RadioButton rb = (RadioButton) findViewById(checkedId);
								selectedItem = rb.getText().toString();
							}
						});
				linearLayout.addView(mRadioGroup);
				return linearLayout;
			}
		});
		tabSpec3.setIndicator("设施农用地");

		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("Tab1");
		tabSpec1.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				RadioGroup mRadioGroup = new RadioGroup(context);
				ViewGroup.LayoutParams menuPara = new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mRadioGroup.setLayoutParams(menuPara);
				mRadioGroup.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < itemList.length; i++) {
					// This tab accepts either of two keywords, "督察" or "清查".
					if (itemList[i].contains("督察") || itemList[i].contains("清查")) {
						RadioButton radio = new RadioButton(context);
						radio.setText(itemList[i]);
						mRadioGroup.addView(radio, LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
					}
				}
				mRadioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								RadioButton rb = (RadioButton) findViewById(checkedId);
								selectedItem = rb.getText().toString();
							}
						});
				linearLayout.addView(mRadioGroup);
				return linearLayout;
			}
		});
		tabSpec1.setIndicator("例行督察");
		// Added first and unconditionally, so it becomes the tab shown when the dialog opens.
		tabHost.addTab(tabSpec1);

		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("Tab2");
		tabSpec2.setIndicator("整改销号");
		tabSpec2.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setLayoutParams(layoutParams);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				RadioGroup mRadioGroup = new RadioGroup(context);
				ViewGroup.LayoutParams menuPara = new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				mRadioGroup.setLayoutParams(menuPara);
				mRadioGroup.setOrientation(LinearLayout.VERTICAL);
				for (int i = 0; i < itemList.length; i++) {
					if (itemList[i].contains("整改")) {
						RadioButton radio = new RadioButton(context);
						radio.setText(itemList[i]);
						mRadioGroup.addView(radio, LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
					}
				}
				mRadioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								RadioButton rb = (RadioButton) findViewById(checkedId);
								selectedItem = rb.getText().toString();
							}
						});
				linearLayout.addView(mRadioGroup);
				return linearLayout;
			}
		});
		tabSpec2.setIndicator("整改销号");

		// Arrays.toString joins every item into one string such as "[a, b]", so a keyword in any
		// item adds its tab. Because the factories apply the same per-item test, each tab added
		// this way has at least one button.
		String items = Arrays.toString(itemList);
		if (items.contains("遥感")) {
			tabHost.addTab(tabSpec4);
		}
		if (items.contains("设施农用地")) {
			tabHost.addTab(tabSpec3);
		}
		// Added even when no item contains "整改", in which case the tab is empty.
		tabHost.addTab(tabSpec2);

		Button confirmButton = (Button) findViewById(R.id.dialog_sure);
		Button cancelButton = (Button) findViewById(R.id.dialog_cancle);

		confirmButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);

		titleView.setText(title);
		// Only confirmText's length is checked, so a non-empty confirmText also applies
		// cancelText, even when cancelText is empty.
		if (confirmText.length() > 0) {
			confirmButton.setText(confirmText);
			cancelButton.setText(cancelText);
		}
	}

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Confirm reports "1" with selectedItem. Any other view carrying this listener, here
			// the cancel button, reports "0" with an empty string.
			if (v.getId() == R.id.dialog_sure) {
				callback.back(String.valueOf(1), selectedItem);
			} else {
				callback.back(String.valueOf(0), "");
			}

			// The dialog dismisses after the callback returns, whichever button was pressed.
			CategoryPickerDialog.this.dismiss();
		}
	};

	public interface PickCallback {
		/**
		 * which is "1" for confirm and "0" for cancel, passed as a string.
		 */
		public void back(String which, String value);
	}
}
