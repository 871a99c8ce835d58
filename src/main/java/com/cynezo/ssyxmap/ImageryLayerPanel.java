/*
 * Runs a map side panel that lists the imagery available for the current view and shows the chosen
 * image as a tiled layer. panelType picks the mode: 0 logs in over HTTPS and then queries by the
 * visible extent (requestLogin → loginHandler → queryImagesInExtent → imageHandler), and 1 queries
 * by the map centre and zoom level (queryImagesAtCenter → pointHandler). Each reply handler
 * rebuilds a RadioGroup in listLayout, and checking a button swaps the imagery layer on the shared
 * MapView. setupLayers builds the panel and registers pan and pinch listeners that repeat the
 * query after each gesture. The fields mode, selectedId, queryToken, lastExtent and imageryItems
 * carry state between requests, replies and clicks; the close button resets mode to "" so late
 * replies are dropped.
 */
package com.cynezo.ssyxmap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnPanListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.cynezo.sdtdtservicelayer.TDTMapServiceType;
import com.cynezo.sdtdtservicelayer.WmtsTiledLayer;
import com.cynezo.ssyxmap.model.ImageryItem;
import com.cynezo.ssyxmap.model.SatelliteInfo;
import com.cynezo.ssyxmap.util.GeometryParser;
import com.cynezo.ssyxmap.util.MapConfig;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import think.sdhcmap.R;

public class ImageryLayerPanel
{
    
    /**
     * Used to inflate the panel layout, create radio buttons and the RadioGroup, show toasts and
     * read the network state.
     */
    Context context;
    private Activity activity;
    private MapView mapView;
    /**
     * titleView, listLayout and timeView are not set by the constructor; setupLayers fills them
     * from the inflated layout, so the reply handlers need setupLayers to have run first.
     */
    TextView titleView;
    LinearLayout listLayout;
    LinearLayout parentLayout;
    TextView timeView;
    /**
     * "ssyx" means real-time, "lsyx" means tile-map, and "" holds until setupLayers runs and after
     * the panel is closed. The response handlers use it to drop replies meant for the other mode.
     */
    private String mode = "";
    int retryCount = 0;
    /**
     * Radio-button id of the item the user last chose, kept as a string. A list rebuilt after a
     * pan or zoom checks the button with this id again. Mode 1 clears it in setupLayers.
     */
    String selectedId = "";
    String pendingKey = "";
    String queryToken = "";
    /**
     * Extent sent with the last real-time query. queryImagesInExtent compares the current view
     * against it and skips the request when all four bounds are equal.
     */
    private Envelope lastExtent;
    
    private RadioGroup radioGroup;
    /**
     * Graphics layer named "drawlayer" that holds the footprint outline. setupLayers creates a new
     * one each time it runs, and drawFootprint clears and refills it.
     */
    private GraphicsLayer drawLayer;
    
    int panelType = 0; //0=ssyx, 1=lsyx
    
    /**
     * Leaves every reference null and never calls setupLayers, so the query and reply methods
     * cannot run on an instance built this way.
     */
    public ImageryLayerPanel()
    {
    
    }
    
    /**
     * The fields must be assigned before setupLayers, because it uses context, mapView,
     * parentLayout and panelType right away. Toast setup also comes first, since setupLayers and
     * the queries show toasts.
     */
    public ImageryLayerPanel(MapView v, Context c, Activity act, LinearLayout tableParent, int type)
    {
        context = c;
        activity = act;
        mapView = v;
        parentLayout = tableParent;
        panelType = type;
        ToastUtil.getInstance().init(context);
        
        setupLayers();
    }
    
    /**
     * Maps a map scale to a tile level with a chain of upper bounds that roughly double at each
     * step. The first bound the scale does not exceed decides the level: scale 5000 is above
     * 4514.0 and at most 9228.0, so the result is 16. Scale 500 gives 20, and any scale above
     * 295829355.45 falls through every branch and returns 0.
     */
    private int scaleToLevel(double scale)
    {
        int level = 0;
        if (scale <= 564.25)
        {
            level = 20;
        }
        else if (scale <= 1128.5)
        {
            level = 19;
        }
        else if (scale <= 2257.0)
        {
            level = 18;
        }
        else if (scale <= 4514.0)
        {
            level = 17;
        }
        else if (scale <= 9228.0)
        {
            level = 16;
        }
        else if (scale <= 18055.99)
        {
            level = 15;
        }
        else if (scale <= 36111.98)
        {
            level = 14;
        }
        else if (scale <= 72223.96)
        {
            level = 13;
        }
        else if (scale <= 144447.93)
        {
            level = 12;
        }
        else if (scale <= 288895.85)
        {
            level = 11;
        }
        else if (scale <= 577791.71)
        {
            level = 10;
        }
        else if (scale <= 1155583.42)
        {
            level = 9;
        }
        else if (scale <= 2311166.84)
        {
            level = 8;
        }
        else if (scale <= 4622334.0)
        {
            level = 7;
        }
        else if (scale <= 9244667.0)
        {
            level = 6;
        }
        else if (scale <= 18489334.72)
        {
            level = 5;
        }
        else if (scale <= 36978669.43)
        {
            level = 4;
        }
        else if (scale <= 73957338.86)
        {
            level = 3;
        }
        else if (scale <= 147914677.73)
        {
            level = 2;
        }
        else if (scale <= 295829355.45)
        {
            level = 1;
        }
        
        return level;
    }
    
