/*
 * Provides a login screen where the user picks a province, city and county from three chained
 * spinners, chooses one of three user types, and signs in either against credentials cached in
 * SharedPreferences or through a ValidateUser request sent by NetworkUtils.SoapRequestThread. The
 * arrays districts and areaCodes are parallel, so each county selection yields a numeric region
 * code held in cityCode, which the username prefill and the login checks both use. The network
 * thread reports back through resultHandler, and on success onLoginSuccess persists the user,
 * region and spinner indexes and opens MainActivity. In onCreate, setupSpinnerListeners must run
 * after the views are found and before the saved selections are restored.
 */
package think.sdhcmap.MapActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.cynezo.gps.GpsPromptDialog;
import com.cynezo.ssyxmap.ToastUtil;

import java.util.HashMap;

import think.sdhcmap.R;
import think.sdhcmap.util.NetworkUtils;

public class LoginActivity extends Activity {
	
	/**
	 * Index 0 is a placeholder prompt; every later index selects the row of the same index in
	 * cities, districts and areaCodes.
	 */
	private static final String[] provinces={"请选择省","山东省","河南省"};
	/**
	 * cities[p] lists the cities of provinces[p]; row 0 holds only a prompt, so choosing the
	 * placeholder province leaves the city spinner with a single entry.
	 */
	public static final String[][] cities={
		{"请选择市"},{
		"济南市",
		"青岛市",
		"淄博市",
		"枣庄市",
		"东营市",
		"烟台市",
		"潍坊市",
		"济宁市",
		"泰安市",
		"威海市",
		"日照市",
		"莱芜市",
		"临沂市",
		"德州市",
		"聊城市",
		"滨州市",
		"菏泽市"},{	
		"郑州市",
		"开封市",
		"洛阳市",
		"平顶山市",
		"安阳市",
		"鹤壁市",
		"新乡市",
		"焦作市",
		"濮阳市",
		"许昌市",
		"漯河市",
		"三门峡市",
		"南阳市",
		"商丘市",
		"信阳市",
		"周口市",
		"驻马店市",
		"济源市"
		}};
	/**
	 * districts[p][c] fills the county spinner and lines up entry by entry with areaCodes[p][c];
	 * entry 0 of each city row repeats the city name and stands for the whole city, e.g.
	 * districts[1][0][0] is 济南市, paired with areaCodes[1][0][0] = 370100.
	 */
	private static final String[][][] districts={
		{	{"请选择区县"},
		},{
		{
		"济南市",
		"市辖区",
		"历下区",
		"市中区",
		"槐荫区",
		"天桥区",
		"历城区",
		"长清区",
		"平阴县",
		"济阳县",
		"商河县",
		"章丘市",
		"济南高新技术产业开发"
		},
		{
		"青岛市",
		"市辖区",
		"市南区",
		"市北区",
		"四方区",
		"黄岛区",
		"崂山区",
		"李沧区",
		"城阳区",
		"胶州市",
		"即墨市",
		"平度市",
		"胶南市",
		"莱西市",
		"青岛高新技术产业开发"},
		{	
		"淄博市",
		"淄川区",
		"张店区",
		"博山区",
		"临淄区",
		"周村区",
		"桓台县",
		"高青县",
		"沂源县",
		"淄博市文昌湖旅游度假",
		"淄博经济开发区",
		"淄博高新技术产业开发"	
		},
		{	
		"枣庄市",
		"市中区",
		"薛城区",
		"峄城区",
		"台儿庄区",
		"山亭区",
		"滕州市",
		"枣庄高新技术产业开发"
		},
		{	
		"东营市",
		"东营区",
		"河口区",
		"垦利县",
		"利津县",
		"广饶县",
		"东营港经济开发区",
		"东营经济技术开发区"
		},
		{	
		"烟台市",
		"芝罘区",
		"福山区",
		"牟平区",
		"莱山区",
		"长岛县",
		"龙口市",
		"莱阳市",
		"莱州市",
		"蓬莱市",
		"招远市",
		"栖霞市",
		"海阳市",
		"烟台经济技术开发区"	,
		"烟台高新技术产业开发",
		"昆嵛区"
		},
		{
		"潍坊市",
		"潍城区",
		"寒亭区",
		"坊子区",
		"奎文区",
		"临朐县",
		"昌乐县",
		"青州市",
		"诸城市",
		"寿光市",
		"安丘市",
		"高密市",
		"昌邑市",
		"潍坊综合保税区",
		"潍坊峡山生态经济开发",
		"潍坊滨海经济技术开发",
		"潍坊经济开发区",
		"潍坊高新技术产业开发"
		},
		{
		"济宁市",
		"任城区",
		"兖州区",
		"微山县",
		"鱼台县",
		"金乡县",
		"嘉祥县",
		"汶上县",
		"泗水县",
		"梁山县",
		"曲阜市",
		"邹城市",
		"济宁经济开发区",
		"济宁高新技术产业开发",
		"济宁北湖省级旅游度假"	
		},
		{
		"泰安市",
		"泰山区",
		"岱岳区",
		"宁阳县",
		"东平县",
		"新泰市",
		"肥城市",
		"泰山风景名胜区",
		"泰安高新技术产业开发",
		"泰安旅游经济开发区"
		},
		{
		"威海市",
		"环翠区",
		"文登市",
		"荣成市",
		"乳山市",
		"威海临港经济技术开发",
		"威海经济技术开发区",
		"威海高技术产业开发区",
		},
		{
		"日照市",
		"东港区",
		"岚山区",
		"五莲县",
		"莒县",
		"日照经济技术开发区",
		"日照山海天旅游度假区"	
		},
		{
		"莱芜市",
		"莱城区",
		"钢城区",
		"莱芜高新技术产业开发",
		"莱芜市雪野旅游区",
		"莱芜农业高新技术产业"	
		},
		{
		"临沂市",
		"兰山区",
		"罗庄区",
		"河东区",
		"沂南县",
		"郯城县",
		"沂水县",
		"兰陵县",
		"费县",
		"平邑县",
		"莒南县",
		"蒙阴县",
		"临沭县",
		"临沂经济技术开发区",
		"临沂临港经济开发区",
		"临沂高新技术产业开发",
		"临沂蒙山旅游度假区"	
		},
		{
		"德州市",
		"德城区",
		"陵城区",
		"宁津县",
		"庆云县",
		"临邑县",
		"齐河县",
		"平原县",
		"夏津县",
		"武城县",
		"乐陵市",
		"禹城市",
		"德州运河经济开发区",
		"德州经济技术开发区"
		},
		{
		"聊城市",
		"东昌府区",
		"阳谷县",
		"莘县",
		"茌平县",
		"东阿县",
		"冠县",
		"高唐县",
		"临清市",
		"聊城高新技术产业开发",
		"聊城经济技术开发区",
		"聊城江北水城旅游度假"	
		},
		{
		"滨州市",
		"滨城区",
		"沾化区",
		"惠民县",
		"阳信县",
		"无棣县",
		"博兴县",
		"邹平县",
		"滨州经济技术开发区",
		"滨州高新技术产业开发",
		"滨州北海经济开发区"		
		},
		{
		"菏泽市",
		"牡丹区",
		"曹县",
		"单县",
		"成武县",
		"巨野县",
		"郓城县",
		"鄄城县",
		"定陶县",
		"东明县",
		"菏泽经济开发区",
		"菏泽高新技术产业开发"	
		}
		},{		
		{
		"郑州市",
		"中原区",
		"二七区",
		"管城回族区",
		"金水区",
		"上街区",
		"惠济区",
		"中牟县",
		"巩义市",
		"荥阳市",
		"新密市",
		"新郑市",
		"登封市",		
		"郑州国家高新技术产业区",
		"郑州航空港经济综合实验区",
		"郑州国家经济技术开发区",
		"郑东新区"		
		},
		{	
		"开封市",
		"龙亭区",
		"顺河回族区",
		"鼓楼区",
		"禹王台区",
		"金明区",
		"杞县",
		"通许县",
		"尉氏县",
		"祥符区",
		"兰考县",
		"开封市城乡一体化示范区"	
		},
		{	
		"洛阳市",
		"老城区",
		"西工区",
		"廛河回族区",
		"涧西区",
		"吉利区",
		"洛龙区",
		"孟津县",
		"新安县",
		"栾川县",
		"嵩县",
		"汝阳县",
		"宜阳县",
		"洛宁县",
		"伊川县",
		"偃师市",
		"洛阳高新技术开发区",
		"龙门石窟世界文化遗产园区",
		"伊滨区"
		},
		{	
		"平顶山市",
		"新华区",
		"卫东区",
		"石龙区",
		"湛河区",
		"宝丰县",
		"叶县",
		"鲁山县",
		"郏县",
		"舞钢市",
		"汝州市",
		"平顶山国家高新技术产业开发区",
		"平顶山城乡一体化示范区"
		},
		{
		"安阳市",
		"文峰区",
		"北关区",
		"殷都区",
		"龙安区",
		"安阳县",
		"汤阴县",
		"滑县",
		"内黄县",
		"林州市",
		"安阳市高新技术开发区"	
		},
		{	
		"鹤壁市",
		"鹤山区",
		"山城区",
		"淇滨区",
		"浚县",
		"淇县",
		"鹤壁国家经济技术开发区",
		"鹤壁市城乡一体化示范区",
		"鹤壁市宝山循环经济产业集聚区"	
		},
		{	
		"新乡市",
		"红旗区",
		"卫滨区",
		"凤泉区",
		"牧野区",
		"新乡县",
		"获嘉县",
		"原阳县",
		"延津县",
		"封丘县",
		"长垣县",
		"卫辉市",
		"辉县市",
		"新乡国家经济技术开发区",
		"新乡国家高新技术产业开发区",
		"新乡市平原城乡一体化示范区"		
		},
		{	
		"焦作市",
		"解放区",
		"中站区",
		"马村区",
		"山阳区",
		"修武县",
		"博爱县",
		"武陟县",
		"温县",
		"沁阳市",
		"孟州市",
		"焦作市城乡一体化示范区"	
		},
		{	
		"濮阳市",
		"华龙区",
		"清丰县",
		"南乐县",
		"范县",
		"台前县",
		"濮阳县",
		"工业园区",
		"濮阳国家经济技术开发区",
		"濮阳市城乡一体化示范区"	
		},
		{	
		"许昌市",
		"魏都区",
		"许昌县",
		"鄢陵县",
		"襄城县",
		"禹州市",
		"长葛市",
		"许昌国家经济技术开发区",
		"东城区",
		"许昌市城乡一体化示范区"
		},
		{
		"漯河市",
		"源汇区",
		"郾城区",
		"召陵区",
		"舞阳县",
		"临颍县",
		"漯河国家经济技术开发区",
		"漯河市城乡一体化示范区",
		"西城区"	
		},
		{	
		"三门峡市",
		"湖滨区",
		"渑池县",
		"陕州区",
		"卢氏县",
		"义马市",
		"灵宝市",
		"三门峡市城乡一体化示范区",
		"河南三门峡经济开发区"
		},
		{	
		"南阳市",
		"宛城区",
		"卧龙区",
		"南召县",
		"方城县",
		"西峡县",
		"镇平县",
		"内乡县",
		"淅川县",
		"社旗县",
		"唐河县",
		"新野县",
		"桐柏县",
		"邓州市",
		"官庄工区",
		"南阳高新技术产业开发区",
		"南阳市城乡一体化示范区",
		"鸭河工区"
		},
		{	
		"商丘市",
		"梁园区",
		"睢阳区",
		"民权县",
		"睢县",
		"宁陵县",
		"柘城县",
		"虞城县",
		"夏邑县",
		"永城市",
		"商丘市城乡一体化示范区"
		},
		{
		"信阳市",
		"浉河区",
		"平桥区",
		"罗山县",
		"光山县",
		"新县",
		"商城县",
		"固始县",
		"潢川县",
		"淮滨县",
		"息县",
		"羊山新区",
		"南湾湖风景管理区",
		"信阳高新技术产业开发区",
		"信阳市上天梯非金属矿管理区",
		"信阳市鸡公山管理区",
		"潢川经济开发区"
		},
		{	
		"周口市",
		"川汇区",
		"扶沟县",
		"西华县",
		"商水县",
		"沈丘县",
		"郸城县",
		"淮阳县",
		"太康县",
		"鹿邑县",
		"项城市",
		"港口区",
		"东新区",
		"周口市经济技术开发区"
		},
		{	
		"驻马店市",
		"驿城区",
		"西平县",
		"上蔡县",
		"平舆县",
		"正阳县",
		"确山县",
		"泌阳县",
		"汝南县",
		"遂平县",
		"新蔡县",
		"驻马店产业集聚区",
		"驻马店经济开发区",
		"驻马店城乡一体化示范区"
		},
		{
		"济源市"
		}	
		}};
	/**
	 * Read by the county listener into cityCode. The placeholder row holds 0, which the login
	 * button treats as no region chosen. City-wide entries end in "00", which the code uses to
	 * pick the city user type; elsewhere, a region code longer than six digits is handled as town
	 * level.
	 */
	private static final int[][][] areaCodes={
		{
		{0}
		},{
		{
		370100,370101,370102,370103,370104,370105,370112,370113,370124,370125,370126,370181,370182
		},{
		370200,370201,370202,370203,370205,370211,370212,370213,370214,370281,370282,370283,370284,370285,370286},
		{370300,370302,370303,370304,370305,370306,370321,370322,370323,370324,370325,370326
		},{
		370400,370402,370403,370404,370405,370406,370481,370482
		},{
		370500,370502,370503,370521,370522,370523,370524,370525
		},{
		370600,370602,370611,370612,370613,370634,370681,370682,370683,370684,370685,370686,370687,370688,370689,370690
		},{
		370700,370702,370703,370704,370705,370724,370725,370781,370782,370783,370784,370785,370786,370787,370788,370789,370790,370791
		},{
		370800,370811,370882,370826,370827,370828,370829,370830,370831,370832,370881,370883,370884,370885,370886
		},{
		370900,370902,370911,370921,370923,370982,370983,370984,370985,370986
		},{
		371000,371002,371081,371082,371083,371084,371085,371086
		},{
		371100,371102,371103,371121,371122,371123,371124
		},{
		371200,371202,371203,371204,371205,371206
		},{
		371300,371302,371311,371312,371321,371322,371323,371324,371325,371326,371327,371328,371329,371330,371331,371332,371333
		},{
		371400,371402,371403,371422,371423,371424,371425,371426,371427,371428,371481,371482,371483,371484
		},{
		371500,371502,371521,371522,371523,371524,371525,371526,371581,371582,371583,371584
		},{
		371600,371602,371624,371621,371622,371623,371625,371626,371627,371628,371629
		},{
		371700,371702,371721,371722,371723,371724,371725,371726,371727,371728,371729,371730
		}
		},{
		{
		410100,410102,410103,410104,410105,410106,410108,410122,410181,410182,410183,410184,410185,410186,410187,410188,410189
		},{
		410200,410202,410203,410204,410205,410211,410221,410222,410223,410212,410225,410226
		},{
		410300,410302,410303,410304,410305,410306,410311,410322,410323,410324,410325,410326,410327,410328,410329,410381,410382,410383,410384
		},{
		410400,410402,410403,410404,410411,410421,410422,410423,410425,410481,410482,410483,410484
		},{
		410500,410502,410503,410505,410506,410522,410523,410526,410527,410581,410582
		},{
		410600,410602,410603,410611,410621,410622,410623,410624,410625
		},{
		410700,410702,410703,410704,410711,410721,410724,410725,410726,410727,410728,410781,410782,410783,410784,410785
		},{
		410800,410802,410803,410804,410811,410821,410822,410823,410825,410882,410883,410884
		},{
		410900,410902,410922,410923,410926,410927,410928,410929,410930,410931
		},{
		411000,411002,411023,411024,411025,411081,411082,411083,411084,411085
		},{
		411100,411102,411103,411104,411121,411122,411123,411124,411125
		},{
		411200,411202,411221,411203,411224,411281,411282,411283,411284
		},{
		411300,411302,411303,411321,411322,411323,411324,411325,411326,411327,411328,411329,411330,411381,411382,411383,411384,411385
		},{
		411400,411402,411403,411421,411422,411423,411424,411425,411426,411481,411482
		},{
		411500,411502,411503,411521,411522,411523,411524,411525,411526,411527,411528,411529,411530,411531,411532,411533,411534
		},{
		411600,411602,411621,411622,411623,411624,411625,411626,411627,411628,411681,411682,411683,411684
		},{
		411700,411702,411721,411722,411723,411724,411725,411726,411727,411728,411729,411730,411731,411732
		},{419001
		}}
	};
	
