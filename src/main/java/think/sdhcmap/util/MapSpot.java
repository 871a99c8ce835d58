package think.sdhcmap.util;

import java.io.Serializable;

/**
 * Serializable holder for one map spot's inspection record. Almost every attribute is kept as a
 * String, including the ratios, and STATE is the only int.
 */
public class MapSpot implements Serializable{

	/**
	 * Fixed so that instances serialized earlier can still be read after fields are added;
	 * changing it breaks reading them.
	 */
	private static final long serialVersionUID = 1L;
	
	private String TASKNAME; //任务名称
	private String TBBH; //图斑编号
	private String showString; //图斑信息
	private String TYPE; //图斑类型
	private String HCSJ; //核查时间
	private int STATE; //核查状态
	private String HCSTATE; //核查状态
	/**
	 * Only setPERCENTS writes this field. getPERCENTS ignores it and rebuilds the text from the
	 * four ratio fields.
	 */
	private String PERCENTS; //以下四项比例，以下划线连接
	private String XZJSYDBL; //新增建设用地比例
	private String LSYDBL; //临时用地比例
	private String SSNYDBL; //设施农业用地比例
	private String SDWBHBL;
	private String BZ; //备注信息
	private String PHOTOS; //照片路径
	private String VIDEOS; //视频路径
	private String VOICENAME; //语音的名称
	private String HCR; //核查人
	private String SHAPE; //图斑的geometry信息
	private String approve; //审批信息

	//不同级别的核查状态，点击图斑后，显示的不同属性值
	private String YWWFFNJS;
	private String SSNYXMMC;
	private String SJYT;
	private String MQJYZTMC;
	private String FNJSYT;

	private String XZQDM; //行政区代码
	private String CCBL; //村庄宅基地比例
	private String HFYDLBL; //可复耕用地比例
	private String SYBL;//其他用地比例
	private String WTLX;//问题类型
	private String WTLB;//问题类别
	private String WTMS;//问题描述
	private String WTBL;//问题比例
	private String XCQK;//巡查情况
	private String YDDW;//用地单位
	private String KXBL;//空闲比例
	private String SFYJS;//是否已建设
	private String KXXZ;
	private String KXYY;
	private String JSXZ;
	private String JSBL;//建设比例
	private String JSQK;//建设情况
	private String YDSJ;//用地时间
	private String JCBH; //监测编号
	private String JCMJ; //监测面积

	private String SFJZ; //是否具备救助条件
	private String JZLC; //救助流程
	   /**
     * @return approve
     */
    public String getApprove() {
        return approve;
    }
    
    /**
     * @return bZ
     */
    public String getBZ() {
        return BZ;
    }
    
    /**
     * @return cCBL
     */
    public String getCCBL() {
        return CCBL;
    }
    
    /**
     * @return fNJSYT
     */
    public String getFNJSYT() {
        return FNJSYT;
    }
    
    /**
     * @return hCR
     */
    public String getHCR() {
        return HCR;
    }
    
    /**
     * @return hCSJ
     */
    public String getHCSJ() {
        return HCSJ;
    }
    
    /**
     * @return hCSTATE
     */
    public String getHCSTATE() {
        return HCSTATE;
    }
    
    /**
     * @return hFYDLBL
     */
    public String getHFYDLBL() {
        return HFYDLBL;
    }
    
    /**
     * @return jCBH
     */
    public String getJCBH() {
        return JCBH;
    }
    
    /**
     * @return jCMJ
     */
    public String getJCMJ() {
        return JCMJ;
    }
    
    /**
     * @return jSBL
     */
    public String getJSBL() {
        return JSBL;
    }
    
    /**
     * @return jSQK
     */
    public String getJSQK() {
        return JSQK;
    }
    
    /**
     * @return jSXZ
     */
    public String getJSXZ() {
        return JSXZ;
    }
    
    /**
     * @return jZLC
     */
    public String getJZLC() {
        return JZLC;
    }
    
    /**
     * @return kXBL
     */
    public String getKXBL() {
        return KXBL;
    }
    
    /**
     * @return kXXZ
     */
    public String getKXXZ() {
        return KXXZ;
    }
    
    /**
     * @return kXYY
     */
    public String getKXYY() {
        return KXYY;
    }
    
