/*
 * Binds a list of MapSpot records to rows of the spot_item layout, showing each spot's number,
 * summary text and check status, and wiring three buttons per row. Edit opens an editing activity
 * chosen by the spot's type code. Locate hands the spot number back to the hosting activity as its
 * result and closes it. Upload reloads the spot from the local "myDB" database, writes it as JSON
 * beside its photos, zips that folder and passes the zip to FileUploader. The photo folder path is
 * adapter-wide state that uploadSpot writes just before uploadZip reads it.
 */
package think.sdhcmap.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynezo.ssyxmap.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import json.JsonUtils;
import think.sdhcmap.MapActivity.DatabaseHelper;
import think.sdhcmap.MapActivity.GengDiEditActivity;
import think.sdhcmap.MapActivity.JbntEditActivity;
import think.sdhcmap.MapActivity.JctbEditActivity;
import think.sdhcmap.MapActivity.KxtdEditActivity;
import think.sdhcmap.MapActivity.LoginActivity;
import think.sdhcmap.MapActivity.MainActivity;
import think.sdhcmap.MapActivity.ScqcEditActivity;
import think.sdhcmap.MapActivity.SsnydEditActivity;
import think.sdhcmap.MapActivity.ZGEditActivity;
import think.sdhcmap.R;
import think.sdhcmap.download.FileUploader;
import think.sdhcmap.download.FileUtils;
import think.sdhcmap.util.MapSpot;
import think.sdhcmap.util.PathConfig;

