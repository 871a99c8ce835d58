/*
 * Central static configuration holding map tile and web service endpoints, storage folders under
 * the external storage root, and tables describing each check type. Every value is a public
 * mutable static read by other code, and the paths are built once when the class loads. The four
 * check-type arrays are index-aligned: entry i of CHECK_TYPE_NAMES, CHECK_TYPE_CODES,
 * CHECK_FIELD_CODES and CHECK_FIELD_NAMES all describe the same type, so adding, removing or
 * reordering a type means editing all four at the same position.
 */
package com.cynezo.ssyxmap.util;

import android.os.Environment;

public class MapConfig {

    /**
     * The endpoints are plain base strings and none ends with a slash, so callers append their own
     * path or query.
     */
    public static String SDMAP_PUB_MAP_URL = "http://www.sdmap.gov.cn/tileservice/SDPubMap";

    /**
     * The t0 and t1 entries for the cva layer differ only in host.
     */
    public static String TIANDITU_CVA_URL = "http://t0.tianditu.com/cva_c/wmts";

    public static String SDMAP_RASTER_DJ_URL = "http://www.sdmap.gov.cn/tileservice/SDRasterPubMapDJ";

    public static String SDMAP_RASTER_PUB_URL = "http://www.sdmap.gov.cn/tileservice/SdRasterPubMap";

    public static String HENAN_SL_TILE_URL = "http://map.hnchj.com/newmapserver4/tianditu/henansltile/wmts";

    public static String TIANDITU_CVA_T1_URL = "http://t1.tianditu.com/cva_c/wmts";

    public static String HENAN_YXDM_TILE_URL = "http://map.hnchj.com/newmapserver4/tianditu/henanyxdmtile/wmts";

    public static String HENAN_YX_TILE_URL = "http://map.hnchj.com/newmapserver4/tianditu/henanyxtile/wmts";

    public static String TIANDITU_IMG_URL = "http://t0.tianditu.com/img_c/wmts";

    public static String TIANDITU_CIA_URL = "http://t0.tianditu.com/cia_c/wmts";

    /**
     * Points at a fixed host address and port instead of a domain name.
     */
    public static String TILE_REST_URL = "http://203.0.113.7:7090/rest/wmts";

    public static String GLOBEVIEW_SEIS_URL = "http://image.globeview.cn/seis/v3";

    /**
     * Same service as GLOBEVIEW_SEIS_URL but over HTTPS; HttpPostTask chooses its connection type
     * from this scheme.
     */
    public static String GLOBEVIEW_SEIS_HTTPS_URL = "https://image.globeview.cn/seis/v3";

    public static String SDGT_SERVICE_URL = "http://sdgt.sdmap.gov.cn/gbservice/dcjservices.asmx";


    /**
     * Shares its host with SDGT_SERVICE_URL but uses a different service path ending in the
     * GetMeta method.
     */
    public static String SDGT_META_URL = "http://sdgt.sdmap.gov.cn/dcjTransService/dcjservices.asmx/GetMeta";

    /**
     * 地图目录
     */
    public static String MAP_DIR = Environment.getExternalStorageDirectory() + "/dcjjctb/Map/";

    /**
     * 离线影像目录
     */
    public static String OFFLINE_YX_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/Map/" + "offlinemap/yx";

    /**
     * 离线地图目录
     */
    public static String OFFLINE_MAP_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/Map/" + "offlinemap/";

    /**
     * 监测图斑相片目录1
     */
    public static String PHOTOS_JC_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jc";

    /**
     * 监测图斑相片目录2
     */
    public static String PHOTOS_JC_DIR_2 = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jc";

    /**
     * 空闲土地相片目录
     */
    public static String PHOTOS_KX_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/" + "photos_kx";

    /**
     * 耕地相片目录
     */
    public static String PHOTOS_GD_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/" + "photos_gd";

    /**
     * 监测整改相片目录
     */
    public static String PHOTOS_JCZG_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jczg";

    /**
     * 空闲整改相片目录
     */
    public static String PHOTOS_KXZG_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_kxzg";

    /**
     * 基本农田划定核查相片目录
     */
    public static String PHOTOS_JBNTHD_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jbnthd";

    /**
     * 基本农田管护核查相片目录
     */
    public static String PHOTOS_JBNTGH_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jbntgh";

    /**
     * 新增耕地核查相片目录
     */
    public static String PHOTOS_JBNTXZGD_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jbntxzgd";

    /**
     * 供地空闲核查相片目录
     */
    public static String PHOTOS_JBNTGDKX_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jbntgdkx";

    /**
     * 批地空闲核查相片目录
     */
    public static String PHOTOS_JBNTPDKX_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_jbntpdkx";

    /**
     * 全域督察核查相片目录
     */
    public static String PHOTOS_QYDC_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_qydc";


    /**
     * 设施农用地相片目录
     */
    public static String PHOTOS_SSNYD_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_ssnyd";


    /**
     * 市场网核查相片目录
     */
    public static String PHOTOS_SCQC_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_scqc";

    /**
     * 耕地整改相片目录
     */
    public static String PHOTOS_GDZG_DIR = Environment.getExternalStorageDirectory().getPath() + "/dcjjctb/photos_gdzg";


    /**
     * Unlike OFFLINE_MAP_DIR, this has no trailing slash, so a file name appended to it needs its
     * own "/".
     */
    public static String OFFLINE_MAP_PATH = Environment.getExternalStorageDirectory() + "/dcjjctb/Map/offlinemap";

    /**
     * Resolves to exactly the same path as OFFLINE_MAP_PATH.
     */
    public static String OFFLINE_MAP_PATH_2 = Environment.getExternalStorageDirectory() + "/dcjjctb/Map/offlinemap";

    /**
     * Eleven display names; entry 0 pairs with code "jiance" and entry 10 with "ssnyd".
     */
    public static String CHECK_TYPE_NAMES[] = {"第二轮监测图斑核查", "空闲土地核查", "不实耕地核查", "基本农田划定核查",
            "基本农田管护核查", "新增耕地核查", "供地空闲核查", "批地空闲核查", "全域督察核查", "市场网核查", "设施农用地"};

    /**
     * Eleven short codes, aligned by index with the names above.
     */
    public static String CHECK_TYPE_CODES[] = {"jiance", "kxtd", "gengdi", "jbnthd", "jbntgh",
            "jbntxzgd", "jbntgdkx", "jbntpdkx", "qydc", "scqc", "ssnyd"};

    /**
     * One row of field codes per check type. Every row begins with "TBBH", and rows hold 5 to 11
     * codes; for example row 8 ("qydc") has 11.
     */
    public static String CHECK_FIELD_CODES[][] = {{"TBBH", "JCBH", "XZQDM", "JCMJ", "TBLX"},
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
     * Column j of a row is the label for column j of the same row in CHECK_FIELD_CODES, so
     * matching rows have equal lengths; for example "TBBH" is labelled "图斑编号".
     */
    public static String CHECK_FIELD_NAMES[][] = {{"图斑编号", "监测编号", "行政区代码", "监测面积", "图斑类型"},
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