    /**
     * @return lSYDBL
     */
    public String getLSYDBL() {
        return LSYDBL;
    }
    
    /**
     * @return mQJYZTMC
     */
    public String getMQJYZTMC() {
        return MQJYZTMC;
    }
    
    /**
     * @return pERCENTS
     */
    public String getPERCENTS() {
        // Rebuilt on every call, e.g. "10", "5", "0", "2" gives "10_5_0_2". A null part after the
        // first is concatenated as the text "null", e.g. "10_null_null_null".
        String percents = XZJSYDBL + "_" + LSYDBL + "_" + SSNYDBL
    			+ "_" + SDWBHBL;
        // The result is null only when XZJSYDBL is null; the other three parts are not checked.
        return XZJSYDBL!=null?percents:null;
    }
    
    /**
     * @return pHOTOS
     */
    public String getPHOTOS() {
        return PHOTOS;
    }
    
    /**
     * @return sDWBHBL
     */
    public String getSDWBHBL() {
        return SDWBHBL;
    }
    
    /**
     * @return sFJZ
     */
    public String getSFJZ() {
        return SFJZ;
    }
    
    /**
     * @return sFYJS
     */
    public String getSFYJS() {
        return SFYJS;
    }
    
    /**
     * @return sHAPE
     */
    public String getSHAPE() {
        return SHAPE;
    }
    
    /**
     * @return sJYT
     */
    public String getSJYT() {
        return SJYT;
    }
    
    /**
     * @return sSNYDBL
     */
    public String getSSNYDBL() {
        return SSNYDBL;
    }
    
    /**
     * @return sSNYXMMC
     */
    public String getSSNYXMMC() {
        return SSNYXMMC;
    }
    
    /**
     * @return sTATE
     */
    public int getSTATE() {
        return STATE;
    }
    
    /**
     * @return sYBL
     */
    public String getSYBL() {
        return SYBL;
    }
    
  
    /**
     * @return showString
     */
    public String getShowString() {
        return showString;
    }
    
    /**
     * @return tASKNAME
     */
    public String getTASKNAME() {
        return TASKNAME;
    }
    
    /**
     * @return tBBH
     */
    public String getTBBH() {
        return TBBH;
    }
    
    /**
     * @return tYPE
     */
    public String getTYPE() {
        return TYPE;
    }
    
    /**
     * @return vIDEOS
     */
    public String getVIDEOS() {
        return VIDEOS;
    }
    
    /**
     * @return vOICENAME
     */
    public String getVOICENAME() {
        return VOICENAME;
    }
    
    /**
     * @return wTBL
     */
    public String getWTBL() {
        return WTBL;
    }
    
    /**
     * @return wTLB
     */
    public String getWTLB() {
        return WTLB;
    }
    
    /**
     * @return wTLX
     */
    public String getWTLX() {
        return WTLX;
    }
    
    /**
     * @return wTMS
     */
    public String getWTMS() {
        return WTMS;
    }
    
    /**
     * @return xCQK
     */
    public String getXCQK() {
        return XCQK;
    }
    
    /**
     * @return xZJSYDBL
     */
    public String getXZJSYDBL() {
        return XZJSYDBL;
    }
    
    /**
     * @return xZQDM
     */
    public String getXZQDM() {
        return XZQDM;
    }
    
    /**
     * @return yDDW
     */
    public String getYDDW() {
        return YDDW;
    }
    
    /**
     * @return yDSJ
     */
    public String getYDSJ() {
        return YDSJ;
    }
    
    /**
     * @return yWWFFNJS
     */
    public String getYWWFFNJS() {
        return YWWFFNJS;
    }
    
    /**
     * @param approve 要设置的 approve
     */
    public void setApprove(String approve) {
        this.approve = approve;
    }
    
    /**
     * @param bz 要设置的 bZ
     */
    public void setBZ(String bz) {
        BZ = bz;
    }
    
    /**
     * @param ccbl 要设置的 cCBL
     */
    public void setCCBL(String ccbl) {
        CCBL = ccbl;
    }
    
    /**
     * @param fnjsyt 要设置的 fNJSYT
     */
    public void setFNJSYT(String fnjsyt) {
        FNJSYT = fnjsyt;
    }
    