	/**
	 * Keys into the "userInfo" preferences; the three spinner index keys let onCreate restore the
	 * last selection and let the login button name the previously downloaded district.
	 */
	public static String USER_NAME_KEY="USER_NAME";
	public static String USER_ID_KEY="USER_ID";
	public static String PASSWORD_KEY="PASSWORD"; 
	public static String TEL_KEY="tel"; 
	public static String CITY_CODE_KEY="cityCode";
	public static String SP1_INDEX_KEY="sp1_index";
	public static String SP2_INDEX_KEY="sp2_index";
	public static String SP3_INDEX_KEY="sp3_index";
	
	private Spinner provinceSpinner,citySpinner,countySpinner;
	
	/**
	 * A fresh adapter is created on every show call, so these always refer to the latest list
	 * shown.
	 */
	ArrayAdapter provinceAdapter,cityAdapter,countyAdapter;
	/**
	 * Captured from the fields by doLogin and persisted by onLoginSuccess.
	 */
	private String userName="";
	private String password="";
	private String tel="";
	private EditText nameEdit;
	private EditText passwordEdit;
	private EditText telEdit;
	private Button loginButton;
	private RadioGroup userTypeGroup;
	/**
	 * 0 is the city user (市用户), 1 the county user (县用户) and 2 the town user (镇用户); the radio group
	 * listener sets it from the button label and saves it as "isNormalUser".
	 */
	private int userType=0;
	private RadioButton normalUserButton,spotCheckButton,cityCheckButton;
	/**
	 * Region code of the current county selection, replaced at login by the code derived from the
	 * typed username for city and town users; 0 means no region yet.
	 */
	int cityCode=0;
	
