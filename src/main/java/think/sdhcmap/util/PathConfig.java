/*
 * Holds the app's configuration as public static fields: remote tile and web service addresses,
 * local folders under the external storage root, and four tables that describe the survey types.
 * Every field is non-final, so any code can reassign it at runtime, and later readers see the new
 * value. The storage paths are built once, when the class is first loaded, from
 * Environment.getExternalStorageDirectory(). Entry i of surveyTypeTitles, surveyTypeCodes,
 * fieldCodes and fieldTitles describes the same survey type, and each table has eleven entries.
 */
package think.sdhcmap.util;

import android.os.Environment;

/**
 * 描述：路径配置类
 */
public class PathConfig {
    /**
     * 服务器地址
     */
    public static String sdMapPubUrl = "http://www.sdmap.gov.cn/tileservice/SDPubMap";
    public static String tiandituCvaT0Url = "http://t0.tianditu.com/cva_c/wmts";
    public static String sdMapRasterDjUrl = "http://www.sdmap.gov.cn/tileservice/SDRasterPubMapDJ";
    public static String sdgtDcjsUrl = "http://sdgt.sdmap.gov.cn/tileservice/dcjshandong_201707";
    public static String henanSlTileUrl = "http://map.hnchj.com/newmapserver4/tianditu/henansltile/wmts";
    /**
     * tiandituCvaUrl holds the same address as tiandituCvaT0Url, and this one differs from it only
     * in the host's numeric prefix.
     */
    public static String tiandituCvaT1Url = "http://t1.tianditu.com/cva_c/wmts";
    public static String henanYxdmTileUrl = "http://map.hnchj.com/newmapserver4/tianditu/henanyxdmtile/wmts";
    public static String henanYxTileUrl = "http://map.hnchj.com/newmapserver4/tianditu/henanyxtile/wmts";
    public static String remoteWmtsUrl = "http://203.0.113.1:7090/rest/wmts";
    public static String tiandituVecUrl = "http://t0.tianditu.com/vec_c/wmts";
    public static String tiandituCvaUrl = "http://t0.tianditu.com/cva_c/wmts";
    public static String tiandituImgUrl = "http://t0.tianditu.com/img_c/wmts";
    public static String tiandituCiaUrl = "http://t0.tianditu.com/cia_c/wmts";
    public static String seisUrl = "http://203.0.113.2:8888/seis/v3";
    /**
     * Same path as seisUrl, reached over HTTPS on another port.
     */
    public static String seisSecureUrl = "https://203.0.113.2:5466/seis/v3";
    public static String offlineMapUrl = "http://203.0.113.10//dcjofflinemap/";
    /**
     * Ends in an open query parameter, so its value is appended directly to this string;
     * taskListUrl has the same shape.
     */
    public static String uploadUrl = "http://203.0.113.10//dcjgengdiservice/UploadZipHandler.ashx?xzqdm=";
    public static String updateApkUrl = "http://updates.example/dcjhc/iphone/BsgdMap.apk";
    public static String updateVersionUrl = "http://updates.example/dcjhc/appdownpage/CheckVersion_sdhc.htm";
    public static String taskListUrl = "http://203.0.113.10/dcjtask/tasks?xzqdm=";
    /**
     * 本地地图路径
     */
    public static String mapRootDir = Environment.getExternalStorageDirectory() + "/dcjjctb/Map/";