    /**
     * @param hcr 要设置的 hCR
     */
    public void setHCR(String hcr) {
        HCR = hcr;
    }
    
    /**
     * @param hcsj 要设置的 hCSJ
     */
    public void setHCSJ(String hcsj) {
        HCSJ = hcsj;
    }
    
    /**
     * @param hcstate 要设置的 hCSTATE
     */
    public void setHCSTATE(String hcstate) {
        HCSTATE = hcstate;
    }
    
    /**
     * @param hfydlbl 要设置的 hFYDLBL
     */
    public void setHFYDLBL(String hfydlbl) {
        HFYDLBL = hfydlbl;
    }
    
    /**
     * @param jcbh 要设置的 jCBH
     */
    public void setJCBH(String jcbh) {
        JCBH = jcbh;
    }
    
    /**
     * @param jcmj 要设置的 jCMJ
     */
    public void setJCMJ(String jcmj) {
        JCMJ = jcmj;
    }
    
    /**
     * @param jsbl 要设置的 jSBL
     */
    public void setJSBL(String jsbl) {
        JSBL = jsbl;
    }
    
    /**
     * @param jsqk 要设置的 jSQK
     */
    public void setJSQK(String jsqk) {
        JSQK = jsqk;
    }
    
    /**
     * @param jsxz 要设置的 jSXZ
     */
    public void setJSXZ(String jsxz) {
        JSXZ = jsxz;
    }
    
    /**
     * @param jzlc 要设置的 jZLC
     */
    public void setJZLC(String jzlc) {
        JZLC = jzlc;
    }
    
    /**
     * @param kxbl 要设置的 kXBL
     */
    public void setKXBL(String kxbl) {
        KXBL = kxbl;
    }
    
    /**
     * @param kxxz 要设置的 kXXZ
     */
    public void setKXXZ(String kxxz) {
        KXXZ = kxxz;
    }
    
    /**
     * @param kxyy 要设置的 kXYY
     */
    public void setKXYY(String kxyy) {
        KXYY = kxyy;
    }
    
    /**
     * @param lsydbl 要设置的 lSYDBL
     */
    public void setLSYDBL(String lsydbl) {
        LSYDBL = lsydbl;
    }
    
    /**
     * @param mqjyztmc 要设置的 mQJYZTMC
     */
    public void setMQJYZTMC(String mqjyztmc) {
        MQJYZTMC = mqjyztmc;
    }
    
    /**
     * @param percents 要设置的 pERCENTS
     */
    public void setPERCENTS(String percents) {
        // getPERCENTS does not read this value, and the four ratio fields are left unchanged.
        PERCENTS = percents;
    }
    
    /**
     * @param percents
     *            要设置的 pERCENTS
     */
    public void setPERCENTS(String[] percents) {
    	// The array needs at least four elements: fewer throws ArrayIndexOutOfBoundsException and
    	// a null array throws NullPointerException. Elements past index 3 are ignored.
    	this.XZJSYDBL = percents[0];
		this.LSYDBL = percents[1];
		this.SSNYDBL = percents[2];
		this.SDWBHBL = percents[3];
    	
        // Kept in step with the four ratio fields just set, in the same order getPERCENTS uses.
        PERCENTS = XZJSYDBL + "_" + LSYDBL + "_" + SSNYDBL
    			+ "_" + SDWBHBL;
    }
    /**
     * @param photos 要设置的 pHOTOS
     */
    public void setPHOTOS(String photos) {
        PHOTOS = photos;
    }
    
    /**
     * @param sdwbhbl 要设置的 sDWBHBL
     */
    public void setSDWBHBL(String sdwbhbl) {
    	
		SDWBHBL = sdwbhbl;
    }
    
    /**
     * @param sfjz 要设置的 sFJZ
     */
    public void setSFJZ(String sfjz) {
        SFJZ = sfjz;
    }
    
    /**
     * @param sfyjs 要设置的 sFYJS
     */
    public void setSFYJS(String sfyjs) {
        SFYJS = sfyjs;
    }
    
    /**
     * @param shape 要设置的 sHAPE
     */
    public void setSHAPE(String shape) {
        SHAPE = shape;
    }
    