	/**
	 * Spinner positions saved on success under the SP*_INDEX keys; countyIndex starts at Java's
	 * default of 0.
	 */
	int provinceIndex=0;
	int cityIndex=0;
	int countyIndex;
	
	/**
	 * The private "userInfo" store, opened first in onCreate because the listeners and the login
	 * button read it.
	 */
	public SharedPreferences preferences;
	
	//用于限制输入单引号新增的监听类
    private final TextWatcher quoteWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(s.length()>0)
			{
				// Only the final character is examined, so a quote typed at the end is removed at
				// once; the delete changes the text again and re-enters this method, which then
				// checks the new final character.
				if(s.charAt(s.length()-1)=='\'')
				{
					s.delete(s.length()-1, s.length());
					ToastUtil.showError("Error letter.");
				}
			}
		}
	};
	
	/**
	 * Receives the user id either from the server result or from the cached id, persists what the
	 * next offline login needs, then replaces this screen with MainActivity.
	 */
	private void onLoginSuccess(int userID) {
		loginButton.setText("登录成功！");
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USER_NAME_KEY, userName);
		editor.putString(PASSWORD_KEY, password);
		// Storing the password under the username as its key is what doLogin compares against to
		// skip the network on the next login.
		editor.putString(userName, password);
		editor.putInt(USER_ID_KEY, userID);
		editor.putString(TEL_KEY, tel);
		// City user: first four digits plus "00", e.g. "37010001" gives 370100. County user: the
		// spinner code. Town user: the username without its last two characters, e.g.
		// "37010210301" gives 370102103.
		if(userType==0)
			editor.putInt(CITY_CODE_KEY, Integer.parseInt(userName.substring(0, 4)+"00"));
		else if(userType==1)
			editor.putInt(CITY_CODE_KEY, cityCode);
		else editor.putInt(CITY_CODE_KEY, Integer.parseInt(userName.substring(0, userName.length()-2)));
		editor.putInt(SP1_INDEX_KEY, provinceIndex);
		editor.putInt(SP2_INDEX_KEY, cityIndex);
		editor.putInt(SP3_INDEX_KEY, countyIndex);
		// commit writes synchronously, so the values are stored before this activity finishes.
		editor.commit();
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		intent.putExtra("nameExra", userName);
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back from MainActivity does
		// not return here.
		this.finish();
	}
	
	/**
	 * Created during construction on the UI thread, so handleMessage runs there and may update
	 * views for the request thread.
	 */
	Handler resultHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Bundle data=msg.getData();
			String val=data.getString("result");
			// Restores the label before the result is examined, undoing the progress text set in
			// doLogin.
			loginButton.setText("    登      录    ");
			// The result string is either "false" or a numeric user id.
			if(val.equals("false"))
			{
				ToastUtil.showError("用户名或密码错误，请检查");
			}
			else
			{
				try
				{
					// A result that is neither "false" nor an integer only prints a stack trace
					// and leaves the user on this screen.
					int userID=Integer.parseInt(val);
					onLoginSuccess(userID);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};
	
	private void showProvinces(String[] strs) {		
		provinceAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(provinceAdapter);
	}
	/**
	 * Installing a new city adapter makes the city spinner report a selection again, which
	 * cascades into showCounties.
	 */
	private void showCities(String[] strs) {
		cityAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);
	}
	/**
	 * Wires the cascade: a province pick fills the city spinner, a city pick fills the county
	 * spinner, and a county pick sets cityCode and prefills the username and user type.
	 */
	private void setupSpinnerListeners() {
		showProvinces(LoginActivity.provinces);
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
					long id) {
				try
				{
					// Styles the selected view white and centred; the cast sits inside try, so a
					// null or non-TextView view only prints a trace.
					TextView view=(TextView)selectedView;
					view.setTextColor(Color.WHITE);
					view.setTextSize(15);
					view.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				// Must be stored before the city listener runs, because that listener indexes
				// districts with it.
				provinceIndex = position;
				showCities(cities[position]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position,
					long id) {
				try
				{
					TextView view=(TextView)selectedView;
					view.setTextColor(Color.WHITE);
					view.setTextSize(15);
					view.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				cityIndex = position;
				// Uses the provinceIndex stored by the province listener; cityIndex is kept for
				// the county listener's areaCodes lookup.
				showCounties(districts[provinceIndex][position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});		
		
		countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {				
				try
				{
					TextView view=(TextView)selectedView;
					view.setTextColor(Color.WHITE);
					view.setTextSize(15);
					view.setGravity(Gravity.CENTER_HORIZONTAL);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				countyIndex = position;
				Log.e("sp3_index", ""+countyIndex);
				// Example: province 1, city 0, position 0 gives 370100; position 2 gives 370102.
				cityCode=areaCodes[provinceIndex][cityIndex][position];
				// The saved username, not the text in the field, decides how the field is
				// prefilled.
				userName=preferences.getString(USER_NAME_KEY, "");
				if(userName.equals(""))
				{
					if(cityCode!=0)
					{
						// Digits 4-5 equal to "00" mark a city-wide entry, so the city type is
						// chosen and the field gets the code itself, e.g. 370100. setChecked fires
						// the radio listener, which also writes nameEdit; the setText right after
						// it sets the final text.
						if(Integer.toString(cityCode).substring(4, 6).equals("00"))
						{
							cityCheckButton.setChecked(true);
							nameEdit.setText(Integer.toString(cityCode).substring(0, 4)+"00");
						}
						else if(Integer.toString(cityCode).length()>6)
						{
							spotCheckButton.setChecked(true);
							nameEdit.setText(cityCode+"");
						}
						else
						{
							normalUserButton.setChecked(true);
							nameEdit.setText(cityCode+"");
						}
					}
				}
				else if(userName.length()<1)
				{
					if(userType==0)
					{
						cityCheckButton.setChecked(true);
						nameEdit.setText(Integer.toString(cityCode).substring(0, 4)+"00");
					}
					else if(userType==1)
					{
						normalUserButton.setChecked(true);
						nameEdit.setText(cityCode+"");
					}
					else if(userType==2)
					{
						spotCheckButton.setChecked(true);
						nameEdit.setText(cityCode+"");
					}
				}
				else
				{
					// A saved name equal to the code plus two characters belongs to this region:
					// "37010001" with 370100 matches and, with "0001" after its first four digits,
					// selects the city user; "37010201" with 370102 selects the county user; nine
					// or more characters select the town user.
					if((userName.substring(0,userName.length()-2)).equals(Integer.toString(cityCode)))
					{
						if(userName.length()<9)
						{
							if(userName.substring(4,userName.length()).equals("0001"))
							{
								cityCheckButton.setChecked(true);
								nameEdit.setText(userName);
							}
							else
							{
								normalUserButton.setChecked(true);
								nameEdit.setText(userName);
							}
						}
						else 
						{
							spotCheckButton.setChecked(true);
							nameEdit.setText(userName+"");
						}
					}
					else
					{
						// For a saved name from another region, the type is first chosen from the
						// name's length and the code, then the chain below chooses again from the
						// code alone; the later setChecked and setText calls are the ones left in
						// effect.
						if(userName.length()<9)
						{
							if(Integer.toString(cityCode).substring(4, 6).equals("00"))
							{
								cityCheckButton.setChecked(true);
								nameEdit.setText(Integer.toString(cityCode)+"");
							}
							else
							{
								normalUserButton.setChecked(true);
								nameEdit.setText(Integer.toString(cityCode)+"");
							}
						}
						else 
						{
							spotCheckButton.setChecked(true);
							nameEdit.setText(Integer.toString(cityCode)+"");
						}
						if(Integer.toString(cityCode).substring(4, 6).equals("00"))
						{
							cityCheckButton.setChecked(true);
							nameEdit.setText(Integer.toString(cityCode).substring(0, 4)+"00");
						}
						else if(Integer.toString(cityCode).length()>6)
						{
							spotCheckButton.setChecked(true);
							nameEdit.setText(cityCode+"");
						}
						else
						{
							normalUserButton.setChecked(true);
							nameEdit.setText(cityCode+"");
						}
					}
					
				}				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
	}
	
	/**
	 * The new adapter's first entry, the whole city, stays selected until the user picks another.
	 */
	private void showCounties(String[] strs) {
		countyAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strs);
		countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countySpinner.setAdapter(countyAdapter);
	}
	/**
	 * Validates the chosen region against the typed username, asks before switching away from a
	 * region whose data is flagged as downloaded, and then runs doLogin.
	 */
	private void setupLoginButton() {
		loginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// cityCode stays 0 until a county entry with a non-zero code is selected, so this
				// catches the placeholder rows.
				if(cityCode==0)
				{
					ToastUtil.showWarn("请选择您的区域！");
				}
				else
				{
					if(userType==1)
					{
						// County users take the code straight from the three spinner positions.
						cityCode=areaCodes[provinceIndex][cityIndex][countyIndex];
					}
					else if(userType==2)
					{
						userName=nameEdit.getText().toString();
						// Town users must type at least nine leading digits, which become
						// cityCode, e.g. "37010210301" gives 370102103; the length check runs
						// first, so substring stays in range.
						if(userName.length()<9||!userName.substring(0, 9).matches("\\d+"))
						{
							ToastUtil.showWarn("输入用户不对，请检查！");
							return;
						}
						cityCode=Integer.parseInt(userName.substring(0, 9));
					}
					else if(userType==0)
					{
						userName=nameEdit.getText().toString();
						// City users must type four digits followed by exactly "0001", e.g.
						// "37010001" gives cityCode 370100; a name of exactly four characters
						// fails because the remainder is empty.
						if(userName.length()<4||!(userName.substring(4,userName.length()).equals("0001"))||!userName.substring(0, 4).matches("\\d+"))
						{
							ToastUtil.showWarn("输入用户不对，请检查！");
							return;
						}
						cityCode=Integer.parseInt(userName.substring(0, 4)+"00");
					}
					// The last logged-in region and a per-region flag stored under the code plus
					// "getted" decide whether a change of region needs confirmation.
					int savedCityCode=preferences.getInt(CITY_CODE_KEY, 0);
					Boolean downloaded=preferences.getBoolean(savedCityCode+"getted", false);
					// The same region, or no data flagged for the saved region, logs in directly.
					if(String.valueOf(savedCityCode).equals(String.valueOf(cityCode))||downloaded.equals(false))
					{
						doLogin();
					}
					else
					{
						// If either code is longer than six digits, the old region's flag is
						// cleared and login proceeds without asking.
						if(String.valueOf(savedCityCode).length()>6)
						{
							preferences.edit().putBoolean(savedCityCode+"getted", false).commit();
							doLogin();
						}
						else
						{
							if(String.valueOf(cityCode).length()>6)
							{
								preferences.edit().putBoolean(savedCityCode+"getted", false).commit();
								doLogin();
							}
							else
							{
								// Two differing codes of six digits or fewer: the old and new
								// district names, looked up from the saved and current spinner
								// indexes, are shown in a confirmation dialog.
								String newDistrict="";
								if((userType==0)||(userType==2))
								{
									newDistrict=districts[provinceIndex][cityIndex][countyIndex];
								}
								else
								{
									newDistrict=districts[provinceIndex][cityIndex][countyIndex];
								}
								String oldDistrict=districts[preferences.getInt(SP1_INDEX_KEY, 0)][preferences.getInt(SP2_INDEX_KEY, 0)][preferences.getInt(SP3_INDEX_KEY, 0)];
								GpsPromptDialog dialog=new GpsPromptDialog(LoginActivity.this, "您已下载"+oldDistrict+"的图斑，更换区域将重新下载数据，确认更换为"+newDistrict+"吗?", new GpsPromptDialog.ResultCallback() {
									
									@Override
									public void back(String val) {
										// Only the value "1" from the dialog clears the old
										// region's flag and logs in; any other value changes
										// nothing.
										if(val.equals("1"))
										{
											preferences.edit().putBoolean(savedCityCode+"getted", false).commit();
											doLogin();
										}
									}
								},R.style.dialog_white);
								// Sizes the dialog window to its content and centres it; touching
								// outside cancels it.
								Window window=dialog.getWindow();
								WindowManager.LayoutParams params=new WindowManager.LayoutParams();
								params.width=WindowManager.LayoutParams.WRAP_CONTENT;
								params.height=WindowManager.LayoutParams.WRAP_CONTENT;
								window.setAttributes(params);
								window.setGravity(Gravity.CENTER);
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							}
						}
						
					}
				}
			}
			
			// Reads the three fields again, so the values sent are those in the fields at this
			// moment.
			private void doLogin() {
				userName=nameEdit.getText().toString();
				password=passwordEdit.getText().toString();
				tel=telEdit.getText().toString();
				
				if(userName.length()==0||password.length()==0)
				{
					ToastUtil.showWarn("请填写完整！");
				}
				else 
				{
					// A match with the password cached under this username logs in offline with
					// the cached user id; the default "" cannot match, because an empty password
					// was rejected above.
					if(preferences.getString(userName, "").equals(password))
					{
						if(password.length()>0)
						{
							int id=preferences.getInt(USER_ID_KEY,0);
							onLoginSuccess(id);
						}
					}
					else
					{
						// Otherwise the server must be asked; with no active network only a
						// warning is shown.
						if(!isNetworkAvailable())
						{
							ToastUtil.showWarn("您尚未打开网络！");
						}
						else
						{
							loginButton.setText("正在验证.....");
							//login method
							
							NetworkUtils.SoapRequestThread request=new NetworkUtils.SoapRequestThread(resultHandler);
							HashMap<String,Object> args=new HashMap<String,Object>();
							try
							{
								
								// xzqdm is derived per user type as in the click handler; if
								// parsing the username throws, the trace is printed and the
								// request is still sent with only the entries added before the
								// failure.
								if(userType==1)
									args.put("xzqdm", areaCodes[provinceIndex][cityIndex][countyIndex]);
								else if(userType==0)
									args.put("xzqdm", Integer.parseInt(userName.substring(0, 4)+"00"));
								else if(userType==2)
									args.put("xzqdm", Integer.parseInt(userName.substring(0, 9)));

								args.put("username",userName);
								args.put("pwd", password);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							request.request("ValidateUser",args);
						}
					}
				}
			}
		});
		
	}
	/**
	 * Returns false when there is no active network; otherwise it returns whether that network
	 * reports itself available.
	 */
	private boolean isNetworkAvailable()
	{
		//check internet available
        ConnectivityManager mgr =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkOK=false;
        if(mgr.getActiveNetworkInfo()!=null)
        	networkOK=mgr.getActiveNetworkInfo().isAvailable();
        return networkOK;
	}
	// true when the touch lies outside the focused EditText
	public boolean isTouchOutsideEditText(View v,MotionEvent event)
	{
		   // Bounds come from the view's position in its window plus its size, and a point exactly
		   // on an edge counts as outside; a null or non-EditText view returns false, so the
		   // keyboard is left alone.
		   if (v != null && (v instanceof EditText)) {  
	           int[] location={0,0};
	           v.getLocationInWindow(location);
	           int left=location[0], top=location[1], bottom=top + v.getHeight(), right=left+v.getWidth();  
	           if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {  
	            	return false;
	            } else {  
	            	return true;
	            }  
		   }
		   return false;
	}
	/**
	 * On a press outside the focused EditText the soft keyboard is hidden before normal dispatch;
	 * other actions go to the window first and fall back to onTouchEvent when the window does not
	 * consume them.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {  
	       
		      boolean ret = false;
		      if(ev.getAction()==MotionEvent.ACTION_DOWN)
		      {
		    	  View v=getCurrentFocus();
		    	  if(isTouchOutsideEditText(v,ev))
		    	  {
		    		  InputMethodManager im= (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
			          if (im != null) {  
			        	  // v is non-null here, because isTouchOutsideEditText returns true only
			        	  // for a non-null EditText.
			        	  im.hideSoftInputFromWindow(v.getWindowToken(), 0); 
			          }
		    	  }
		          ret=super.dispatchTouchEvent(ev);
		      }
		      else
		      {
		    	  Window win=getWindow();
			      if (win.superDispatchTouchEvent(ev)) {  
			          ret=true;
			      } else {  
			            // 如果没有被拦截或取消， 则调用本身的onTouchEvent 
			          ret=onTouchEvent(ev);
			      }
		      }    
		      return ret;   
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened before anything else, because the listeners registered below read it.
		preferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		
		setContentView(R.layout.activity_login);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//去除通知栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		UpdateChecker updateChecker=new UpdateChecker(this);
		updateChecker.checkUpdate();
		// Initialised with this context before any listener or watcher can show a message.
		ToastUtil.getInstance().init(this);
		
		userTypeGroup=(RadioGroup)findViewById(R.id.user_type);
		normalUserButton=(RadioButton)this.findViewById(R.id.normal_user);
		spotCheckButton=(RadioButton)this.findViewById(R.id.spot_check_user);
		cityCheckButton=(RadioButton)this.findViewById(R.id.city_check_user);
		
		// Registered before the saved type is restored, so the setChecked calls below pass through
		// it.
		userTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton checkedButton=(RadioButton)findViewById(checkedId);
				// The type is taken from the button's label, so the labels must stay exactly 县用户,
				// 市用户 and 镇用户.
				if(checkedButton.getText().toString().equals("县用户"))
				{
					userType=1;
				}
				else if(checkedButton.getText().toString().equals("市用户"))
				{
					userType=0;
				}
				else if(checkedButton.getText().toString().equals("镇用户"))
				{
					userType=2;
				}
				// Skipped while cityCode is 0, as it is during onCreate, before nameEdit is looked
				// up; once a region is chosen, switching type rewrites the username from the code
				// and saves the type.
				if(cityCode>0)
				{
					if(userType==0)
						nameEdit.setText(Integer.toString(cityCode).substring(0, 4)+"00");
					else
						nameEdit.setText(cityCode+"");
					preferences.edit().putInt("isNormalUser", userType).commit();	
				}				
			}
		});
		
		
		// Defaults to 1, the county user, when no type has been saved.
		userType=preferences.getInt("isNormalUser", 1);
		if(userType==0)
			cityCheckButton.setChecked(true);
		else if(userType==1)
			normalUserButton.setChecked(true);
		else if(userType==2)
			spotCheckButton.setChecked(true);
		
		provinceSpinner=(Spinner)findViewById(R.id.spinner1);
		citySpinner=(Spinner)findViewById(R.id.spinner2);
		countySpinner=(Spinner) findViewById(R.id.spinner3);
		nameEdit=(EditText)findViewById(R.id.et_name);
		passwordEdit=(EditText)findViewById(R.id.et_password);
		telEdit=(EditText)findViewById(R.id.et_tel);
		
		// Must run after the spinners and EditTexts are found and before the saved selections are
		// applied, so the cascade fills each child spinner.
		setupSpinnerListeners();
		
		loginButton=(Button)findViewById(R.id.button_login);
		
		// REMEMBERED defaults to true, so saved credentials are refilled unless that flag has been
		// stored as false.
		if(preferences.getBoolean("REMEMBERED",true))
		{
			userName=preferences.getString(USER_NAME_KEY, "");  
			nameEdit.setText(userName);
			passwordEdit.setText(preferences.getString(PASSWORD_KEY,""));
			telEdit.setText(preferences.getString(TEL_KEY,""));
			if(!userName.equals(""))
			{
				// The type is inferred from the saved name: more than eight characters means a
				// town user, "0001" after the first four characters a city user, and anything else
				// a county user.
				if(userName.length()>8)
				{
					spotCheckButton.setChecked(true);
				}
				else
				{
					if(!userName.equals(""))
					{
						if(userName.substring(4,userName.length()).equals("0001"))
						{
							cityCheckButton.setChecked(true);
						}
						else
						{
							normalUserButton.setChecked(true);
						}
					}
				}
			}
			
			// Saved indexes default to 0, the placeholder rows.
			final int savedProvinceIndex=preferences.getInt(SP1_INDEX_KEY,0);
			final int savedCityIndex=preferences.getInt(SP2_INDEX_KEY,0);
			final int savedCountyIndex=preferences.getInt(SP3_INDEX_KEY,0);
			// 设置默认值
			provinceSpinner.setSelection(savedProvinceIndex, true);
			
			// The city and county selections are applied after 300 ms and 600 ms, so the province
			// and city listeners have first installed the child adapters; applied at once, they
			// would land on adapters that the cascade then replaces.
			Handler handler=new Handler();
	        handler.postDelayed(new Runnable(){
	        	@Override
	        	public void run()
	        	{
	        		citySpinner.setSelection(savedCityIndex, true);
	        	}
	        }, 300);
			
	        handler=new Handler();
	        handler.postDelayed(new Runnable(){
	        	@Override
	        	public void run()
	        	{
	        		countySpinner.setSelection(savedCountyIndex, true);
	        	}
	        }, 600);
		}
		//限制用户名密码框输入单引号
		nameEdit.addTextChangedListener(quoteWatcher);
		// Both credential fields share one watcher; the phone field has none.
		passwordEdit.addTextChangedListener(quoteWatcher);
		
		if(!isNetworkAvailable())
		{
			ToastUtil.showError("您尚未打开网络");
		}
		// Attached last, after loginButton has been looked up.
		setupLoginButton();

		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu shows no items.
		return true;
	}

}