    /**
     * Walks down the view tree one child index at a time: (root, 1, 0) returns child 0 of child 1
     * of root, and no indexes returns parent itself. Every view before the last must be a
     * ViewGroup or the cast throws. An index out of range makes getChildAt return null.
     */
    private View findChildView(View parent, int... indexes)
    {
        View childView = parent;
        for (int index : indexes)
        {
            childView = ((ViewGroup) childView).getChildAt(index);
        }
        return childView;
    }
    
    /**
     * Returns the MD5 digest as 32 lowercase hex characters. Null or empty input returns "", and
     * so does a missing MD5 provider. getBytes() uses the platform default charset.
     */
    public static String md5(String string)
    {
        String str = "";
        if (TextUtils.isEmpty(string))
        {
            str = "";
        }
        else
        {
            MessageDigest md5;
            try
            {
                md5 = MessageDigest.getInstance("MD5");
                byte[] bytes = md5.digest(string.getBytes());
                for (byte b : bytes)
                {
                    // Masking with 0xff turns a negative byte such as -1 into 255 before the hex
                    // conversion. Without it, toHexString would print the sign-extended int
                    // "ffffffff".
                    String tmp = Integer.toHexString(b & 0xff);
                    // Pads single-digit values so that each byte gives exactly two characters:
                    // 0x0a becomes "0a", not "a".
                    if (tmp.length() == 1)
                    {
                        tmp = "0" + tmp;
                    }
                    str += tmp;
                }
            }
            catch (NoSuchAlgorithmException e)
            {
                e.printStackTrace();
                str = "";
            }
        }
        return str;
    }
    
    // <editor-fold defaultstate="collapsed" desc="https登录并执行第一次查询">
    private void requestLogin()
    {
        
        // Starts the real-time chain. The reply goes to loginHandler, which stores the token and
        // calls queryImagesInExtent. With no network the method shows a toast and returns without
        // posting anything.
        String url = MapConfig.GLOBEVIEW_SEIS_HTTPS_URL + "/api/ssl_login";
        int state = NetworkUtil.getNetworkState(context);
        if (state == NetworkUtil.NO_NETWORK)
        {
            ToastUtil.showError("网络未开启");
            return;
        }
        else
        {
            try
            {
                // The password field is an MD5 of the user name prefix joined to the MD5 of the
                // password, so the request carries a hash rather than the plain password.
                String password = md5("YOUR_USER_NAME_" + md5("YOUR_PASSWORD"));
                JSONObject validateParams = new JSONObject();
                validateParams.put("user_name", "YOUR_USER_NAME");
                validateParams.put("password", password);
                // The HTTP task delivers its reply to loginHandler as a Message whose data bundle
                // holds the response text under "result".
                SslUtils.HttpPostTask task = new SslUtils.HttpPostTask(loginHandler);
                task.post(url, validateParams.toString());
            }
            catch (Exception e)
            {
                ToastUtil.showError(e.getMessage());
            }
        }
    }
    