    /**
     * @param sjyt 要设置的 sJYT
     */
    public void setSJYT(String sjyt) {
        SJYT = sjyt;
    }
    
    /**
     * @param ssnydbl 要设置的 sSNYDBL
     */
    public void setSSNYDBL(String ssnydbl) {
        SSNYDBL = ssnydbl;
    }
    
    /**
     * @param ssnyxmmc 要设置的 sSNYXMMC
     */
    public void setSSNYXMMC(String ssnyxmmc) {
        SSNYXMMC = ssnyxmmc;
    }
    
    /**
     * @param state 要设置的 sTATE
     */
    public void setSTATE(int state) {
        this.STATE = state;
    }
    
    /**
     * @param sybl 要设置的 sYBL
     */
    public void setSYBL(String sybl) {
        SYBL = sybl;
    }
    
    /**
     * @param showString
     *            要设置的 showString
     */
    public void setShowString(String showString) {
        this.showString = showString;
    }
    
    /**
     * @param taskname 要设置的 tASKNAME
     */
    public void setTASKNAME(String taskname) {
        TASKNAME = taskname;
    }
    
    /**
     * @param tbbh 要设置的 tBBH
     */
    public void setTBBH(String tbbh) {
        TBBH = tbbh;
    }
    
    /**
     * @param type 要设置的 tYPE
     */
    public void setTYPE(String type) {
        TYPE = type;
    }
    
    /**
     * @param videos 要设置的 vIDEOS
     */
    public void setVIDEOS(String videos) {
        VIDEOS = videos;
    }
    
    /**
     * @param vOICENAME 要设置的 vOICENAME
     */
    public void setVOICENAME(String vOICENAME) {
        VOICENAME = vOICENAME;
    }
    
    /**
     * @param wtbl 要设置的 wTBL
     */
    public void setWTBL(String wtbl) {
        WTBL = wtbl;
    }
    
    /**
     * @param wtlb 要设置的 wTLB
     */
    public void setWTLB(String wtlb) {
        WTLB = wtlb;
    }
    
    /**
     * @param wtlx 要设置的 wTLX
     */
    public void setWTLX(String wtlx) {
        WTLX = wtlx;
    }
    
    /**
     * @param wtms 要设置的 wTMS
     */
    public void setWTMS(String wtms) {
        WTMS = wtms;
    }
    
    /**
     * @param xcqk 要设置的 xCQK
     */
    public void setXCQK(String xcqk) {
        XCQK = xcqk;
    }
    
    /**
     * @param xzjsydbl 要设置的 xZJSYDBL
     */
    public void setXZJSYDBL(String xzjsydbl) {
        XZJSYDBL = xzjsydbl;
    }
    
    /**
     * @param xzqdm 要设置的 xZQDM
     */
    public void setXZQDM(String xzqdm) {
        XZQDM = xzqdm;
    }
    
    /**
     * @param yddw 要设置的 yDDW
     */
    public void setYDDW(String yddw) {
        YDDW = yddw;
    }
    
    /**
     * @param ydsj 要设置的 yDSJ
     */
    public void setYDSJ(String ydsj) {
        YDSJ = ydsj;
    }
    
    /**
     * @param ywwffnjs 要设置的 yWWFFNJS
     */
    public void setYWWFFNJS(String ywwffnjs) {
        YWWFFNJS = ywwffnjs;
    }
    
    /**
     * Leaves every String field null and STATE at 0.
     */
    public MapSpot() {
		super();
	}

	// pERCENTS 为以下划线连接的四项比例
    public MapSpot(String tBBH, String showString, String tYPE, String hCSJ,
					int sTATE, String pERCENTS, String bZ, String pHOTOS,
					String vIDEOS, String vOICENAME, String hCR, String sHAPE,
					String approve) {
		super();
		TBBH = tBBH;
		this.showString = showString;
		TYPE = tYPE;
		HCSJ = hCSJ;
		setSTATE(sTATE);
		// A null pERCENTS leaves all four ratio fields null, so getPERCENTS then returns null.
		if (pERCENTS != null) {
			// The -1 limit keeps trailing empty parts: "10_5__" gives "10", "5", "", "", and
			// "10__0_2" gives "10", "", "0", "2".
			// Fewer than four parts always throws ArrayIndexOutOfBoundsException.
			String[] percentsarr = pERCENTS.split("_", -1);
			this.XZJSYDBL = percentsarr[0];
			this.LSYDBL = percentsarr[1];
			this.SSNYDBL = percentsarr[2];
			this.SDWBHBL = percentsarr[3];
		}
		BZ = bZ;
		PHOTOS = pHOTOS;
		VIDEOS = vIDEOS;
		VOICENAME = vOICENAME;
		HCR = hCR;
		SHAPE = sHAPE;
		this.approve = approve;
	}