public class ListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, show toasts, open databases and start activities; the locate button
	 * casts it to Activity, so it must be one.
	 */
	private Context context;
	/**
	 * The caller's own list object is stored, so remove and any outside change act on the same
	 * list the rows are built from.
	 */
	private List<MapSpot> list;
	private LayoutInflater inflater;
	/**
	 * Points at the holder of the row currently being bound; the click handlers never read it.
	 */
	private ViewHolder holder;

	private String space = " ";
	private String xzqdm = " ";
	/**
	 * Scratch values that getView rewrites for each row before copying them into locals for that
	 * row's handlers.
	 */
	private int tbtype = 0;
	private int tbstate=0;
	/**
	 * Photo folder of the spot being uploaded. uploadSpot sets it in each type branch and
	 * uploadZip later reads path + ".zip" from it.
	 */
	String path;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Display labels indexed directly by a spot's STATE, so only the values 0, 1 and 2 have a
	 * label.
	 */
	private static final String [] state={
		 "未核查", "已核查","已上传"
        };
	
	public ListAdapter(Context context, List<MapSpot> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		
		// ToastUtil is initialised here because the upload handler later calls its showError and
		// showSuccess.
		ToastUtil.getInstance().init(context);
	}
	
    private void toast(String content){
    	Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes when items before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are looked up once, then cached in a
		// ViewHolder tag; a recycled row reuses that tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.spot_item, null);
			holder = new ViewHolder();
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.itemlayout);
			holder.tbbhView = (TextView) convertView.findViewById(R.id.TBBH);
			holder.showView = (TextView) convertView.findViewById(R.id.tv_show);
			holder.stateView = (TextView) convertView.findViewById(R.id.state);
			holder.editButton = (Button) convertView
					.findViewById(R.id.bt_edit);
			holder.uploadButton = (Button) convertView
					.findViewById(R.id.bt_upload);
			holder.locateButton = (Button) convertView
					.findViewById(R.id.bt_spot_loc);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Even positions get the selector background and odd ones the plain one, giving
		// alternating row shading.
		if (position % 2 == 0)
			holder.itemLayout.setBackgroundResource(R.drawable.bg_listview_selector);
		else
			holder.itemLayout.setBackgroundResource(R.drawable.bg_listview_normal);

		final MapSpot spot = list.get(position);
		
		try{
			// The TYPE string maps to the numeric code that the edit and upload branches switch
			// on; XZQDM goes with it to the loaders that filter on it.
			xzqdm = spot.getXZQDM();
			// A TYPE string outside the listed values leaves tbtype at whatever the previous bind
			// set.
			if (spot.getTYPE().equals("0")) {
				tbtype = 0;
			}else if (spot.getTYPE().equals("1")) {
				tbtype = 1;
			}else if (spot.getTYPE().equals("2")) {
				tbtype = 2;
			}else if (spot.getTYPE().equals("20")) {
				tbtype = 20;
			}else if (spot.getTYPE().equals("21")) {
				tbtype = 21;
			}else if (spot.getTYPE().equals("22")) {
				tbtype = 22;
			}else if (spot.getTYPE().equals("3")) {
				tbtype = 3;
			}else if (spot.getTYPE().equals("4")) {
				tbtype = 4;
			}else if (spot.getTYPE().equals("5")) {
				tbtype = 5;
			}else if (spot.getTYPE().equals("6")) {
				tbtype = 6;
			}else if (spot.getTYPE().equals("7")) {
				tbtype = 7;
			}else if (spot.getTYPE().equals("8")) {
				tbtype = 8;
			}else if (spot.getTYPE().equals("9")) {
				tbtype = 9;
			}else if (spot.getTYPE().equals("10")) {
				tbtype = 10;
			}
			holder.tbbhView.setText(spot.getTBBH());
			holder.showView.setText(spot.getShowString());
			tbstate = spot.getSTATE();
			// For example, STATE 1 with approve text "A" shows the second label followed by " A".
			// A STATE outside 0..2 throws, the catch below shows its message as a toast, and the
			// state text keeps its earlier value.
			String st=state[spot.getSTATE()];
			if( spot.getApprove()!=null)
			st+=" "+spot.getApprove();
			holder.stateView.setText(st);
		}catch(Exception ex){
			// Any failure while filling the row is reported as a long toast; the buttons below are
			// still wired.
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		// The handlers below keep this row's own type, area code and state: the fields hold those
		// of the last row bound.
		final int tbtype = this.tbtype, tbstate = this.tbstate;
		final String xzqdm = this.xzqdm;
		if (spot.getSTATE() != 0) {
			if (spot.getSTATE() == 2) {
			}

		}

		// Handlers are set again on every bind, so a recycled row's buttons always act on the spot
		// now shown in it.
		holder.uploadButton.setOnClickListener(new View.OnClickListener() {
			// Loads the full record for tbbh with the loader that matches the row's type and
			// points path at that type's photo folder. It then decides whether the record may be
			// packaged and, if so, writes it as JSON into the folder, zips the folder and uploads
			// the zip.
			private void uploadSpot(String tbbh,int approve){


				try {
					// Replaced by the loader in every branch below; the blank record is only what
					// remains if no type branch matches.
					MapSpot loadedSpot = new MapSpot();

					if (tbtype==0) {
						loadedSpot = JctbEditActivity.querySpot(
								new DatabaseHelper(context,
										"myDB", 1), tbbh);
						path = PathConfig.photosJcDir + File.separator + tbbh;
					}else if (tbtype==1) {
						loadedSpot = KxtdEditActivity.loadSpot(new DatabaseHelper(
								context, "myDB", 1), tbbh);
						path = PathConfig.photosKxDir + File.separator + tbbh;
					}else if (tbtype==2) {
						loadedSpot = GengDiEditActivity.loadSpot(new DatabaseHelper(
								context, "myDB", 1), tbbh);
						path = PathConfig.photosGdDir + File.separator + tbbh;
					}else if (tbtype==3) {
						// Types 3 to 8 all load through JbntEditActivity.loadSpot with the type,
						// approve value and area code; only the photo folder differs.
						loadedSpot = JbntEditActivity.loadSpot(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype,approve,xzqdm);
						path = PathConfig.photosJbnthdDir + File.separator + tbbh;
					}else if (tbtype==4) {
						loadedSpot = JbntEditActivity.loadSpot(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype,approve,xzqdm);
						path = PathConfig.photosJbntghDir + File.separator + tbbh;
					}else if (tbtype==5) {
						loadedSpot = JbntEditActivity.loadSpot(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype,approve,xzqdm);
						path = PathConfig.photosJbntxzgdDir + File.separator + tbbh;
					}else if (tbtype==6) {
						loadedSpot = JbntEditActivity.loadSpot(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype,approve,xzqdm);
						path = PathConfig.photosJbntgdkxDir + File.separator + tbbh;
					}else if (tbtype==7) {
						loadedSpot = JbntEditActivity.loadSpot(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype,approve,xzqdm);
						path = PathConfig.photosJbntpdkxDir + File.separator + tbbh;
					}else if (tbtype==8) {
						loadedSpot = JbntEditActivity.loadSpot(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype,approve,xzqdm);
						path = PathConfig.photosQydcDir + File.separator + tbbh;
					}
					else if (tbtype==9) {
						loadedSpot = ScqcEditActivity.loadSpot(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype,approve,xzqdm);
						path = PathConfig.photosScqcDir + File.separator + tbbh;
					}
					else if (tbtype==10) {
						loadedSpot = SsnydEditActivity.loadSpotWithState(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype,approve,xzqdm);
						path = PathConfig.photosSsnydDir + File.separator + tbbh;
					}

					else if (tbtype==20) {
						// Types 20, 21 and 22 load by number and type alone; the approve value and
						// area code are not passed.
						loadedSpot = ZGEditActivity.loadSpotOfType(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype);
						path = PathConfig.photosJczgDir + File.separator + tbbh;
					}else if (tbtype==21) {
						loadedSpot = ZGEditActivity.loadSpotOfType(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype);
						path = PathConfig.photosKxzgDir + File.separator + tbbh;
					}else if (tbtype==22) {
						loadedSpot = ZGEditActivity.loadSpotOfType(
								new DatabaseHelper(context,
										"myDB", 1), tbbh,tbtype);
						path = PathConfig.photosGdzgDir + File.separator + tbbh;
					}
					// Type 8 packages straight away when SFJZ is "否"; otherwise it also needs a
					// non-null photo list and shows an error toast instead of uploading.
					if (tbtype==8) {
						if (loadedSpot.getSFJZ().equals("否")) {
							FileUtils.saveStringToFile(JsonUtils.toJson(loadedSpot), tbbh + ".txt",
									path);

							FileUtils
							.zipFiles(path, path + ".zip");

							File f = new File(path + ".zip");
							// Bytes shifted right by 10 give whole kilobytes. For example,
							// 2,150,400 bytes become 2100 kb, which is over 1000, and 2100 >> 10
							// gives "2M".
							int curSize = (int) (f.length() >> 10);
							String curSizeInfo = curSize + "kb";
							if (curSize > 1000) {
								curSizeInfo = (curSize >> 10) + "M";
							}

							uploadZip(tbbh, "文件"
									+ curSizeInfo);
						}else {
							if (loadedSpot.getPHOTOS()!=null) {
								FileUtils.saveStringToFile(JsonUtils.toJson(loadedSpot), tbbh + ".txt",
										path);

								FileUtils
								.zipFiles(path, path + ".zip");

								File f = new File(path + ".zip");
								int curSize = (int) (f.length() >> 10);
								String curSizeInfo = curSize + "kb";
								if (curSize > 1000) {
									curSizeInfo = (curSize >> 10) + "M";
								}

								uploadZip(tbbh, "文件"
										+ curSizeInfo);
							}else {
								ToastUtil.showError("照片异常，请点击编辑查看确认后再上传!");
							}
						}
					}else if(tbtype==9||tbtype==10){				
						if (loadedSpot.getPHOTOS()!=null) {
							FileUtils.saveStringToFile(JsonUtils.toJson(loadedSpot), tbbh + ".txt",
									path);

							FileUtils
							.zipFiles(path, path + ".zip");

							File f = new File(path + ".zip");
							int curSize = (int) (f.length() >> 10);
							String curSizeInfo = curSize + "kb";
							if (curSize > 1000) {
								curSizeInfo = (curSize >> 10) + "M";
							}

							uploadZip(tbbh, "文件"
									+ curSizeInfo);
						}else {
							ToastUtil.showError("照片异常，请点击编辑查看确认后再上传!");
						}
					}else {
						FileUtils.saveStringToFile(JsonUtils.toJson(loadedSpot), tbbh + ".txt",
								path);

						FileUtils
						.zipFiles(path, path + ".zip");

						File f = new File(path + ".zip");
						int curSize = (int) (f.length() >> 10);
						String curSizeInfo = curSize + "kb";
						if (curSize > 1000) {
							curSizeInfo = (curSize >> 10) + "M";
						}

						uploadZip(tbbh, "文件"
								+ curSizeInfo);

					}

				} catch (IOException e) {
					// Failures while writing or zipping are shown as a toast, and nothing is
					// uploaded.
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
				}

			}


			// Builds the upload URL, computes a size label for the progress message from the zip
			// at path + ".zip", and starts FileUploader with the spot number, zip path, URL,
			// message, context and type.
			private void uploadZip(String tbbh,String sizeInfo) {
				// The URL is the configured upload address followed by the city code saved in the
				// "userInfo" preferences (0 if absent), then "&type=" and this row's type.
				String url = PathConfig.uploadUrl+ context
						.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getInt(
								LoginActivity.CITY_CODE_KEY, 0) + "&type="+tbtype;
				File f = new File(path + ".zip");
				String curSizeInfo;
				DecimalFormat df = new DecimalFormat("#0.00");
				// Above 100,000 bytes the size is shown in megabytes with two decimals: 2,150,400
				// bytes gives 2100 / 1024 = 2.05078, shown as "2.05M". Smaller files show whole
				// kilobytes, so 51,200 bytes gives "50kb ".
				if (f.length() > 100000) {
					curSizeInfo = df.format(
							(f.length() >> 10) / 1024f)
							+ "M";
				} else {
					int curSize = (int) (f.length() >> 10);
					curSizeInfo = curSize + "kb ";
				}
				FileUploader uploader = new FileUploader();
				uploader.startUpload(tbbh, path + ".zip",
						url, "正在上传大小为" + curSizeInfo
						+ "的文件...", context,tbtype);
			}

			@Override
			public void onClick(View v) {

				// State 1 uploads with approve 1, state 0 only shows a toast, state 2 uploads with
				// approve 2, and any other state does nothing.
				if (spot.getSTATE()==1) {
					uploadSpot(spot.getTBBH(),1);
				}else if (spot.getSTATE()==0) {
					ToastUtil.showSuccess("未核查！");
				}else if (spot.getSTATE()==2) {
					uploadSpot(spot.getTBBH(),2);
				}
     			
			}

		});

		holder.editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				// Types 0, 1, 2 and 20 to 22 pass only TBBH and TYPE. Types 3 to 10 also pass
				// STATE and XZQDM, which their editors use to load the record.
				if (tbtype==0) {
					Intent intent = new Intent(context,
							JctbEditActivity.class);
					intent.putExtra("TBBH", spot.getTBBH());
					intent.putExtra("TYPE", tbtype);
					context.startActivity(intent);
				}else if (tbtype==1) {
					Intent intent = new Intent(context,
							KxtdEditActivity.class);
					intent.putExtra("TBBH", spot.getTBBH());
					intent.putExtra("TYPE", tbtype);
					context.startActivity(intent);
				}else if (tbtype==2) {
					Intent intent = new Intent(context,
							GengDiEditActivity.class);
					intent.putExtra("TBBH", spot.getTBBH());
					intent.putExtra("TYPE", tbtype);
					context.startActivity(intent);
				}else if (tbtype==3) {
					Intent intent = new Intent(context,
							JbntEditActivity.class);
					intent.putExtra("TBBH", spot.getTBBH());
					intent.putExtra("TYPE", tbtype);
					intent.putExtra("STATE", tbstate);
					intent.putExtra("XZQDM", xzqdm);
					context.startActivity(intent);
				}else if (tbtype==4) {
					Intent intent = new Intent(context,
							JbntEditActivity.class);
					intent.putExtra("TBBH", spot.getTBBH());
					intent.putExtra("TYPE", tbtype);
					intent.putExtra("STATE", tbstate);
					intent.putExtra("XZQDM", xzqdm);
					context.startActivity(intent);
				}else if (tbtype==5||tbtype==6||tbtype==7||tbtype==8) {
					Intent intent = new Intent(context,
							JbntEditActivity.class);
					intent.putExtra("TBBH", spot.getTBBH());
					intent.putExtra("TYPE", tbtype);
					intent.putExtra("STATE", tbstate);
					intent.putExtra("XZQDM", xzqdm);
					context.startActivity(intent);
				}else if (tbtype==20||tbtype==21||tbtype==22) {
					Intent intent = new Intent(context,
							ZGEditActivity.class);
					intent.putExtra("TBBH", spot.getTBBH());
					intent.putExtra("TYPE", tbtype);
					context.startActivity(intent);
				}else if (tbtype==9) {
					Intent intent = new Intent(context,
							ScqcEditActivity.class);
					intent.putExtra("TBBH", spot.getTBBH());
					intent.putExtra("TYPE", tbtype);
					intent.putExtra("STATE", tbstate);
					intent.putExtra("XZQDM", xzqdm);
					context.startActivity(intent);
				}else if (tbtype==10) {
					Intent intent = new Intent(context,
							SsnydEditActivity.class);
					intent.putExtra("TBBH", spot.getTBBH());
					intent.putExtra("TYPE", tbtype);
					intent.putExtra("STATE", tbstate);
					intent.putExtra("XZQDM", xzqdm);
					context.startActivity(intent);
				}
			}

		});

		holder.locateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// MainActivity here only labels the result intent. The host activity returns
				// RESULT_OK with the spot number and closes, so its caller can locate the spot.
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("TBBH", spot.getTBBH());
				((Activity) context).setResult(Activity.RESULT_OK, intent);
				((Activity) context).finish();
			}

		});

		return convertView;
	}
	
	/**
	 * Caches one row's child views in the row's tag so later binds skip findViewById.
	 */
	static class ViewHolder {
		public LinearLayout itemLayout;
		public TextView tbbhView;
		public TextView showView;
		public TextView stateView;
		public Button editButton;
		public Button uploadButton;
		public Button locateButton;
	}
	
	/**
	 * Removes the first element equal to object from the shared list; the list view is not told to
	 * refresh from here.
	 */
	public void remove(MapSpot object) {
		list.remove(object);  
	}
}