    public static String offlineYxMapDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/Map/offlinemap/yx";
    /**
     * offlineMapDir ends with a slash, while offlineMapPath and offlineMapPathAlt name the same
     * folder without one, so any join must match the form being used.
     */
    public static String offlineMapDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/Map/offlinemap/";
    /**
     * Photo folders sit side by side under dcjjctb, one per survey kind, each named photos_ plus a
     * short tag. Several tags equal entries of surveyTypeCodes, for example photos_jbnthd and
     * jbnthd.
     */
    public static String photosJcDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jc";
    /**
     * Holds the same directory as photosJcDir.
     */
    public static String photosJcDirAlt = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jc";
    public static String photosKxDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_kx";
    public static String photosGdDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_gd";
    public static String photosJczgDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jczg";
    public static String photosKxzgDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_kxzg";
    public static String photosJbnthdDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jbnthd";
    public static String photosJbntghDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jbntgh";
    public static String photosJbntxzgdDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jbntxzgd";
    public static String photosJbntgdkxDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jbntgdkx";
    public static String photosJbntpdkxDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jbntpdkx";
    public static String photosQydcDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_qydc";
    public static String photosSsnydDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_ssnyd";
    public static String photosScqcDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_scqc";
    public static String photosGdzgDir = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_gdzg";
    public static String offlineMapPath = Environment.getExternalStorageDirectory() + "/dcjjctb/Map/offlinemap";
    public static String offlineMapPathAlt = Environment.getExternalStorageDirectory() + "/dcjjctb/Map/offlinemap";
    /**
     * Display names of the survey types. The entry at the same index in surveyTypeCodes is the
     * type's code, so index 2, 不实耕地核查, pairs with gengdi.
     */
    public static String[] surveyTypeTitles = {
            "第二轮监测图斑核查",
            "空闲土地核查",
            "不实耕地核查",
            "基本农田划定核查",
            "基本农田管护核查",
            "新增耕地核查",
            "供地空闲核查",
            "批地空闲核查",
            "全域督察核查",
            "市场网核查",
            "设施农用地",
    };
    /**
     * Short codes, one per title above and in the same order. Adding a survey type means appending
     * to all four tables at the same index.
     */
    public static String[] surveyTypeCodes = {
            "jiance",
            "kxtd",
            "gengdi",
            "jbnthd",
            "jbntgh",
            "jbntxzgd",
            "jbntgdkx",
            "jbntpdkx",
            "qydc",
            "scqc",
            "ssnyd",
    };

    /**
     * Row i lists the attribute field names for survey type i. TBBH and XZQDM appear in every row,
     * and row lengths range from five to eleven.
     */
    public static String[][] fieldCodes = {
            {"TBBH", "JCBH", "XZQDM", "JCMJ", "TBLX"},
            {"TBBH", "XMMC", "XZQDM", "NYKXBL", "NYKXMJ"},
            {"TBBH", "YEAR", "XZQDM", "BSGDMJ", "JBNTMJ", "WTLX"},
            {"TBBH", "XZQDM", "WTMS", "TBMJ", "WTLB"},
            {"TBBH", "XZQDM", "JBNTMJ", "WTLB", "ND", "WTMS"},
            {"TBBH", "XZQDM", "ZLDWMC", "DKMJ", "WTLB", "WTMS"},
            {"TBBH", "XZQDM", "XMMC", "DKMJ", "KXBL"},
            {"TBBH", "XZQDM", "XMMC", "DKMJ", "KXBL"},
            {"TBBH", "XZQDM", "XMC", "XZMC", "XMMC", "TCLB", "BGQDLMC", "TBMJ", "WTLB", "KXBL", "TBSTATE"},
            {"TBBH", "XZQDM", "DZBABH", "ZFGDPZWH", "XMMC", "TDYT", "QDSJ", "YDKGSJ", "YDJGSJ", "TBSTATE"},
            {"TBBH", "XZQDM", "QSDWMC", "ZLDWMC", "TBMJ", "TBSTATE"},
    };

    /**
     * fieldTitles[i][j] is the label for fieldCodes[i][j], and each row has the same length as its
     * counterpart. For example, row 8 has eleven entries in both tables, ending with TBSTATE and
     * 电脑端图斑状态. Rows 6 and 7 are identical in both tables, so 供地空闲核查 and 批地空闲核查 show the same
     * columns.
     */
    public static String[][] fieldTitles = {
            {"图斑编号", "监测编号", "行政区代码", "监测面积", "图斑类型"},
            {"图斑编号", "项目名称", "行政区代码", "内业空闲比例", "内业空闲面积"},
            {"图斑编号", "监测年度", "行政区代码", "不实耕地面积", "基本农田面积", "问题类型"},
            {"图斑编号", "行政区代码", "问题描述", "图斑面积", "问题类别"},
            {"图斑编号", "行政区代码", "基本农田面积", "问题类别", "年度", "问题描述"},
            {"图斑编号", "行政区代码", "坐落单位名称", "地块面积", "问题类别", "问题描述"},
            {"图斑编号", "行政区代码", "项目名称", "地块面积", "空闲比例"},
            {"图斑编号", "行政区代码", "项目名称", "地块面积", "空闲比例"},
            {"图斑编号", "行政区代码", "县名称", "乡镇名称", "项目名称", "图层类别", "变更前地类名称", "图斑面积", "问题类别", "空闲比例", "电脑端图斑状态"},
            {"图斑编号", "行政区代码", "电子监管号", "政府供地批准文号", "项目名称", "土地用途", "合同签订日期", "约定开工时间", "约定竣工时间", "电脑端图斑状态"},
            {"图斑编号", "行政区代码", "权属单位名称", "坐落单位名称", "图斑面积", "电脑端图斑状态"},
    };

}