    //各类图斑的属性字段
	public static String[] cfieldInEdit = {"TBBH", "showString", "TYPE",
		"HCSJ", "STATE", "BZ", "PHOTOS", "VIDEOS", "HCR", "SHAPE",
		"APPROVE", "JCBH", "JCMJ", "YDDW", "YDSJ", "JSBL", "JSQK" };  //基数 11+6
	public static String[] cfieldInEdit1 = {"TBBH", "showString", "TYPE",
		"HCSJ", "STATE", "BZ", "PHOTOS", "VIDEOS", "HCR", "SHAPE",
		"APPROVE", "KXBL", "KXXZ", "KXYY", "SFYJS", "JSXZ" };  //基数 11+5
	public static String[] cfieldInEdit2 = {"TBBH", "showString", "TYPE",
		"HCSJ", "STATE", "BZ", "PHOTOS", "VIDEOS", "HCR", "SHAPE",
		"APPROVE", "WTLX", "WTBL", "XCQK", "YDDW"};  //基数 11+4
	public static String[] cfieldInEdit4 = {"TBBH", "showString", "TYPE",
		"HCSJ", "STATE", "BZ", "PHOTOS", "VIDEOS", "HCR", "SHAPE",
		"APPROVE", "CCBL", "HFYDLBL", "SYBL"};  //基数 11+3
	public static String[] cfieldInEdit5 = {"TBBH", "showString", "TYPE",
		"HCSJ", "STATE", "BZ", "PHOTOS", "VIDEOS", "HCR", "SHAPE",
		"APPROVE", "JCBH", "JCMJ", "WTLB", "WTBL", "WTMS", "SFJZ", "JZLC" };  //基数 11+7
	public static String[] cfieldInEdit6 = {"TBBH", "showString", "TYPE",
		"HCSJ", "STATE", "BZ", "PHOTOS", "VIDEOS", "HCR", "SHAPE",
		"APPROVE", "WTBL", "WTMS"};  //基数 11+2
	public static String[] cfieldInEdit7 = {"TBBH", "showString", "TYPE",
		"HCSJ", "STATE", "BZ", "PHOTOS", "VIDEOS", "HCR", "SHAPE",
		"APPROVE", "YWWFFNJS","SSNYXMMC","SJYT","MQJYZTMC","FNJSYT" };  //基数 11+5

	

	/**
	 * The shared 11-name prefix that every cfieldInEdit list except cfieldInEdit3 repeats in this
	 * exact order.
	 */
	public static String[] cfieldInEditComm = {"TBBH", "showString", "TYPE",
		"HCSJ", "STATE", "BZ", "PHOTOS", "VIDEOS", "HCR", "SHAPE", "APPROVE" };  //基数 11

    /**
     * VOICENAME and the four ratio fields stay null with this overload.
     */
    public MapSpot(String tBBH, String showString, String tYPE, String hCSJ,
					int sTATE, String bZ, String pHOTOS, String vIDEOS,
					String hCR, String sHAPE, String approve, String cCBL,
					String hFYDLBL, String sYBL) {
		super();
		TBBH = tBBH;
		this.showString = showString;
		TYPE = tYPE;
		HCSJ = hCSJ;
		setSTATE(sTATE);
		BZ = bZ;
		PHOTOS = pHOTOS;
		VIDEOS = vIDEOS;
		HCR = hCR;
		SHAPE = sHAPE;
		this.approve = approve;
		CCBL = cCBL;
		HFYDLBL = hFYDLBL;
		SYBL = sYBL;
	}