    /**
     * SatelliteInfo entries from the latest real-time reply, after duplicates are removed.
     * drawFootprint looks up the chosen dataId here, so clearing or replacing the list changes
     * which footprints can be drawn.
     */
    ArrayList<SatelliteInfo> imageryItems = new ArrayList<>();
    /**
     * Receives the login reply on the thread that owns the Handler. A reply longer than five
     * characters that starts with "wrong" is treated as a service error. Anything else is parsed
     * as JSON, and its "result" value becomes the token used for the extent query and for the tile
     * layers. A parse failure shows its message as a toast.
     */
    @SuppressLint("HandlerLeak")
    Handler loginHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            String result = msg.getData().getString("result").trim();
            if (result.length() > 5 && result.substring(0, 5).equals("wrong"))
            {
                ToastUtil.showError("服务异常  ╯﹏╰");
            }
            else
            {
                try
                {
                    JSONObject loginResult = new JSONObject(result);
                    queryToken = loginResult.get("result").toString();
                    //登录后查询当前视口
                    queryImagesInExtent(queryToken);
                }
                catch (Exception e)
                {
                    ToastUtil.showError(e.getMessage());
                }
            }
        }
    };
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="天地图影像-查询">
    private void queryImagesAtCenter()
    {
        // Sends nothing until the map has loaded and has a centre. Both the WKT point and the
        // level come from the live view at call time.
        if (!mapView.isLoaded() || mapView.getCenter() == null)
        {
            return;
        }
        
        // Builds a WKT point such as "POINT(117.0 36.6)" from the centre's x and y, with x first.
        String centerString = "POINT(" + mapView.getCenter().getX() + " " + mapView.getCenter().getY() + ")";
        
        // The level sent is derived by scaleToLevel from the current scale, so zooming changes the
        // list that comes back.
        int level = scaleToLevel(mapView.getScale());
        
        String url = MapConfig.SDGT_META_URL;
        
        int state = NetworkUtil.getNetworkState(context);
        if (state == NetworkUtil.NO_NETWORK)
        {
            ToastUtil.showError("网络未开启");
            return;
        }
        else
        {
            try
            {
                JSONObject postData = new JSONObject();
                postData.put("wktpoint", centerString);
                postData.put("level", "" + level);
                // The request is sent as form-style parameters in the body, and the raw WKT is
                // concatenated in. The reply goes to pointHandler.
                String urlParams = "wktpoint=" + centerString + "&level=" + level;
                SslUtils.HttpPostTask task = new SslUtils.HttpPostTask(pointHandler);
                task.post(url, urlParams);
            }
            catch (Exception e)
            {
                ToastUtil.showError(e.getMessage());
            }
        }
    }
    
    /**
     * Parses the centre-query reply (a JSON array) into ImageryItem objects and shows them as
     * radio buttons. It selects either the remembered item or the first one, then puts that item's
     * tiles on the map as "tdtraster".
     */
    @SuppressLint("HandlerLeak")
    Handler pointHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            String result = msg.getData().getString("result").trim();
            if (result.length() > 5 && result.substring(0, 5).equals("wrong"))
            {
                ToastUtil.showError("服务异常  ╯﹏╰");
            }
            else
            {
                try
                {
                    // A reply that arrives in real-time mode or after the panel was closed is
                    // dropped, so a slow response cannot overwrite the other mode's list.
                    if (mode.equals("ssyx") || mode.equals(""))
                    {
                        return;
                    }
                    
                    listLayout.removeAllViews();
                    // Replacement ids start at 1000 and go up once per non-numeric "lid" in this
                    // reply. Example: lids "12", "abc", "x" become 12, 1000, 1001.
                    int indexID = 1000;
                    ArrayList<ImageryItem> items = new ArrayList<>();
                    JSONArray result_list = new JSONArray(result);
                    for (int i = 0; i < result_list.length(); i++)
                    {
                        JSONObject item = (JSONObject) result_list.get(i);
                        
                        String startTime = item.get("st").toString();
                        // Keeps only the text before the first dot in the time and level fields:
                        // "20180101.0" becomes "20180101".
                        if (startTime.contains("."))
                        {
                            startTime = startTime.split("\\.")[0];
                        }
                        String endTime = item.get("et").toString();
                        if (endTime.contains("."))
                        {
                            endTime = endTime.split("\\.")[0];
                        }
                        
                        String startY = item.get("sl").toString();
                        if (startY.contains("."))
                        {
                            startY = startY.split("\\.")[0];
                        }
                        String endY = item.get("el").toString();
                        if (endY.contains("."))
                        {
                            endY = endY.split("\\.")[0];
                        }
                        
                        String resolution = item.get("reso").toString();
                        // Resolution is cut at the dot the same way, but a value below one keeps
                        // its full text: "2.0" becomes "2", while "0.5" would become "0" and so
                        // reverts to "0.5".
                        if (resolution.contains("."))
                        {
                            resolution = resolution.split("\\.")[0];
                            if (resolution.equals("0"))
                            {
                                resolution = item.get("reso").toString();
                            }
                        }
                        
                        String ID = item.get("lid").toString();
                        // The button id is parsed with Integer.valueOf later, so a "lid" that is
                        // not all digits is replaced by a counter value instead.
                        if (!isNumeric(item.get("lid").toString()))
                        {
                            ID = Integer.toString(indexID);
                            indexID++;
                        }
                        
                        ImageryItem cur = new ImageryItem(item.get("type").toString(),
                                startTime,
                                endTime,
                                startY,
                                endY,
                                resolution,
                                item.get("cam").toString(),
                                item.get("name").toString(),
                                ID,
                                item.get("url").toString());
                        
                        items.add(cur);
                    }
                    
                    listLayout.removeAllViews();
                    // A fresh RadioGroup is built for every reply, so earlier buttons and their
                    // listener are discarded along with the old views.
                    radioGroup = new RadioGroup(context);
                    radioGroup.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    radioGroup.setOrientation(LinearLayout.VERTICAL);
                    Boolean isCheckedSet = false;
                    for (int i = 0; i < items.size(); i++)
                    {
                        ImageryItem item = items.get(i);
                        String startTime = item.startTime;
                        String endTime = item.endTime;
                        String finalTimeString;
                        // An end time of "0" is shown as a single time: "20180101,2米". Otherwise
                        // the label is a range: "20180101-20180301,2米".
                        if (endTime.equals("0"))
                        {
                            finalTimeString = startTime + "," + item.resolution + "米";
                        }
                        else
                        {
                            finalTimeString = startTime + "-" + endTime + "," + item.resolution + "米";
                        }
                        
                        RadioButton rdbtn = new RadioButton(context);
                        rdbtn.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        rdbtn.setTextSize(12);
                        rdbtn.setText(finalTimeString);
                        // The button id is the numeric layer id, and the tag holds the tile URL
                        // that the change listener reads back.
                        rdbtn.setId(Integer.valueOf(item.layerId));
                        rdbtn.setTag(item.url);
                        // The listener is attached only after the loop, so re-checking the
                        // remembered item here does not rebuild its layer; the layer already on
                        // the map stays.
                        if (item.layerId.equals(selectedId))
                        {
                            rdbtn.setChecked(true);
                            isCheckedSet = true;
                        }
                        radioGroup.addView(rdbtn);
                    }
                    listLayout.addView(radioGroup);
                    // On a user selection, this handler records the id, updates the time label and
                    // replaces any "tdtraster", "gcyx" or "ssyx" layer with a new tile layer built
                    // from the button's tag URL.
                    radioGroup.setOnCheckedChangeListener(
                            new RadioGroup.OnCheckedChangeListener()
                            {
                                @Override
                                public void onCheckedChanged(RadioGroup group,
                                                             @IdRes int checkedId)
                                {
                                    RadioButton radioButton = (RadioButton) activity.findViewById(group.getCheckedRadioButtonId());
                                    String id = String.valueOf(radioButton.getId());
                                    selectedId = id;
                                    timeView.setText("影像时间:" + radioButton.getText());
                                    // Each removal shifts later layers down one index, so j--
                                    // makes the loop look at the layer that moved into slot j.
                                    for (int j = 0; j < mapView.getLayers().length; j++)
                                    {
                                        if (mapView.getLayer(j).getName() == null || mapView.getLayer(j).getName() == null)
                                        {
                                            continue;
                                        }
                                        if (mapView.getLayer(j).getName().equals("tdtraster"))
                                        {
                                            mapView.removeLayer(j);
                                            j--;
                                        }
                                        else if (mapView.getLayer(j).getName().equals("gcyx"))
                                        {
                                            mapView.removeLayer(j);
                                            j--;
                                        }
                                        else if (mapView.getLayer(j).getName().equals("ssyx"))
                                        {
                                            mapView.removeLayer(j);
                                            j--;
                                        }
                                    }

                                    WmtsTiledLayer layer = new WmtsTiledLayer(
                                            radioButton.getTag().toString(),
                                            TDTMapServiceType.IMG_C,
                                            6,
                                            18
                                            , MapConfig.MAP_DIR
                                            , MapConfig.OFFLINE_MAP_DIR
                                            , false);
                                    layer.setName("tdtraster");
                                    // Inserted at index 0, so the imagery is drawn beneath the
                                    // layers already on the map, including the footprint layer.
                                    mapView.addLayer(layer, 0);
                                    Log.d("TAG", checkedId + "is checked");
                                }
                            });
                    
                    // When the remembered id is not in the new list, the first item is selected.
                    // An empty reply makes items.get(0) throw, and the catch reports it as a
                    // toast.
                    if (!isCheckedSet)
                    {
                        ImageryItem item = items.get(0);
                        String startTime = item.startTime;
                        String endTime = item.endTime;
                        String finalTimeString;
                        if (endTime.equals("0"))
                        {
                            finalTimeString = startTime + "," + item.resolution + "米";
                        }
                        else
                        {
                            finalTimeString = startTime + "-" + endTime + "," + item.resolution + "米";
                        }
                        
                        // check() notifies the listener registered above, which adds a layer for
                        // this item. The loop below then removes that "tdtraster" and adds it
                        // again, so one layer remains.
                        radioGroup.check(Integer.valueOf(item.layerId));
                        timeView.setText("影像时间:" + finalTimeString);
                        for (int j = 0; j < mapView.getLayers().length; j++)
                        {
                            if (mapView.getLayer(j).getName() == null || mapView.getLayer(j).getName() == null)
                            {
                                continue;
                            }
                            if (mapView.getLayer(j).getName().equals("tdtraster"))
                            {
                                mapView.removeLayer(j);
                                j--;
                            }
                            else if (mapView.getLayer(j).getName().equals("raster"))
                            {
                                mapView.removeLayer(j);
                                j--;
                            }
                        }

                        WmtsTiledLayer layer = new WmtsTiledLayer(
                                item.url,
                                TDTMapServiceType.IMG_C,
                                6,
                                18
                                , MapConfig.MAP_DIR
                                , MapConfig.OFFLINE_MAP_DIR
                                , false);
                        layer.setName("tdtraster");
                        mapView.addLayer(layer, 0);
                    }
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ToastUtil.showError(e.getMessage());
                }
            }
        }
    };
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="实时影像-查询">
    private void queryImagesInExtent(String queryToken)
    {
        // Rebuilds the current view as an Envelope and compares it bound by bound with lastExtent.
        // An identical view returns without a request, so a tap that did not move the map sends
        // nothing.
        if (lastExtent != null)
        {
            //当前视口范围
            Envelope currentExtent = new Envelope();
            // The extent is a polygon, so merging each of its points gives the smallest
            // axis-aligned box around the view.
            for (int i = 0; i < mapView.getExtent().getPointCount(); i++)
            {
                currentExtent.merge(mapView.getExtent().getPoint(i));
            }
            //上次视口
            if (!(currentExtent.getXMin() == lastExtent.getXMin() &&
                    currentExtent.getXMax() == lastExtent.getXMax() &&
                    currentExtent.getYMin() == lastExtent.getYMin() &&
                    currentExtent.getYMax() == lastExtent.getYMax()))
            {
                // lastExtent is recorded before the network check, so when the network is off, a
                // later call at the same view also returns early.
                lastExtent = new Envelope();
                for (int i = 0; i < mapView.getExtent().getPointCount(); i++)
                {
                    lastExtent.merge(mapView.getExtent().getPoint(i));
                }
            }
            else
            {
                return;
            }
        }
        else
        {
            // The first call has no earlier extent to compare with, so it always records the view
            // and queries.
            lastExtent = new Envelope();
            for (int i = 0; i < mapView.getExtent().getPointCount(); i++)
            {
                lastExtent.merge(mapView.getExtent().getPoint(i));
            }
        }
        
        // Writes the box as a closed ring of five x/y points: (xmin,ymin), (xmin,ymax),
        // (xmax,ymax), (xmax,ymin) and back to (xmin,ymin).
        String polygonString = "[{\"x\":" + String.valueOf(lastExtent.getXMin()) + ",\"y\":" + String.valueOf(lastExtent.getYMin()) + "},";
        polygonString += "{\"x\":" + String.valueOf(lastExtent.getXMin()) + ",\"y\":" + String.valueOf(lastExtent.getYMax()) + "},";
        polygonString += "{\"x\":" + String.valueOf(lastExtent.getXMax()) + ",\"y\":" + String.valueOf(lastExtent.getYMax()) + "},";
        polygonString += "{\"x\":" + String.valueOf(lastExtent.getXMax()) + ",\"y\":" + String.valueOf(lastExtent.getYMin()) + "},";
        polygonString += "{\"x\":" + String.valueOf(lastExtent.getXMin()) + ",\"y\":" + String.valueOf(lastExtent.getYMin()) + "}]";
        
        String jsonString = "{\"projection\":\"EPSG:4326\",\"polygon\":" + polygonString + ",\"row\":100,\"start\":0}";
        
        String url = MapConfig.GLOBEVIEW_SEIS_URL + "/api/image_query_ex?imagetime=0&token=" + queryToken;
        int state = NetworkUtil.getNetworkState(context);
        if (state == NetworkUtil.NO_NETWORK)
        {
            ToastUtil.showError("网络未开启");
            return;
        }
        else
        {
            try
            {
                JSONObject postData = new JSONObject();
                postData.put("projection", "EPSG:4326");
                // The ring is stored as a string, so it is sent as a quoted JSON string value
                // rather than a nested array. The request asks for up to 100 rows starting at 0,
                // and the token is passed in the URL.
                postData.put("polygon", polygonString);
                postData.put("row", 100);
                postData.put("start", 0);
                SslUtils.HttpPostTask task = new SslUtils.HttpPostTask(imageHandler);
                task.post(url, postData.toString());
            }
            catch (Exception e)
            {
                ToastUtil.showError(e.getMessage());
            }
        }
    }
    
    /**
     * Parses the extent-query reply, expected as {"result":{"item_list":[...]}}, into
     * SatelliteInfo entries without duplicates. It lists them as radio buttons, then shows the
     * selected image as a tile layer named "ssyx" with its footprint outlined.
     */
    @SuppressLint("HandlerLeak")
    Handler imageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            String result = msg.getData().getString("result").trim();
            if (result.length() > 5 && result.substring(0, 5).equals("wrong"))
            {
                ToastUtil.showError("服务异常  ╯﹏╰");
            }
            else
            {
                try
                {
                    // A reply that arrives in tile-map mode or after the panel was closed is
                    // dropped.
                    if (mode.equals("lsyx") || mode.equals(""))
                    {
                        return;
                    }
                    
                    listLayout.removeAllViews();
                    radioGroup = new RadioGroup(context);
                    radioGroup.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    radioGroup.setOrientation(LinearLayout.VERTICAL);
                    String timeString = "";
                    
                    JSONObject result_object = new JSONObject(result);
                    // The casts throw ClassCastException if "result" is not an object or
                    // "item_list" is not an array. The catch turns that into a toast.
                    JSONObject results = (JSONObject) result_object.get("result");
                    JSONArray result_item_list = (JSONArray) results.get("item_list");
                    Boolean isItemExist = false;
                    imageryItems.clear();
                    for (int i = 0; i < result_item_list.length(); i++)
                    {
                        JSONObject topItem = (JSONObject) result_item_list.get(i);
                        // An item is skipped if any later item with more than seven keys matches
                        // it on all seven identity fields, so the last copy of each duplicate
                        // survives. With A, B, A' where A' matches A, the kept list is B, A'.
                        for (int j = i + 1; j < result_item_list.length(); j++)
                        {
                            JSONObject nextItem = (JSONObject) result_item_list.get(j);
                            if (nextItem.length() > 7 &&
                                    nextItem.getString("data_id").equals(topItem.optString("data_id")) &&
                                    nextItem.getString("min_rect").equals(topItem.optString("min_rect")) &&
                                    nextItem.getString("sat_id").equals(topItem.optString("sat_id")) &&
                                    nextItem.getString("layer_id").equals(topItem.optString("layer_id")) &&
                                    nextItem.getString("sensor_id").equals(topItem.optString("sensor_id")) &&
                                    nextItem.getString("image_time").equals(topItem.optString("image_time")) &&
                                    nextItem.getString("data_version").equals(topItem.optString("data_version")))
                            {
                                isItemExist = true;
                            }
                        }
                        // Entries with seven keys or fewer are also dropped, because the
                        // constructor below reads nine keys. The flag is reset here because the
                        // outer loop reuses it for the next item.
                        if (isItemExist || topItem.length() <= 7)
                        {
                            isItemExist = false;
                            continue;
                        }
                        SatelliteInfo item = new SatelliteInfo(topItem.getString("data_id"),
                                topItem.getString("projection"),
                                topItem.getString("min_rect"),
                                topItem.getString("sat_id"),
                                topItem.getString("layer_id"),
                                topItem.getString("sensor_id"),
                                topItem.getString("image_time"),
                                topItem.getString("product_type"),
                                topItem.getString("data_version"));
                        imageryItems.add(item);
                    }
                    listLayout.removeAllViews();
                    radioGroup = new RadioGroup(context);
                    radioGroup.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    radioGroup.setOrientation(LinearLayout.VERTICAL);

                    Boolean isCheckedSet = false;
                    for (int k = 0; k < imageryItems.size(); k++)
                    {
                        String finalTimeString = "";
                        SatelliteInfo info = imageryItems.get(k);
                        timeString = info.imageTime;
                        finalTimeString = timeString + "," + info.resolution + "米";
                        RadioButton rdbtn = new RadioButton(context);
                        rdbtn.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        rdbtn.setTextSize(12);
                        rdbtn.setText(finalTimeString);
                        // The button id is dataId parsed as an int, so a dataId that is not
                        // numeric throws and ends the whole list. The tag holds the data version,
                        // which goes into the tile URL.
                        rdbtn.setId(Integer.valueOf(info.dataId));
                        rdbtn.setTag(info.dataVersion);
                        // Re-checking the remembered item before the listener is attached keeps
                        // its existing layer and footprint in place.
                        if (selectedId.equals(info.dataId))
                        {
                            rdbtn.setChecked(true);
                            isCheckedSet = true;
                        }
                        radioGroup.addView(rdbtn);
                    }
                    listLayout.addView(radioGroup);
                    radioGroup.setOnCheckedChangeListener(
                            new RadioGroup.OnCheckedChangeListener()
                            {
                                @Override
                                public void onCheckedChanged(RadioGroup group,
                                                             @IdRes int checkedId)
                                {
                                    RadioButton radioButton = (RadioButton) activity.findViewById(group.getCheckedRadioButtonId());
                                    String id = String.valueOf(radioButton.getId());
                                    selectedId = id;
                                    timeView.setText("影像时间:" + radioButton.getText());
                                    // The footprint is redrawn before the layer swap. It looks up
                                    // the id in imageryItems, which this reply has just refilled.
                                    drawFootprint(id);
                                    for (int j = 0; j < mapView.getLayers().length; j++)
                                    {
                                        if (mapView.getLayer(j).getName() == null || mapView.getLayer(j).getName() == null)
                                        {
                                            continue;
                                        }
                                        if (mapView.getLayer(j).getName().equals("tdtraster"))
                                        {
                                            mapView.removeLayer(j);
                                            j--;
                                        }
                                        else if (mapView.getLayer(j).getName().equals("gcyx"))
                                        {
                                            mapView.removeLayer(j);
                                            j--;
                                        }
                                        else if (mapView.getLayer(j).getName().equals("ssyx"))
                                        {
                                            mapView.removeLayer(j);
                                            j--;
                                        }
                                    }

                                    // Builds the tile URL as the base URL plus
                                    // "/wmts/image/<dataId>/<dataVersion>" and passes the login
                                    // token to the layer.
                                    WmtsTiledLayer layer = new WmtsTiledLayer(
                                            MapConfig.GLOBEVIEW_SEIS_URL + "/wmts/image/" + radioButton.getId() + "/" + radioButton.getTag(),
                                            TDTMapServiceType.SSYXIMG_C,
                                            6,
                                            18
                                            , MapConfig.MAP_DIR
                                            , MapConfig.OFFLINE_MAP_DIR
                                            , false,
                                            queryToken);
                                    layer.setName("ssyx");
                                    mapView.addLayer(layer, 0);
                                    Log.d("TAG", checkedId + "is checked");
                                }
                            });
                    // With no remembered match, the first entry is selected. An empty list throws
                    // at get(0) and ends in the catch toast.
                    if (!isCheckedSet)
                    {
                        SatelliteInfo info = imageryItems.get(0);
                        String finalTimeString = info.imageTime;
                        finalTimeString = finalTimeString + "," + info.resolution + "米";
                        
                        // check() fires the listener above, which draws the footprint and adds an
                        // "ssyx" layer. The code below then does both again, so one layer and one
                        // outline remain.
                        radioGroup.check(Integer.valueOf(info.dataId));
                        timeView.setText("影像时间:" + finalTimeString);
                        drawFootprint(info.dataId);
                        for (int j = 0; j < mapView.getLayers().length; j++)
                        {
                            if (mapView.getLayer(j).getName() == null || mapView.getLayer(j).getName() == null)
                            {
                                continue;
                            }
                            if (mapView.getLayer(j).getName().equals("tdtraster"))
                            {
                                mapView.removeLayer(j);
                                j--;
                            }
                            else if (mapView.getLayer(j).getName().equals("gcyx"))
                            {
                                mapView.removeLayer(j);
                                j--;
                            }
                            else if (mapView.getLayer(j).getName().equals("ssyx"))
                            {
                                mapView.removeLayer(j);
                                j--;
                            }
                        }
                        WmtsTiledLayer layer = new WmtsTiledLayer(
                                MapConfig.GLOBEVIEW_SEIS_URL + "/wmts/image/" + info.dataId + "/" + info.dataVersion,
                                TDTMapServiceType.SSYXIMG_C,
                                6,
                                18
                                , MapConfig.MAP_DIR
                                , MapConfig.OFFLINE_MAP_DIR
                                , false,
                                queryToken);
                        layer.setName("ssyx");
                        mapView.addLayer(layer, 0);
                    }
                }
                catch (Exception e)
                {
                    ToastUtil.showError(e.getMessage());
                }
            }
        }
    };
    
    // </editor-fold>
    
    private void drawFootprint(String dataId)
    {
        try
        {
            // Finds the item by dataId, reads its min_rect JSON array of {x, y} points, and turns
            // it into a WKT polygon for GeometryParser. Parse errors and a result that is not a
            // Polygon end in a toast.
            for (int i = 0; i < imageryItems.size(); i++)
            {
                SatelliteInfo info = imageryItems.get(i);
                if (info.dataId.equals(dataId))
                {
                    String minRect = info.minRect;
                    // min_rect is expected to be a JSON array of objects, each with "x" and "y"
                    // keys.
                    JSONArray rectArr = new JSONArray(minRect);
                    String geoString = "POLYGON((";
                    for (int j = 0; j < rectArr.length(); j++)
                    {
                        JSONObject point = (JSONObject) rectArr.get(j);
                        geoString += point.getString("x") + " " + point.getString("y") + ",";
                    }
                    JSONObject rectPoint = (JSONObject) rectArr.get(0);
                    // Repeats the first point to close the ring: four corners give "POLYGON((x1
                    // y1,x2 y2,x3 y3,x4 y4,x1 y1))".
                    geoString += rectPoint.getString("x") + " " + rectPoint.getString("y") + "))";
                    Polygon polygon = (Polygon) GeometryParser.parse(geoString);
                    SimpleFillSymbol fillSymbol = new SimpleFillSymbol(Color.TRANSPARENT);
                    SimpleLineSymbol lineSymbol = new SimpleLineSymbol(Color.BLUE, 3);
                    fillSymbol.setOutline(lineSymbol);
                    Map<String, Object> attr = new HashMap<>();
                    attr.put("id", "0001");
                    Graphic g = new Graphic(polygon, fillSymbol, attr);
                    // The layer is cleared before each add, so only one footprint is shown at a
                    // time. If several items share the id, the last match wins.
                    drawLayer.removeAll();
                    drawLayer.addGraphic(g);
                }
            }
        }
        catch (Exception e)
        {
            ToastUtil.showError(e.getMessage());
        }
    }
    
    // <editor-fold defaultstate="collapsed" desc="tablelayout">
    public void setupLayers()
    {
        // Inflates the panel into parentLayout, then looks up its parts by position: child 0/0 is
        // the list, child 1/0 the time label, child 1/1 the title and child 2 the close button. It
        // then starts the query for panelType and registers the gesture listeners that repeat it.
        RelativeLayout radiogroupLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
                R.layout.layout_yxradiogrouplayout,
                null);
        listLayout = (LinearLayout) findChildView(radiogroupLayout, 0, 0);
        titleView = (TextView) findChildView(radiogroupLayout, 1, 1);
        timeView = (TextView) findChildView(radiogroupLayout, 1, 0);
        parentLayout.removeAllViews();
        parentLayout.addView(radiogroupLayout);
        // 关闭：移除面板和影像图层，恢复地形图，不再随地图刷新
        findChildView(radiogroupLayout, 2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing removes the panel and the gesture listeners, shows the base raster
                // "sdraster" again, and removes the imagery and footprint layers.
                parentLayout.removeAllViews();
                mapView.setOnPanListener(null);
                mapView.setOnPinchListener(null);
                // An empty mode makes both reply handlers return early, so replies that arrive
                // after closing leave the removed views and layers alone.
                mode = "";
                // Walking backwards means each removal shifts only layers that have already been
                // checked.
                for (int i = mapView.getLayers().length - 1; i >= 0; i--)
                {
                    String name = mapView.getLayer(i).getName();
                    if ("sdraster".equals(name))
                    {
                        mapView.getLayer(i).setVisible(true);
                    }
                    else if ("tdtraster".equals(name) || "ssyx".equals(name) || "drawlayer".equals(name))
                    {
                        mapView.removeLayer(i);
                    }
                }
            }
        });
        
        //判断影像模式
        if (panelType == 0)
        {
            //关闭地形图
            for (int i = 0; i < mapView.getLayers().length; i++)
            {
                if (mapView.getLayer(i).getName() == null)
                {
                    continue;
                }
                if (mapView.getLayer(i).getName().equals("sdraster"))
                {
                    mapView.getLayer(i).setVisible(false);
                }
            }
            // Real-time mode: the base raster is hidden, then any earlier imagery and draw layers
            // are removed before a new draw layer is added and the login starts.
            ToastUtil.showWarn("实时影像");
            titleView.setText("实时影像");
            mode = "ssyx";
            
            for (int i = 0; i < mapView.getLayers().length; i++)
            {
                if (mapView.getLayer(i).getName() == null)
                {
                    continue;
                }
                // Setting i back to 0 restarts the scan after a removal (the loop's increment then
                // resumes at index 1), because removing a layer shifts the later ones down.
                if (mapView.getLayer(i).getName().equals("tdtraster"))
                {
                    mapView.removeLayer(i);
                    i = 0;
                }
                else if (mapView.getLayer(i).getName().equals("gcyx"))
                {
                    mapView.removeLayer(i);
                    i = 0;
                }
                else if (mapView.getLayer(i).getName().equals("ssyx"))
                {
                    mapView.removeLayer(i);
                    i = 0;
                }
                else if (mapView.getLayer(i).getName().equals("drawlayer"))
                {
                    mapView.removeLayer(i);
                    i = 0;
                }
            }
            
            // addLayer without an index appends the layer, so the footprint is drawn above the
            // imagery layers, which are inserted at index 0.
            drawLayer = new GraphicsLayer();
            drawLayer.setName("drawlayer");
            mapView.addLayer(drawLayer);
            
            // The extent query runs only after login returns a token.
            requestLogin();
        }
        else if (panelType == 1)
        {
            //关闭地形图
            for (int i = 0; i < mapView.getLayers().length; i++)
            {
                if (mapView.getLayer(i).getName() == null)
                {
                    continue;
                }
                if (mapView.getLayer(i).getName().equals("sdraster"))
                {
                    mapView.getLayer(i).setVisible(false);
                }
            }
            ToastUtil.showWarn("天地图影像");
            titleView.setText("天地图影像");
            // Clearing the selection makes the first centre-query reply select its first item
            // instead of one left from an earlier panel.
            selectedId = "";
            mode = "lsyx";
    
            for (int i = 0; i < mapView.getLayers().length; i++)
            {
                if (mapView.getLayer(i).getName() == null)
                {
                    continue;
                }
                if (mapView.getLayer(i).getName().equals("tdtraster"))
                {
                    mapView.removeLayer(i);
                    i = 0;
                }
                else if (mapView.getLayer(i).getName().equals("gcyx"))
                {
                    mapView.removeLayer(i);
                    i = 0;
                }
                else if (mapView.getLayer(i).getName().equals("ssyx"))
                {
                    mapView.removeLayer(i);
                    i = 0;
                }
                else if (mapView.getLayer(i).getName().equals("drawlayer"))
                {
                    mapView.removeLayer(i);
                    i = 0;
                }
            }
            
            drawLayer = new GraphicsLayer();
            drawLayer.setName("drawlayer");
            mapView.addLayer(drawLayer);
            // Tile-map mode queries straight away, since the centre query needs no token.
            queryImagesAtCenter();
        }
        
        // Only the end of a pinch acts: it hides the base raster again, resets the mode and title,
        // and re-queries for the new view.
        mapView.setOnPinchListener(new OnPinchListener()
        {
            @Override
            public void prePointersDown(float v, float v1, float v2, float v3, double v4)
            {
            
            }
            
            @Override
            public void postPointersDown(float v, float v1, float v2, float v3, double v4)
            {
            
            }
            
            @Override
            public void prePointersMove(float v, float v1, float v2, float v3, double v4)
            {
            
            }
            
            @Override
            public void postPointersMove(float v, float v1, float v2, float v3, double v4)
            {
            
            }
            
            @Override
            public void prePointersUp(float v, float v1, float v2, float v3, double v4)
            {
            
            }
            
            @Override
            public void postPointersUp(float v, float v1, float v2, float v3, double v4)
            {
                // In tile-map mode the old footprint is cleared and the centre query repeats at
                // the new zoom level.
                if (panelType == 1)
                {
                    //关闭地形图
                    for (int i = 0; i < mapView.getLayers().length; i++)
                    {
                        if (mapView.getLayer(i).getName() == null)
                        {
                            continue;
                        }
                        if(mapView.getLayer(i).getName().equals("sdraster"))
                        {
                            mapView.getLayer(i).setVisible(false);
                        }
                    }
                    ToastUtil.showWarn("天地图影像");
                    titleView.setText("天地图影像");
                    mode = "lsyx";
                    drawLayer.removeAll();
                    queryImagesAtCenter();
                }
                else if (panelType == 0)
                {
                    //关闭地形图
                    for (int i = 0; i < mapView.getLayers().length; i++)
                    {
                        if (mapView.getLayer(i).getName() == null)
                        {
                            continue;
                        }
                        if(mapView.getLayer(i).getName().equals("sdraster"))
                        {
                            mapView.getLayer(i).setVisible(false);
                        }
                    }
                    ToastUtil.showWarn("实时影像");
                    titleView.setText("实时影像");
                    mode = "ssyx";
                    // In real-time mode each gesture logs in again. The extent query that follows
                    // the login skips the request when the view has not changed.
                    requestLogin();
                }
            }
        });
        // A pan ends the same way as a pinch: the query for the current mode repeats once the
        // pointer is lifted.
        mapView.setOnPanListener(new OnPanListener()
        {
            @Override
            public void prePointerMove(float v, float v1, float v2, float v3)
            {
            
            }
            
            @Override
            public void postPointerMove(float v, float v1, float v2, float v3)
            {
            
            }
            
            @Override
            public void prePointerUp(float v, float v1, float v2, float v3)
            {
            
            }
            
            @Override
            public void postPointerUp(float v, float v1, float v2, float v3)
            {
                // In tile-map mode, same refresh as after a pinch: the footprint is cleared and
                // the centre is queried again.
                if (panelType == 1)
                {
                    //关闭地形图
                    for (int i = 0; i < mapView.getLayers().length; i++)
                    {
                        if (mapView.getLayer(i).getName() == null)
                        {
                            continue;
                        }
                        if(mapView.getLayer(i).getName().equals("sdraster"))
                        {
                            mapView.getLayer(i).setVisible(false);
                        }
                    }
                    ToastUtil.showWarn("天地图影像");
                    titleView.setText("天地图影像");
                    mode = "lsyx";
                    drawLayer.removeAll();
                    queryImagesAtCenter();
                }
                else if (panelType == 0)
                {
                    //关闭地形图
                    for (int i = 0; i < mapView.getLayers().length; i++)
                    {
                        if (mapView.getLayer(i).getName() == null)
                        {
                            continue;
                        }
                        if(mapView.getLayer(i).getName().equals("sdraster"))
                        {
                            mapView.getLayer(i).setVisible(false);
                        }
                    }
                    ToastUtil.showWarn("实时影像");
                    titleView.setText("实时影像");
                    mode = "ssyx";
                    // In real-time mode, same refresh as after a pinch: log in again, then query
                    // by extent.
                    requestLogin();
                }
            }
        });
    }
    
    // </editor-fold>
    
    public boolean isNumeric(String str)
    {
        // matches() requires the whole string to be digits: "123" passes, "12a" and "-5" do not.
        // The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches())
        {
            return false;
        }
        return true;
    }
}