    public MapSpot(String tBBH, String showString, String tYPE, String hCSJ,
                   int sTATE, String bZ, String pHOTOS, String vIDEOS,
                   String hCR, String sHAPE, String approve, String wTLX,
                   String wTBL, String xCQK, String yDDW) {
        super();
        TBBH = tBBH;
        this.showString = showString;
        TYPE = tYPE;
        HCSJ = hCSJ;
        setSTATE(sTATE);
        BZ = bZ;
        PHOTOS = pHOTOS;
        VIDEOS = vIDEOS;
        HCR = hCR;
        SHAPE = sHAPE;
        this.approve = approve;
        WTLX = wTLX;
        WTBL = wTBL;
        XCQK = xCQK;
        YDDW = yDDW;
    }

    public MapSpot(String tBBH, String showString, String tYPE, String hCSJ,
                   int sTATE, String bZ, String pHOTOS, String vIDEOS,
                   String hCR, String sHAPE, String approve, String kXBL,
                   String kXXZ, String kXYY, String sFYJS, String jSXZ) {
        super();
        TBBH = tBBH;
        this.showString = showString;
        TYPE = tYPE;
        HCSJ = hCSJ;
        setSTATE(sTATE);
        BZ = bZ;
        PHOTOS = pHOTOS;
        VIDEOS = vIDEOS;
        HCR = hCR;
        SHAPE = sHAPE;
        this.approve = approve;
        KXBL = kXBL;
        SFYJS = sFYJS;
        KXXZ = kXXZ;
        KXYY = kXYY;
        JSXZ = jSXZ;
    }

    /**
     * The parameter order (JCBH, JCMJ, YDDW, YDSJ, JSBL, JSQK) differs from the order of
     * assignments below, so match callers against the signature.
     */
    public MapSpot(String tBBH, String showString, String tYPE, String hCSJ,
                   int sTATE, String bZ, String pHOTOS, String vIDEOS,
                   String hCR, String sHAPE, String approve, String jCBH,
                   String jCMJ, String yDDW, String yDSJ, String jSBL,
                   String jSQK) {
        super();
        TBBH = tBBH;
        this.showString = showString;
        TYPE = tYPE;
        HCSJ = hCSJ;
        setSTATE(sTATE);
        BZ = bZ;
        PHOTOS = pHOTOS;
        VIDEOS = vIDEOS;
        HCR = hCR;
        SHAPE = sHAPE;
        this.approve = approve;
        JSBL = jSBL;
        JSQK = jSQK;
        YDDW = yDDW;
        YDSJ = yDSJ;
        JCBH = jCBH;
        JCMJ = jCMJ;
    
      }

    public MapSpot(String tBBH, String showString, String tYPE, String hCSJ,
                   int sTATE, String bZ, String pHOTOS, String vIDEOS,
                   String hCR, String sHAPE, String approve, String jCBH,
                   String jCMJ, String wTLB, String wTBL, String wTMS,
                   String sFJZ, String jZLC) {
        super();
        TBBH = tBBH;
        this.showString = showString;
        TYPE = tYPE;
        HCSJ = hCSJ;
        setSTATE(sTATE);
        BZ = bZ;
        PHOTOS = pHOTOS;
        VIDEOS = vIDEOS;
        HCR = hCR;
        SHAPE = sHAPE;
        this.approve = approve;
        JCBH = jCBH;
        JCMJ = jCMJ;
        WTBL = wTBL;
        WTLB = wTLB;
        WTMS = wTMS;
        SFJZ = sFJZ;
        JZLC = jZLC;     
    }

	/**
	 * Seven display headers. The first five line up with showField, and the last two correspond to
	 * BZ and HCR.
	 */
	public static String[] columname = {"图斑编号", "图斑信息", "类型", "核查时间", "核查状态", "备注", "核查人"};
	
	/**
	 * Unlike the other lists, PERCENTS sits after STATE and VOICENAME after VIDEOS, giving 13
	 * entries.
	 */
	public static String[] cfieldInEdit3 = {"TBBH", "showString", "TYPE",
		"HCSJ", "STATE", "PERCENTS", "BZ", "PHOTOS", "VIDEOS", "VOICENAME",
		"HCR", "SHAPE", "APPROVE" };
	

	/**
	 * The leading five entries of every cfieldInEdit list.
	 */
	public static String[] showField = {"TBBH", "showString", "TYPE",
		"HCSJ", "STATE" };

	


}
